/*
 * Timer that sets a flag recording its cancellation before stopping the underlying
 * java.util.Timer.
 */
package CVS.util;

import java.util.Timer;

class CancellableTimer extends Timer {

    private boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }
}
