package CVS.q.epx;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Task that refreshes the preview of the owning panel.
 */
class PreviewRefresher extends ScheduledTask {
    final EpxModulePanel owner;

    /**
     * Construct the task to refresh the preview.
     *
     * @param owner     the properties panel being managed
     */
    PreviewRefresher(EpxModulePanel owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Does nothing until the owner has created its preview.
     */
    @Override
    public void execute() {
        if (owner.previewPanel!=null) {
            owner.previewPanel.repaintPreview();
        }
    }
}
