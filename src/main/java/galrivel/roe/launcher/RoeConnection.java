/*
 * Starts the local order entry process through RoeLauncher and turns the port it reports into a
 * socket address. connect launches into a port range and falls back to port 8866 on loopback when
 * launching gives no port. If building the primary address throws, it retries with the secondary
 * host and port. disconnect stops the process and clears the address.
 */
package galrivel.roe.launcher;

import CVS.ProductConfig;
import CVS.util.LogManager2;
import CVS.i18n.Messages;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.r.order.AccountSettings;
import CVS.order.event.ProgressListener;
import lombok.SneakyThrows;

import java.io.File;
import java.net.InetSocketAddress;

public class RoeConnection implements LauncherListener {

	private AccountSettings settings;
	private RoeLauncher launcher;
	private InetSocketAddress address;
	private ProgressListener progress;

	public RoeConnection(AccountSettings settings, ProgressListener progress) {
		this.settings = settings;
		this.progress = progress;

		launcher = new RoeLauncher(settings.findProperty(AccountSettings.usernameKey), this, progress);
	}

	public void disconnect() {
		launcher.stop();
		address = null;
	}

	@SneakyThrows
	public InetSocketAddress connect() {
		String primaryIp = "127.0.0.1";
		int primaryPort = 8866;

		String secondaryIp = "127.0.0.1";
		int secondaryPort = 8866;

		File homeFolder = new File(LogManager2.getInstance().getCurrentDirectory());

		// Normally five ports, 8000 to 8004, are tried; console or servlet mode widens this to
		// 8000 through 8500.
		int startPort = 8000;
		int endPort = 8004;
		if (ProductConfig.isConsoleOrServlet()) {
			startPort = 8000;
			endPort = 8500;
		}

		FeedSource mode = settings.getMode();

		// A launch result of -1 leaves the 8866 defaults in place.
		int port = launcher.launch(mode, homeFolder, startPort, endPort);
		if (port > 0) {
			secondaryIp = primaryIp;
			primaryIp = "127.0.0.1";

			secondaryPort = port;
			primaryPort = port;
		}

		try {
			progress.update(.0d, Messages.getMessage("OrderEntry", "Establishing connection") + "...");

			address = createAddress(primaryIp, primaryPort);
			return address;

		} catch (Throwable exp) {
			try {
				address = createAddress(secondaryIp, secondaryPort);
				return address;

			} catch (SessionException se) {
				throw se;
			}
		}
	}

	private InetSocketAddress createAddress(String primaryIp, int port) throws SessionException {
		try {
			return new InetSocketAddress(primaryIp, port);

		} catch (Throwable exp) {
			// Any failure while building the address becomes a SessionException with
			// ACCESS_DENIED, which SneakyThrows on connect lets propagate undeclared.
			String title = "Cannot contact the Order Entry server - Incorrect IP/DNS address";

			throw new SessionException(null, FeedSource.RTH, ErrorCode.ACCESS_DENIED, title);
		}
	}

	@Override
	public void onPortReady(int port) {
	}

	@Override
	public void onUnbound() {
	}

}
