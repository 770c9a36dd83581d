package CVS.q.z.rfqdialog;

import CVS.ComponentsV2.ComponentButton;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Places a confirmed RFQ and hands the outcome to the panel. The place button and the entry are
 * disabled while the request is out.
 */
class RfqSubmitTask extends RunnableTask {

    final PlaceRfqPanel panel;
    private final ComponentButton placeButton;
    private final RfqRequest request;

    RfqSubmitTask(PlaceRfqPanel panel, ComponentButton placeButton, RfqRequest request) {
        Objects.requireNonNull(panel);
        this.panel = panel;
        this.placeButton = placeButton;
        this.request = request;
    }

    @Override
    protected void execute() {
        placeButton.setEnabled(false);
        panel.setEntryEnabled(false);

        RfqPlacer placer = new RfqPlacer();
        PlaceResult result;
        try {
            result = placer.placeRfq(request);
        } finally {
            placer.release();
            placeButton.setEnabled(true);
            panel.setEntryEnabled(true);
        }

        panel.onPlaceResult(result.isAccepted(), result.getMessage());
    }
}
