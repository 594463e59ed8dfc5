/*
 * Checked exception that Xmpplooeye throws when setup or sending fails.
 */
package com.renrorel.consult.xmpp;

public class XmpplooeyeException extends Exception {
	private static final long serialVersionUID = -8573480053889606911L;
	

	public XmpplooeyeException(){
		super("XmpplooeyeException.");
	}
	
	public XmpplooeyeException(String msg) {
		super(msg);
	}
	
}
