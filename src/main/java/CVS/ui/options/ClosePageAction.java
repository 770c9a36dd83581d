package CVS.ui.options;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Tells the user, on the event thread, where an options view was exported.
 */
class ClosePageAction extends RunnableTask {

    final OptionsView view;
    private final String filePath;

    ClosePageAction(OptionsView view, String filePath) {
        this.view = Objects.requireNonNull(view);
        this.filePath = filePath;
    }

    @Override
    protected void execute() {
        MessageWindow message = new MessageWindow("Exported to " + filePath, MessageWindow.infoLevel);
        message.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), view.getViewTitle(), true);
        message.destroy();
    }
}
