package CVS.news.details;

import CVS.util.RunnableTask;

/**
 * Runs on the Swing thread: replaces the loading body of the detail panel with the error message.
 */
class ShowErrorTask extends RunnableTask {
    final PanelCallback callback;
    final String message;

    ShowErrorTask(PanelCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void execute() {
        callback.panel.setBody(new ErrorPanel(message));
    }
}
