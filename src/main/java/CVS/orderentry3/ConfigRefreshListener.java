/*
 * Refreshes the config panel whenever the shared order book manager signals this listener.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.SimpleListener;

class ConfigRefreshListener implements SimpleListener {
    final ServerConfigPanel panel;

    ConfigRefreshListener(ServerConfigPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onEvent() {
        panel.refresh();
    }
}
