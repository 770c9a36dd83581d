/*
 * Named worker thread whose work is QuoteView.populateVolume, used so the volume lookup runs in
 * the background.
 */
package CVS.contractview;

import java.util.Objects;

class VolumeRefreshTask extends CVS.util.WorkerThread {
    final QuoteView owner;

    VolumeRefreshTask(QuoteView owner, String name) {
        super(name);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void doWork() {
        owner.populateVolume();
    }
}
