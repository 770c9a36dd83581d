/*
 * Quote-source facade for the replay store, mirroring the live proxy:
 * AppVersion.areDoMOnDedicatedServer() picks a private DomQuotesServer when true, otherwise the
 * shared ServiceLocator instance, and every query, quote call and listener registration goes to
 * that back end. In dedicated mode this object listens to the delegate, so server updates trigger
 * owner.refreshRegistrations and validated nodes reach owner.sendMessage only after
 * owner.handleRequest accepts them. Session-control methods affect only the delegate. Start, stop
 * and subscription methods are empty.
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
import CVS.quotes.ServerConfig2;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StateListener2;
import CVS.xml.XmlNode;

class DomReplayProxy extends LifecycleObject
    implements ConnectableQuoteSource, QuoteSink, ValidationCallback
{
    /**
     * Exists only if the flag was true when this proxy was built; later calls that use it assume
     * the flag still reads true.
     */
    private DomQuotesServer delegate;
    final DomStore owner;

    public DomReplayProxy(DomStore owner) {
        super();
        if (owner == null) { throw new NullPointerException(); }
        this.owner = owner;
        if (AppVersion.areDoMOnDedicatedServer()) {
            delegate = new DomQuotesServer();
            delegate.addApiListener(this);
            delegate.addNodeListener(this);
        }
    }

    @Override
    public void release() {
        // Repeated release calls return at once; the delegate is detached from this listener
        // before it is released.
        if (isReleased2()) { return; }
        if (AppVersion.areDoMOnDedicatedServer()) {
            delegate.removeNodeListener(this);
            delegate.removeApiListener(this);
            delegate.release();
        }
        super.release();
    }


    @Override
    public boolean isEnabled() {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.isEnabled();
        }
        // Without a dedicated server, status questions are answered by the ServiceLocator
        // singleton rather than by anything this proxy owns.
        return ServiceLocator.getInstance().isEnabled();
    }

    @Override
    public boolean isReady() {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.isReady();
        }
        return ServiceLocator.getInstance().isReady();
    }

    @Override
    public void reset() {
        // Reset has no effect in shared mode.
        if (AppVersion.areDoMOnDedicatedServer()) { delegate.reset(); }
    }

    @Override
    public String getDisplayName() {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.getDisplayName();
        }
        return ServiceLocator.getInstance().getDisplayName();
    }

    @Override
    public int getCode() {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.getCode();
        }
        return ServiceLocator.getInstance().getCode();
    }


    public boolean isOnDedicatedServer() {
        return AppVersion.areDoMOnDedicatedServer();
    }

    /**
     * Connects and then logs in on the delegate; in shared mode this does nothing.
     */
    public void restart() {
        if (AppVersion.areDoMOnDedicatedServer()) {
            delegate.connect();
            delegate.login();
        }
    }

    public void flush() {
        // Skipped entirely when the delegate is disabled; otherwise it logs out before
        // disconnecting.
        if (AppVersion.areDoMOnDedicatedServer() && delegate.isEnabled()) {
            delegate.logout();
            delegate.disconnect();
        }
    }

    public void pump() {
        // Drops the connection directly, with no logout and no enabled check, unlike flush.
        if (AppVersion.areDoMOnDedicatedServer()) { delegate.disconnect(); }
    }

    /**
     * Session start and end callbacks are ignored.
     */
    @Override
    public void onStart() {}

    @Override
    public void onEnd() {}


    @Override
    public String getName() {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.getName();
        }
        return ServiceLocator.getInstance().getName();
    }

    @Override
    public void setName(String name) {
        if (AppVersion.areDoMOnDedicatedServer()) {
            delegate.setName(name);
        }
        else {
            ServiceLocator.getInstance().setName(name);
        }
    }

    @Override
    public XmlNode parseQuote(XmlNode message) {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.parseQuote(message);
        }
        return ServiceLocator.getInstance().parseQuote(message);
    }

    @Override
    public XmlNode formatQuote(XmlNode quote) {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.formatQuote(quote);
        }
        return ServiceLocator.getInstance().formatQuote(quote);
    }

    @Override
    public boolean isQuoteValid(XmlNode quote) {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.isQuoteValid(quote);
        }
        return ServiceLocator.getInstance().isQuoteValid(quote);
    }

    /**
     * Lifecycle and subscription requests do nothing in either mode.
     */
    @Override
    public void start() {}

    @Override
    public void stop() {}

    @Override
    public void subscribe(String key) {}

    @Override
    public void unsubscribe(String key) {}

    @Override
    public void requestRefresh(String key) {}

    @Override
    public XmlNode requestQuote(String symbol, XmlNode request) {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.requestQuote(symbol, request);
        }
        return ServiceLocator.getInstance().requestQuote(symbol, request);
    }

    @Override
    public XmlNode requestQuoteWith(String symbol, XmlNode request, Options opts)
    {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.requestQuoteWith(symbol, request, opts);
        }
        return ServiceLocator.getInstance().requestQuoteWith(
            symbol, request, opts);
    }

    @Override
    public void onUpdate() {
        // Each update notification from the delegate makes the store refresh its registrations.
        owner.refreshRegistrations();
    }

    @Override
    public void onValidated(XmlNode node) {
        // The store's handleRequest acts as a gate: rejected nodes are not sent.
        if (owner.handleRequest(node)) {
            owner.sendMessage(node);
        }
    }

    @Override
    public void onValidationWithContext(XmlNode quote, ValidationContext ctx) {}

    public ServerConfig2 getStatus() {
        // Dedicated mode reports the delegate's server config; shared mode reports the host
        // config.
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.getServerConfig();
        }
        return ServiceLocator.getInstance().getHostConfig();
    }

    public void stop3() {
        // Only the delegate is closed; shared mode leaves the shared connection alone.
        if (AppVersion.areDoMOnDedicatedServer()) { delegate.close(); }
    }

    @Override
    public void addStateListener(StateListener2 listener) {
        // The back end is chosen at call time, so a listener must be removed under the same mode
        // it was added in.
        if (AppVersion.areDoMOnDedicatedServer()) {
            delegate.addStateListener(listener);
        }
        else {
            ServiceLocator.getInstance().addStateListener(listener);
        }
    }

    @Override
    public void removeStateListener(StateListener2 listener) {
        if (AppVersion.areDoMOnDedicatedServer()) {
            delegate.removeStateListener(listener);
        }
        else {
            ServiceLocator.getInstance().removeStateListener(listener);
        }
    }

    @Override
    public ConnectionState getState() {
        if (AppVersion.areDoMOnDedicatedServer()) {
            return delegate.getState();
        }
        return ServiceLocator.getInstance().getState();
    }
}
