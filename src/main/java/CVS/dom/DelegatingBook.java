/*
 * Routes quote-source, naming, state-listener and quote parse, format, validate and request calls
 * either to a private DomQuotesServer or to the shared ServerAPI singleton. The choice is made by
 * AppVersion.areDoMOnDedicatedServer() on every call. In delegated mode this object also listens
 * to that server and turns its update and validation callbacks into calls on the host
 * DomDataSource3. startDelegate, refreshIfReady, refresh, reset and clearBook act only in
 * delegated mode. The start, stop and subscription methods do nothing.
 */
package CVS.dom;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.connection.Options;
import CVS.connection.ValidationCallback;
import CVS.connection.ValidationContext;
import CVS.quotes.ConnectableQuoteSource;
import CVS.quotes.ConnectionState;
import CVS.quotes.QuoteSink;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;
import CVS.quotes.StateListener2;
import CVS.xml.XmlNode;

import java.util.Objects;

class DelegatingBook extends LifecycleObject
	implements ConnectableQuoteSource, QuoteSink
				,ValidationCallback
{
	/**
	 * Null unless the dedicated-server flag was true in the constructor; each delegated branch
	 * below assumes it is set.
	 */
	private DomQuotesServer delegate;
	/**
	 * Receives the syncPending and message calls made from onUpdate and onValidated; it is never
	 * null.
	 */
	final DomDataSource3 host;

	public DelegatingBook(DomDataSource3 host)
	{
		Objects.requireNonNull(host);
		this.host = host;
		if (AppVersion.areDoMOnDedicatedServer())
		{
			delegate = new DomQuotesServer();
			// Registering as both API and node listener is what brings onUpdate and onValidated
			// here; release undoes both.
			delegate.addApiListener(this);
			delegate.addNodeListener(this);
		}
	}

	@Override
	public void release()
	{
		// A second release returns early, so the delegate is not unregistered or released twice.
		if (isReleased2())
			return;
		if (AppVersion.areDoMOnDedicatedServer())
		{
			// Listeners come off before the delegate itself is released, the reverse of the
			// constructor's order.
			delegate.removeNodeListener(this);
			delegate.removeApiListener(this);
			delegate.release();
		}
		super.release();
	}

    @Override
    public boolean isEnabled()
    {
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.isEnabled();
		return ServerAPI.getInstance().isEnabled();
    }

    @Override
    public boolean isReady()
    {
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.isReady();
		return ServerAPI.getInstance().isReady();
    }

    @Override
    public void reset()
    {
		// Only the delegate is reset; in shared mode the ServerAPI singleton is left untouched.
		if (AppVersion.areDoMOnDedicatedServer())
			delegate.reset();
    }

    @Override
    public String getDisplayName()
    {
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.getDisplayName();
		return ServerAPI.getInstance().getDisplayName();
    }

    @Override
    public int getCode()
    {
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.getCode();
		return ServerAPI.getInstance().getCode();
    }

	public boolean isDelegated()
	{
		return AppVersion.areDoMOnDedicatedServer();
	}

	public void startDelegate()
	{
		if (AppVersion.areDoMOnDedicatedServer())
		{
			// Connect comes before login; refreshIfReady undoes the two in reverse order.
			delegate.connect();
			delegate.login();
		}
	}

	public void refreshIfReady()
	{
		// A delegate that is not enabled gets neither a logout nor a disconnect.
		if (AppVersion.areDoMOnDedicatedServer()
		    && delegate.isEnabled())
		{
			delegate.logout();
			delegate.disconnect();
		}
	}

	public void refresh()
	{
		// Unlike refreshIfReady, this disconnects without a logout and without checking isEnabled.
		if (AppVersion.areDoMOnDedicatedServer())
			delegate.disconnect();
	}

	@Override
	public String getName()
	{
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.getName();
		return ServerAPI.getInstance().getName();
	}

	@Override
	public void setName(String name)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			delegate.setName(name);
		else
			ServerAPI.getInstance().setName(name);
	}

	@Override
	public XmlNode parseQuote(XmlNode record)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.parseQuote(record);
		return ServerAPI.getInstance().parseQuote(record);
	}

	@Override
	public XmlNode formatQuote(XmlNode record)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.formatQuote(record);
		return ServerAPI.getInstance().formatQuote(record);
	}

	@Override
	public boolean isQuoteValid(XmlNode record)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.isQuoteValid(record);
		return ServerAPI.getInstance().isQuoteValid(record);
	}

	@Override
	public XmlNode requestQuote(String name, XmlNode record)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.requestQuote(name, record);
		return ServerAPI.getInstance().requestQuote(name, record);
	}

	@Override
	public XmlNode requestQuoteWith
		(String userCode, XmlNode rec, Options opt)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.requestQuoteWith(userCode, rec, opt);
		return ServerAPI.getInstance().requestQuoteWith(userCode, rec, opt);
	}

	public ServerConfig2 getSnapshot()
	{
		// Delegated mode reads the server's own config and shared mode reads ServerAPI's host
		// config; both come back as ServerConfig2.
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.getServerConfig();
		return ServerAPI.getInstance().getHostConfig();
	}

    @Override
    public void onStart()
    {}

    @Override
    public void onUpdate()
    {
    	// Each update callback is passed on to the host's syncPending; the start and end callbacks
    	// do nothing.
    	host.syncPending();
	}

    @Override
    public void onEnd()
    {}

    @Override
    public void start()
    {}

    @Override
    public void stop()
    {}

    @Override
    public void subscribe(String contractCode)
    {}

    @Override
    public void unsubscribe(String contractCode)
    {}

    @Override
    public void requestRefresh(String contractCode)
    {}

    @Override
    public void onValidated(XmlNode msg)
    {
    	// A validated message goes out through sendMessage only when handleRequest returns true;
    	// otherwise it is dropped.
    	if (host.handleRequest(msg))
			host.sendMessage(msg);
    }
	
	@Override
	public void onValidationWithContext(
		XmlNode msg, ValidationContext ctx)
	{}

    public void clearBook()
    {
    	if (AppVersion.areDoMOnDedicatedServer())
    		delegate.close();
	}
	
	@Override
	public void addStateListener(StateListener2 l)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			delegate.addStateListener(l);
		else
			ServerAPI.getInstance().addStateListener(l);
	}

	@Override
	public void removeStateListener(StateListener2 l)
	{
		if (AppVersion.areDoMOnDedicatedServer())
			delegate.removeStateListener(l);
		else
			ServerAPI.getInstance().removeStateListener(l);
	}

	@Override
	public ConnectionState getState()
	{
		if (AppVersion.areDoMOnDedicatedServer())
			return delegate.getState();
		return ServerAPI.getInstance().getState();
	}
}
