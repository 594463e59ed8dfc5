/*
 * Wraps one XMPP connection and one chat with the configured staff account, using the Smack
 * library. initxmpp connects over TCP with TLS required and compression on, logs in, and creates
 * the chat. It also adds the listener to chats the other side opens. chat sends text on that chat
 * and destroy disconnects. initxmpp must succeed first, because chat refuses to send while the
 * connection or chat is missing.
 */
package com.renrorel.consult.xmpp;

import android.util.Log;

import com.lannoza.bmy.base.library.utils.LogHelper;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

public class Xmpplooeye {
	private XMPPConnection connectionClient = null;
	private XmpplooeyeConfig xmppconfig;
	private Chat chat = null;
	
	public void initxmpp(XmpplooeyeConfig xmppconfig , final MessageListener messageListener) throws XmpplooeyeException {
		this.xmppconfig = xmppconfig;
		if(messageListener==null) {
			throw new XmpplooeyeException("messageListener is invalid.");
		}

		Log.e("Xmpp", "IP地址："+xmppconfig.getXmpp_ip()+":"+xmppconfig.getXmpp_port());
		
		// The service name is the server part of the client user's JID, so "user@host" gives
		// "host".
		ConnectionConfiguration config = new ConnectionConfiguration(xmppconfig.getXmpp_ip(),xmppconfig.getXmpp_port(),StringUtils.parseServer(xmppconfig.getClient_user()));
		config.setCompressionEnabled(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		
		connectionClient  = new XMPPTCPConnection(config);
		try {
			// Puts PLAIN at index 0 so it is preferred over the other SASL mechanisms.
			SASLAuthentication.supportSASLMechanism("PLAIN", 0);
			connectionClient.connect();
			if(connectionClient.isConnected()) {
				Thread.sleep(1000);
				// Logs in with the local part of the client user's JID as the username.
				connectionClient.login(StringUtils.parseName(xmppconfig.getClient_user()), xmppconfig.getClient_userpassword());
				
				ChatManager manager = ChatManager.getInstanceFor(connectionClient);
				// Binds the chat to the staff JID from the config and sends its incoming messages
				// to messageListener.
				this.chat = manager.createChat(this.xmppconfig.getStaff(), messageListener);
				manager.addChatListener(new ChatManagerListener() {
					
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						chat.addMessageListener(messageListener);
					}
				});
			}
			else {
				throw new XmpplooeyeException("connectionClient connect is invalid.");
			}
		} catch (Exception e1) {
			this.connectionClient = null;
			LogHelper.log(LogHelper.ERROR, e1);
		}
	}
	
	//停止会话
	public void destroy() {
		// Does nothing once connectionClient is null, so repeated calls are harmless.
		if(connectionClient != null) {
			if(connectionClient.isConnected()) {
				try {
					connectionClient.disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
			connectionClient = null;
		}
	}
	
	//发送消息
	public void chat(String message) throws XmpplooeyeException {
		try {
			if(connectionClient == null){
				throw new XmpplooeyeException("xmpp connection is invalid.");
			}

			if(this.chat == null){
				throw new XmpplooeyeException("chat is invalid.");
			}
			
			// Rejects null, empty and whitespace-only messages.
			if(message==null||message.trim().length()==0){
				throw new XmpplooeyeException("message is null.");
			}
			
			this.chat.sendMessage(message);
		} catch (Exception e) {
			// Every failure, including the checks above, comes out as XmpplooeyeException with
			// only the original message; the original stack trace is dropped.
			throw new XmpplooeyeException(e.getMessage());
		}
	}
}
