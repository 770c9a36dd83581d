/*
 * Passes the search field's Enter command to onTextAction, which applies the search only for the
 * command "text".
 */
package CVS.stocks.search;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SearchTextCommandListener implements StringActionListener {
    final StocksLookupPanel panel;

    SearchTextCommandListener(StocksLookupPanel panel) {
        this.panel = Objects.requireNonNull(panel);;
    }

    @Override
    public void actionPerformed(String cmd) {
        panel.onTextAction(cmd);
    }
}
