/*
 * Rebuilds the rows of the entitlement table in the tab with a given title, always on the Swing
 * event thread. Each tab component is expected to be a JScrollPane whose view is an
 * EntitlementTable. A failed cast or lookup is reported, not thrown.
 */
package CVS.entitlements;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.JScrollPane;

class UpdateTabTask extends RunnableTask {
    private CloseAndMaxTabbedPane tabbedPane;
    private String tabTitle;

    public UpdateTabTask(EntitlementsContentPane parent, CloseAndMaxTabbedPane tabbedPane, String tabTitle) {
        // The parent is only checked for null and is not kept.
        Objects.requireNonNull(parent);
        this.tabbedPane = tabbedPane;
        this.tabTitle = tabTitle;
    }

    /**
     * Perform the task: rebuilds the rows of the tab with the given title
     * on the event thread.
     */
    @Override
    public void execute() {
        if (!SwingUtils.isOnEventThread()) {
            // When called from another thread, the task re-posts itself to the event thread and
            // returns at once.
            SwingUtils.invokeLater(this);
            return;
        }
        try {
            EntitlementTableModel model = null;
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                // The first tab with an exactly equal title wins. If none matches, model stays
                // null and the task does nothing.
                if (this.tabbedPane.getTitleAt(i).equals(this.tabTitle)) {
                    JScrollPane jsp = (JScrollPane) tabbedPane.getComponentAt(i);
                    EntitlementTable table = (EntitlementTable) jsp.getViewport().getView();
                    model = (EntitlementTableModel) table.getModel();

                    break;
                }
            }
            if (model == null) {
                return;
            }
            model.rebuildRows();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "AE - update a tab");
        }

    }
}
