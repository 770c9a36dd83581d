package CVS.M.orderentry;

import CVS.util.RunnableTask;

/**
 * Hides the progress bar and shows the status label again when a request ends.
 */
class ReadyStateTask extends RunnableTask {

    final BaseStatusItem owner;

    ReadyStateTask(BaseStatusItem o) {
        super();
        this.owner = o;
    }

    @Override
    public void execute() {

        /** configure the progress bar */
        this.owner.progressBar.setProgress(1, null);

        this.owner.centerPanel.setVisible(true);
        this.owner.statusLabel.setVisible(true);

        /** ensure the right panel is visible */
        this.owner.rightPanel.setVisible(true);

        this.owner.progressBar.setVisible(false);
        this.owner.owner.beginUpdate();

        this.owner.statusLight.setHidden(false);
        this.owner.rightPanel.setHidden(false);

        /** configure the color */
        this.owner.statusLight.setColor(this.owner.centerPanel.getColor());
        this.owner.rightPanel.setColor(this.owner.centerPanel.getColor());

        if (this.owner.activeItem != null) this.owner.activeItem.getTracker().update();
    }
}
