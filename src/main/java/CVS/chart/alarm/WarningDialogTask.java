/*
 * Shows a warning text window when run as a task; the manager computes the width and height from
 * the font and screen size and queues this task. execute builds the window with the plain default
 * font, shows it titled with the localized Warning text over the active window, then destroys it.
 */
package CVS.chart.alarm;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.i18n.Messages;
import CVS.util.MonitorTask;

import java.util.Objects;

class WarningDialogTask extends MonitorTask {
    final String message;
    final int width;
    final int height;

    WarningDialogTask(ChartAlarmsManager manager, 
                      String message, 
                      int width, 
                      int height) {
        super();
        this.message = message;
        this.width = width;
        this.height = height;
        // The manager is only checked for null and is not stored.
        Objects.requireNonNull(manager);
    }

    @Override
    protected void execute() {
        TextWindow messageBox = new TextWindow(message,
                                               false,
                                               FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
                                               width,
                                               height,
                                               null);
        messageBox.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("General", "Warning"),
                                   true);
        messageBox.destroy();                
    }
}
