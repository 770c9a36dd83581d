/*
 * Relays account notifications to the install panel. Each notifyAccount call, whatever its mode or
 * account, queues a re-check of the panel's button states on the Swing event thread.
 */
package CVS.algo.install;

import CVS.order.TradingMode;
import CVS.events.AccountNotifier;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

import java.util.Objects;

class AlgoConnectionListener implements AccountNotifier {

    final AlgoInstallPanel owner;

    AlgoConnectionListener(AlgoInstallPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void notifyAccount(TradingMode mode, AccountDescription desc) {
        // re-evaluate the button states on the event thread
        SwingUtils.invokeLater(() -> {
            owner.updateButtonStates();
        });
    }
}
