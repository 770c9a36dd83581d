package CVS.workspace;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

/**
 * Moves the advertisement panel to its next ad each time the timer runs it.
 */
class RotationTask extends ScheduledTask {

    final AdvertisementPanel owner;

    RotationTask(AdvertisementPanel owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // The pane is changed on the event thread; a released panel is left alone.
        SwingUtils.invokeLater(() -> {
            if (!owner.canClose()) {
                owner.showNextAd(false);
            }
        });
    }
}
