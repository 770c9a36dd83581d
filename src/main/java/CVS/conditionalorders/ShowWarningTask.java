/*
 * Opens a warning TextWindow over the active window with the given title, width and height in the
 * default plain font, then disposes it once showPopupTitled returns. The manager is only checked
 * for null and is not kept.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.util.RunnableTask;

import java.util.Objects;

class ShowWarningTask extends RunnableTask {

    final String title;
    final int width;
    final int height;

    ShowWarningTask(ConditionalOrdersManager manager, String title, int width, int height) {
        super();
        this.title = title;
        this.width = width;
        this.height = height;
        Objects.requireNonNull(manager);
    }

    @Override
    protected void execute() {
        TextWindow windowImpl = new TextWindow(title,
                false, CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
                width, height, null);
        windowImpl.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), CVS.i18n.Messages.getMessage("General", "Warning"), true);
        windowImpl.disposeWindow();
    }
}
