/*
 * Forwards text change commands to onApply, which always refreshes the list model and button label
 * but searches only for "apply".
 */
package CVS.stocks.search;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SearchTextListener implements StringActionListener {
    final StocksLookupPanel panel;

    SearchTextListener(StocksLookupPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(String cmd) {
        panel.onApply(cmd);
    }
}
