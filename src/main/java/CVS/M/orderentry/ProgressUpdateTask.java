/*
 * Runs on the event thread, posted by BaseStatusItem.fireActionProgress for progress-for-request
 * events, to show the request's progress fraction and message in the bar and recolor it. It hides
 * the light and right panel, which ReadyStateTask unhides when the request ends.
 */
package CVS.M.orderentry;

import CVS.util.RunnableTask;

/**
 * Shows the progress of a request.
 */
class ProgressUpdateTask extends RunnableTask {

    final double progress;
    final String message;

    final BaseStatusItem owner;

    ProgressUpdateTask(BaseStatusItem o, double progress, String message) {
        super();
        this.progress = progress;
        this.message = message;
        this.owner = o;
    }

    @Override
    public void execute() {

        /** configure the progress bar */
        this.owner.progressBar.setVisible(true);
        this.owner.progressBar.setProgress(this.progress, this.message);

        /** ensure the color swatch panel is visible */
        this.owner.rightPanel.setVisible(true);

        // Both stay hidden until ReadyStateTask sets them back to false and recolors them from the
        // center panel.
        this.owner.statusLight.setHidden(true);
        this.owner.rightPanel.setHidden(true);

        /** configure the status bar color */
        if ((this.message != null) && (this.message.equals("Connecting"))) {
            // Only the exact message "Connecting" selects the connecting palette; a null or any
            // other message falls through to the item's okColor.
            this.owner.progressBar.setBackgroundColor(StatusColors.connectingColor);
            this.owner.progressBar.setFillColor(StatusColors.connectingColor.brighter());
            this.owner.statusLight.setBackground(StatusColors.connectingColor);
            this.owner.rightPanel.setBackground(StatusColors.disconnectingColor);
        }
        else {
            this.owner.progressBar.setBackgroundColor(this.owner.okColor);
            this.owner.progressBar.setFillColor(this.owner.okColor.brighter());
            this.owner.statusLight.setBackground(this.owner.okColor);
            this.owner.rightPanel.setBackground(this.owner.okColor);
        }

        this.owner.owner.beginUpdate();

        // The active item's tracker is only refreshed when an item is currently shown.
        if (this.owner.activeItem != null) this.owner.activeItem.getTracker().update();
    }
}
