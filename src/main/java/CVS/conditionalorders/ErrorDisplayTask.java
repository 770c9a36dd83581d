/*
 * Shows an error message in a TextWindow that uses the default plain font and the given width and
 * height. The window is parented to the application's active window and titled with the localized
 * "Error" text. execute builds, shows and then destroys the window, so each run uses a fresh one.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class ErrorDisplayTask extends RunnableTask {
    final String message;
    final int width;
    final int height;

    ErrorDisplayTask(ConditionalOrderDialog owner, String message, int width,
                int height) {
        super();
        this.message = message;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void execute() {
        TextWindow dialog = new TextWindow(message, false, FontFactory
                .getDefaultFontByStyle(FontStyle.STYLE_PLAIN), width,
                height, null);
        dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages
                .getMessage("General", "Error"), true);
        dialog.destroy();
    }
}
