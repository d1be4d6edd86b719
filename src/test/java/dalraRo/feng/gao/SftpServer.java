/*
 * Configures and starts the server inside the constructor, so port() can be read as soon as it
 * returns, and stop() is the only call left for a test to make.
 */
package dalraRo.feng.gao;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/** An SFTP server on 127.0.0.1 for the tests: password login, a folder as its root, a free port. */
public class SftpServer {

	public static final String USER = "tester";
	public static final String PASSWORD = "secret";

	private final SshServer sshd = SshServer.setUpDefaultServer();

	public SftpServer(Path root) throws IOException {
		sshd.setHost("127.0.0.1");
		// Port 0 makes the system pick a free port when start() binds, so the real number is known
		// only afterwards, through port().
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Each session's file system is rooted at this folder, so remote paths resolve inside it.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sshd.start();
	}

	public int port() {
		return sshd.getPort();
	}

	public void stop() throws IOException {
		// The true argument stops at once instead of waiting for open sessions to close.
		sshd.stop(true);
	}
}
