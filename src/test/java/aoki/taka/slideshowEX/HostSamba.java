package aoki.taka.slideshowEX;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The host's SMB server: Debian's smbd on 127.0.0.1 at a free port, with SMB1 (NT1) on as jcifs
 * 1.3.17 needs, run in the foreground with its config, passdb, pid, lock, state and cache under
 * dir. It shares dir/photos to guests and to the user, and dir/private to the user only. The user is
 * the account this runs under (smbd becomes no other), with the password PASSWORD; the guest account
 * is that user too. Tests type server() into the SMB settings as a user does.
 */
public final class HostSamba {
	public static final String PASSWORD = "secret";
	public final File dir;
	public final String user = System.getProperty("user.name");
	public final int port;
	private final Process process;

	public HostSamba(File dir) throws Exception {
		this.dir = dir;
		for (String d : new String[] { "photos", "private", "priv", "lock", "state", "cache", "pid", "ncalrpc", "usershares" }) {
			new File(dir, d).mkdirs();
		}
		// Port 0 asks the system for a free port. It is closed at once so smbd can bind it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// The owner of dir, the account this runs under, as it just created the folders.
		Object uid = Files.getAttribute(Paths.get(dir.getPath()), "unix:uid");
		// the smbpasswd line: NT hash = MD4 of the UTF-16LE password, no LM hash, password set now
		jcifs.util.MD4 md4 = new jcifs.util.MD4();
		byte[] nt = md4.digest(PASSWORD.getBytes("UTF-16LE"));
		// The third argument counts hex digits: 16 digest bytes give 32.
		write("priv/smbpasswd", user + ":" + uid + ":XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX:"
				+ jcifs.util.Hexdump.toHexString(nt, 0, nt.length * 2) + ":[U          ]:LCT-"
				+ Long.toHexString(System.currentTimeMillis() / 1000).toUpperCase() + ":\n");
		String d = dir.getAbsolutePath();
		write("smb.conf", "[global]\n"
				+ "interfaces = 127.0.0.1\nbind interfaces only = yes\nsmb ports = " + port + "\n"
				+ "disable netbios = yes\nserver role = standalone server\nserver min protocol = NT1\n"
				+ "ntlm auth = yes\nmap to guest = Bad User\nguest account = " + user + "\n"
				+ "passdb backend = smbpasswd:" + d + "/priv/smbpasswd\nprivate dir = " + d + "/priv\n"
				+ "lock directory = " + d + "/lock\nstate directory = " + d + "/state\n"
				+ "cache directory = " + d + "/cache\npid directory = " + d + "/pid\n"
				+ "ncalrpc dir = " + d + "/ncalrpc\nusershare path = " + d + "/usershares\n"
				+ "log file = " + d + "/smbd.log\nload printers = no\nprinting = bsd\nprintcap name = /dev/null\n"
				+ "disable spoolss = yes\n"
				+ "[photos]\npath = " + d + "/photos\nread only = yes\nguest ok = yes\n"
				+ "[private]\npath = " + d + "/private\nread only = yes\nguest ok = no\nvalid users = " + user + "\n");
		// In the foreground, process is smbd itself, so destroy reaches it.
		process = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", d + "/smb.conf")
				.redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
		long end = System.currentTimeMillis() + 15000;
		// A connect succeeds only once smbd listens. It gets up to 15 s.
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException e) {
				// If smbd has exited or time is up, it is stopped and its output goes into the
				// exception.
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					stop();
					throw new IOException("smbd did not start: " + new String(Files.readAllBytes(new File(dir, "smbd.out").toPath())));
				}
				Thread.sleep(50);
			}
		}
	}

	/** The server name as typed into the SMB dialog. */
	public String server() {
		return "127.0.0.1:" + port;
	}

	/** Stops smbd and the children it forked for connections. */
	public void stop() throws InterruptedException {
		// Children are gathered before the parent dies, as afterwards they are no longer its
		// descendants.
		List<ProcessHandle> children = new ArrayList<ProcessHandle>();
		for (Iterator<ProcessHandle> it = process.descendants().iterator(); it.hasNext();) children.add(it.next());
		process.destroy();
		for (ProcessHandle child : children) child.destroy();
		// This waits only for the main process, not the children.
		process.waitFor();
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}
}
