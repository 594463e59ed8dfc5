// The one setting that points every server address the app names at this machine: stubs/server/hosts.
// Its host names reach the JVM's resolver through -Djdk.net.hosts.file (surefire's argLine); its IP
// literals, which no resolver sees, are redirected here to the loopback address when a socket connects.
package backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

class Hosts extends SocketImpl {

	private static final Set<String> LOCAL = new HashSet<>();

	/** Reads the IP literals of stubs/server/hosts and makes every new socket redirect them. */
	static void install() throws IOException {
		for (String line : Files.readAllLines(new File(Backend.ROOT, "hosts").toPath())) {
			for (String name : line.trim().split("\\s+")) {
				// Only names made of digits and dots that don't start with 127. are kept, so IPv6
				// literals and host names are never redirected by this class.
				if (name.matches("[0-9.]+") && !name.startsWith("127.")) {
					LOCAL.add(name);
				}
			}
		}
		Socket.setSocketImplFactory(Hosts::new);
	}

	private final SocketImpl platform;

	private Hosts() {
		try {
			Method create = SocketImpl.class.getDeclaredMethod("createPlatformSocketImpl", boolean.class);
			create.setAccessible(true);
			platform = (SocketImpl) create.invoke(null, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("needs --add-opens java.base/java.net=ALL-UNNAMED", e);
		}
	}

	private Object call(String name, Class<?>[] types, Object... args) throws IOException {
		try {
			Method method = SocketImpl.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(platform, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	/** The fields Socket reads from its impl. */
	private void copyState() throws IOException {
		try {
			for (String name : new String[] {"fd", "address", "port", "localport"}) {
				Field field = SocketImpl.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(this, field.get(platform));
			}
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	@Override
	protected void connect(SocketAddress address, int timeout) throws IOException {
		InetSocketAddress target = (InetSocketAddress) address;
		// Unlike the platform socket, which connects to the address it is given, this connect goes
		// to the loopback address on the same port when the target's IP literal is in LOCAL; an
		// unresolved target, whose address is null, and any other address pass through unchanged.
		if (target.getAddress() != null && LOCAL.contains(target.getAddress().getHostAddress())) {
			target = new InetSocketAddress(InetAddress.getLoopbackAddress(), target.getPort());
		}
		call("connect", new Class<?>[] {SocketAddress.class, int.class}, target, timeout);
		copyState();
	}

	@Override
	protected void connect(String host, int port) throws IOException {
		connect(new InetSocketAddress(host, port), 0);
	}

	@Override
	protected void connect(InetAddress address, int port) throws IOException {
		connect(new InetSocketAddress(address, port), 0);
	}

	@Override
	protected void create(boolean stream) throws IOException {
		call("create", new Class<?>[] {boolean.class}, stream);
	}

	@Override
	protected void bind(InetAddress host, int port) throws IOException {
		call("bind", new Class<?>[] {InetAddress.class, int.class}, host, port);
		copyState();
	}

	@Override
	protected void listen(int backlog) throws IOException {
		call("listen", new Class<?>[] {int.class}, backlog);
	}

	@Override
	protected void accept(SocketImpl s) throws IOException {
		call("accept", new Class<?>[] {SocketImpl.class}, s);
	}

	@Override
	protected InputStream getInputStream() throws IOException {
		return (InputStream) call("getInputStream", new Class<?>[0]);
	}

	@Override
	protected OutputStream getOutputStream() throws IOException {
		return (OutputStream) call("getOutputStream", new Class<?>[0]);
	}

	@Override
	protected int available() throws IOException {
		return (Integer) call("available", new Class<?>[0]);
	}

	@Override
	protected void close() throws IOException {
		call("close", new Class<?>[0]);
	}

	@Override
	protected void shutdownInput() throws IOException {
		call("shutdownInput", new Class<?>[0]);
	}

	@Override
	protected void shutdownOutput() throws IOException {
		call("shutdownOutput", new Class<?>[0]);
	}

	@Override
	protected void sendUrgentData(int data) throws IOException {
		call("sendUrgentData", new Class<?>[] {int.class}, data);
	}

	@Override
	public void setOption(int id, Object value) throws SocketException {
		platform.setOption(id, value);
	}

	@Override
	public Object getOption(int id) throws SocketException {
		return platform.getOption(id);
	}
}
