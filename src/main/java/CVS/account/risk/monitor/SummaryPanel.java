/*
 * Shows the one-row totals table in a fixed-height panel. It builds a SummaryRowModel and
 * SummaryTable over the shared AccountSummaryModel, hides both scroll bars, and resets the panel
 * height from the table row height whenever fonts, row height or options change. Horizontal
 * position comes only from the pane passed to bindScrollPane.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

class SummaryPanel extends ComponentPanel {
    
    public SummaryPanel(AccountColumnModel defs, TableSettings options,
        AccountSummaryModel summary)
    {
        rowModel = new SummaryRowModel(defs, summary);
        table = new SummaryTable(rowModel, options);
        scrollPane = new StyledScrollPane(table, 
            JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        scrollPane.getVerticalScrollBar().setEnabled(false); // disabled vertical scrolling
        
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        
        updateRowHeight();
    }
    
    @Override
    public void destroy() {
        if (canClose())
            return;

        if (scrollSync != null) {
            scrollSync.release();
        }
        
        table.dispose();
        rowModel.release();

        super.destroy();
    }

    public void applyOptions(TableSettings options) {
        table.applySettings(options.getColumns());
        
        Color c = options.getColor("table grid color");
        table.setGridColor(c);
        
        updateRowHeight();
        // Panel visibility follows the filter settings' enabled flag.
        setVisible(options.getFilterSettings().isEnabled());
    }

    public void setRowHeight(int h) {
        table.setFontSize(h);
        
        updateRowHeight();
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);

        // table is null until the constructor assigns it, so font changes made before then reach
        // only the panel itself.
        if (table != null) {
            table.setFont(f);
            updateRowHeight();
        }
    }

    public void applyFont(Font f) {
        super.setFont(f);

        if (table != null) {
            table.applyFont(f);
            updateRowHeight();
        }
    }

    final void updateRowHeight() {
        // Calls from other threads are reposted to the event thread through PanelRefreshTask,
        // which calls this method again there.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new PanelRefreshTask(this));
            return;
        }
        
        // row height plus 4 pixels of padding
        setHeight2(table.getRowHeight() + 4);
    }

    // Keeps the horizontal scroll position in sync with the given scroll pane.
    public void bindScrollPane(JScrollPane scrollPane) {
        // Releasing the previous synchronizer first leaves only the newest pane driving this
        // panel's scroll position.
        if (scrollSync != null) {
            scrollSync.release();
        }
        
        // The given pane is the source; this panel's own pane follows it.
        scrollSync = new ScrollSynchronizer(this, scrollPane, this.scrollPane);
    }

///////////////////////////////////////////////////////////////////////
// data fields

    private SummaryRowModel rowModel;
    private SummaryTable table;
    private ScrollSynchronizer scrollSync;

    private StyledScrollPane scrollPane;
}
