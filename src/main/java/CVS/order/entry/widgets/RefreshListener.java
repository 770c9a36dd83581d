/*
 * Forwards any action from the account list to AccountPreviewPane.notifyListeners, ignoring the
 * event string.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class RefreshListener implements StringActionListener {

    final AccountPreviewPane owner;

    RefreshListener(AccountPreviewPane forComponent) {
        this.owner = Objects.requireNonNull(forComponent);
    }

    @Override
    public void actionPerformed(String value1) {
        owner.notifyListeners();
    }
}
