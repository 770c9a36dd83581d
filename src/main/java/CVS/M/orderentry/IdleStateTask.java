package CVS.M.orderentry;

import CVS.util.RunnableTask;

/**
 * Shows the progress bar in place of the status label when a request starts.
 */
class IdleStateTask extends RunnableTask {

    final BaseStatusItem owner;

    IdleStateTask(BaseStatusItem o) {
        super();
        this.owner = o;
    }

    @Override
    public void execute() {

        /** configure the progress bar */
        this.owner.progressBar.setVisible(true);

        /** ensure the right panel is visible */
        this.owner.rightPanel.setVisible(true);

        // While a request runs, the label and center panel give way to the progress bar, which
        // restarts at zero for each request.
        this.owner.statusLabel.setVisible(false);
        this.owner.centerPanel.setVisible(false);
        this.owner.progressBar.setVisible(true);
        this.owner.progressBar.setProgress(0, null);
        this.owner.owner.beginUpdate();

        if (this.owner.activeItem != null) this.owner.activeItem.getTracker().update();
    }
}
