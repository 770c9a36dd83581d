/*
 * A scheduled task that, on each run, tells the preview table's model to apply a random update.
 */
package CVS.quotes.monitor;

import CVS.util.ScheduledTask;

import java.util.Objects;

class PreviewRefreshTask extends ScheduledTask {

    final PreviewTable preview;

    PreviewRefreshTask(PreviewTable preview) {
        super();
        this.preview = Objects.requireNonNull(preview);
    }

    @Override
    public void execute() {
        preview.model.randomUpdate();
    }


}
