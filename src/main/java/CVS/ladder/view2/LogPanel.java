/*
 * Prefixed logger for a ladder view that, only in development or test builds, also mirrors each
 * message into an on-screen JList. log appends to the list model and scrolls to the newest entry,
 * and in all builds it writes the prefixed line through writeLine to PLLogger. createPanel builds
 * a side panel with the freeze checkbox above the scrolling list, and returns null when no list
 * exists. The owned FreezeControl is released with the panel.
 */
package CVS.ladder.view2;

import CVS.AppVersion;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JList;

class LogPanel extends CVS.LifecycleObject {
    private String title;
    private String logPrefix;
    private JList logList;
    private DefaultListModel logModel;
    private FreezeControl freezeControl;

    public LogPanel(String aTitle) {
        super();
        title = aTitle;
        // E.g. title "Ladder" gives the prefix "[Ladder]: ".
        logPrefix = '[' + aTitle + "]: ";

        if (AppVersion.isDevelOrTest()) {
            logModel = new DefaultListModel();
            logList = new JList(logModel);
        }
        freezeControl = new FreezeControl(this);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        freezeControl.release();
        logList = null;
        super.release();
    }

    public void log(String message) {
        if (logList != null) {
            // Only when the list exists does an empty message become a single space, and that
            // space also goes to writeLine.
            if (message.length() == 0) {
                message = " ";
            }
            logModel.addElement(message);
            // Keeps the newest entry, at index size-1, scrolled into view.
            logList.ensureIndexIsVisible(logModel.getSize() - 1);
        }

        writeLine(message);
    }

    public void writeLine(String message) {
        PLLogger.log((Object) (logPrefix + message));
    }

    /**
     * Only development or test builds get a panel; other builds return null.
     */
    public Component createPanel() {
        if (logList == null) return null;

        CVS.ComponentsV2.ComponentPanel panel = new CVS.ComponentsV2.ComponentPanel();
        panel.setLayout(new BorderLayout());

        panel.add(freezeControl.getFreezeCheckBox(), BorderLayout.NORTH);
        panel.add(new CVS.ComponentsV2.StyledScrollPane(logList), BorderLayout.CENTER);

        panel.setWidth2(200);
        return panel;
    }

    public FreezeControl getFreezeControl() {
        return freezeControl;
    }
}
