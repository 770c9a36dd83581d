/*
 * Builds a tab for one connection. On the event thread it asks the content pane for a new table
 * bound to the node, wraps it in a scroll pane and appends it to the tabbed pane as the selected
 * tab. A call from any other thread reschedules this same task instead of touching Swing there,
 * and any failure is reported rather than thrown.
 */
package CVS.entitlements;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Auxiliary task to create new tab in entitlements tabbed holder.
 */
class AddTabTask extends RunnableTask {

    private CloseAndMaxTabbedPane tabbedPane;
    private String title;
    private ConnectionNode node;
    final EntitlementsContentPane contentPane;

    public AddTabTask(EntitlementsContentPane contentPane, CloseAndMaxTabbedPane tabbedPane, String title, ConnectionNode node) {
        super();
        // Only the content pane is checked for null; a null tabbed pane or node shows up later,
        // inside execute, as a reported error.
        this.contentPane = Objects.requireNonNull(contentPane);
        this.tabbedPane = tabbedPane;
        this.title = title;
        this.node = node;
    }

    @Override
    public void execute() {
        // re-dispatch onto the event thread if needed
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this);
            return;
        }
        try {
            EntitlementTable table = contentPane.createTab(node);
            JScrollPane pane = new JScrollPane(table,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            pane.getVerticalScrollBar().setUnitIncrement(20);
            tabbedPane.addTab(title, pane);
            // New tabs are appended, so the last index is the tab just added.
            tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - add a new tab");
        }
    }
}
