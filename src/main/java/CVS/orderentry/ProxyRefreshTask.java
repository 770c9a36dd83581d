/*
 * Submitted by OrderEntryProxy.resubscribe: passes the proxy's account and stored trading mode to
 * clearAccount when an API instance exists, then notifies the proxy's listeners of a refresh in
 * every case.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class ProxyRefreshTask extends RunnableTask {
    final OrderEntryProxy proxy;

    ProxyRefreshTask(OrderEntryProxy proxy) {
        super();
        Objects.requireNonNull(proxy);
        this.proxy = proxy;
    }

    @Override
    public void execute() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null)
            api.clearAccount(this.proxy.getOrder(), this.proxy.session);
        this.proxy.notifyRefresh();
    }
}
