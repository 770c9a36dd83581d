package CVS.quotes;

import CVS.LifecycleObject;
import CVS.connection.Options;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * The equity quote provider's session with the stocks quote server (ServerConnection, configured
 * by stocks_server.xml). The connection opens before a request when it is closed, closes once the
 * provider has been idle, and stays closed after stop.
 */
class ServerSession extends LifecycleObject implements ConnectableQuoteSource {
	private final EqtQuoteProvider owner;
	private final ServerConnection connection;
	private volatile boolean shutdown;

	ServerSession(EqtQuoteProvider owner) {
		this.owner = Objects.requireNonNull(owner);
		this.connection = new ServerConnection();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		stop();
		connection.release();
		super.release();
	}

	boolean isShutdown() {
		return shutdown;
	}

	boolean isOpen() {
		return connection.getState() == ConnectionState.CONNECTED;
	}

	/**
	 * Opens the connection for a coming request, unless it is open or the session was stopped.
	 */
	void pause() {
		if (!shutdown && !isOpen()) {
			connection.connect();
		}
	}

	/**
	 * Closes the connection of an idle provider; the next request opens it again.
	 */
	void stopRefresh() {
		connection.disconnect();
	}

	/**
	 * Closes the connection for good: the provider then drops updates and reloads.
	 */
	void stop() {
		shutdown = true;
		connection.disconnect();
	}

	ServerConfig2 getListener() {
		return connection.getServerSettings();
	}

	@Override
	public String getName() {
		return connection.getName();
	}

	@Override
	public void setName(String name) {
		connection.setName(name);
	}

	@Override
	public XmlNode requestQuoteWith(String action, XmlNode data, Options options) {
		return connection.requestQuoteWith(action, data, options);
	}

	@Override
	public XmlNode requestQuote(String action, XmlNode data) {
		return connection.requestQuote(action, data);
	}

	@Override
	public XmlNode parseQuote(XmlNode target) {
		return connection.parseQuote(target);
	}

	@Override
	public XmlNode formatQuote(XmlNode response) {
		return connection.formatQuote(response);
	}

	@Override
	public boolean isQuoteValid(XmlNode response) {
		return connection.isQuoteValid(response);
	}

	@Override
	public boolean isEnabled() {
		return connection.isEnabled();
	}

	@Override
	public boolean isReady() {
		return connection.isReady();
	}

	@Override
	public void reset() {
		connection.reset();
	}

	@Override
	public String getDisplayName() {
		return connection.getDisplayName();
	}

	@Override
	public int getCode() {
		return connection.getCode();
	}

	@Override
	public void addStateListener(StateListener2 listener) {
		connection.addStateListener(listener);
	}

	@Override
	public void removeStateListener(StateListener2 listener) {
		connection.removeStateListener(listener);
	}

	@Override
	public ConnectionState getState() {
		return connection.getState();
	}
}
