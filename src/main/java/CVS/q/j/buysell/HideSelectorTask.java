/*
 * Deferred hide step queued by the selector's unlock and unhover paths: running it hides the popup
 * only if it is neither hovered nor locked at that moment.
 */
package CVS.q.j.buysell;

import CVS.util.MonitorTask;

import java.util.Objects;

class HideSelectorTask extends MonitorTask {

    final BuySellPriceSelector onti;

   HideSelectorTask(BuySellPriceSelector onti) {
       super();
       Objects.requireNonNull(onti);
        this.onti = onti;
    }

    @Override
    public void execute() {
        this.onti.hideUnlessLocked();
    }
}
