package CVS.entitlements;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.JScrollPane;

/**
 * Removes the entitlements tab with the given title and releases its table and model, always on
 * the Swing event thread.
 */
class RemoveTabTask extends RunnableTask {
    private CloseAndMaxTabbedPane tabbedPane;
    private String tabTitle;

    public RemoveTabTask(EntitlementsContentPane parent, CloseAndMaxTabbedPane tabbedPane, String tabTitle) {
        Objects.requireNonNull(parent);
        this.tabbedPane = tabbedPane;
        this.tabTitle = tabTitle;
    }

    @Override
    public void execute() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this);
            return;
        }
        try {
            // The first tab whose title matches exactly is removed; none means nothing is done.
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                if (this.tabbedPane.getTitleAt(i).equals(this.tabTitle)) {
                    JScrollPane jsp = (JScrollPane) tabbedPane.getComponentAt(i);
                    EntitlementTable table = (EntitlementTable) jsp.getViewport().getView();
                    EntitlementTableModel model = (EntitlementTableModel) table.getModel();
                    tabbedPane.removeTabAt(i);
                    table.dispose();
                    model.release();
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "AE - remove a tab");
        }
    }
}
