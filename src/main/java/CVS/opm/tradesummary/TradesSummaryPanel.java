/*
 * Builds the trades summary view, with a sortable table with a filter header in a scroll pane and
 * a totals bar below it. The table model's NetPositionsModel feeds a NetPositionsSummaryModel,
 * which this panel listens to. bind only stores the account and data and queues a reload on the
 * OPM context. When that reload runs, loadData rebuilds the rows, and the resulting summary change
 * pushes fresh totals into the bar.
 */
package CVS.opm.tradesummary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils;
import app.filter.dialog.FilterTableHeader;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class TradesSummaryPanel extends ComponentPanel implements FilterHeaderVersionListener, SummaryListener3
{
    private AccountDescription source;
    private TradesSummaryData config;

    private SummaryTable3 table;
    private TradesSummaryTableModel tableModel;
    private FilterTableHeader tableHeader;
    private SummaryPanel summaryBar;
    private NetPositionsSummaryModel netPositionsSummary;
    private int decimals;

    public TradesSummaryPanel(SummaryColumnModel columnModel, int decimals)
    {
        this.decimals = decimals;
        try {
            this.summaryBar = new SummaryPanel(columnModel);
            this.tableModel = new TradesSummaryTableModel(columnModel);
            this.table = new SummaryTable3(this.tableModel);
            // The header is installed before the scroll pane exists, so createTableHeader finds no
            // enclosing scroll pane on this first call.
            this.createTableHeader();
            JScrollPane pane = new JScrollPane(this.table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            pane.getVerticalScrollBar().setUnitIncrement(20);
            pane.setBorder(new EtchedBorder(EtchedBorder.RAISED));
            this.summaryBar.linkScrollPane(pane);
            setLayout(new BorderLayout());
            this.add(pane, "Center");
            add(this.summaryBar, "South");
            setBorder(BorderFactory.createEmptyBorder(5, 5, 7, 5));
            // This must follow creation of the table model, because the summary model attaches
            // itself to that model's NetPositionsModel.
            this.netPositionsSummary = new NetPositionsSummaryModel(this.tableModel.getModel());
            this.netPositionsSummary.addListener(this);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, this.getClass(), "OPM - trades summary - create net positions pane");
        }
    }

    @Override
    public void dispose()
    {
        if (canClose()) return;
        // remove local from source and dependents
        this.netPositionsSummary.removeListener(this);
        this.netPositionsSummary.release();
        this.summaryBar.dispose();
        this.tableHeader.clear();
        this.tableModel.release();
        this.table.dispose();
        this.source = null;
        this.config = null;
        this.tableHeader.clear();

        FilterHeaderSettings.getInstance().removeFilterListener(this);

        super.dispose();
    }

    public void bind(AccountDescription source, TradesSummaryData config)
    {
        this.source = source;
        this.config = config;
        ContextRegistry registry = ContextRegistry.getOrCreateInstance();
        // Loading is deferred to a queued task. The decimals and the account are therefore read
        // only when that task runs, so a setDecimals call made before then still applies.
        registry.getContext("OPM").enqueue(new ReloadListener(this));
    }

    final void loadData()
    {
        if (canClose()) return;
        try {
            // Decimals must be set before bind, because bind rebuilds the rows and passes the
            // current decimals to each new row.
            this.tableModel.getModel().setDecimals(decimals);
            this.tableModel.getModel().bind(source, config);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, this.getClass(), "OPM - trades summery - load data");
        }
    }

    @Override
    public void summaryChanged()
    {
        try {
            // The totals may be null when there is nothing to sum, and that null is passed on to
            // the bar as it is.
            TradeTotals summary = this.netPositionsSummary.getSummary();
            summaryBar.setTotals(summary);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, this.getClass(), "OPM - trades summery - summary updated");
        }
    }

    public void setDecimals(int number)
    {
        this.decimals = number;
    }

    public void setColors(Color evenColor, Color oddColor, Color foreground, Color border)
    {
        this.table.setColors(evenColor, oddColor, foreground, border);
        this.summaryBar.setColors(evenColor, oddColor, foreground, border);
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // The table is null if the constructor has not yet created it or if creation failed, so
        // only the panel's own font is set then.
        if (this.table == null) return;
        this.table.setFont(font);
        this.table.getTableHeader().setFont(font);
        this.summaryBar.setFont(font);
    }

    private void createTableHeader()
    {
        if (this.tableHeader != null) this.tableHeader.clear();

        // The header takes the model's filter source and this panel as its version listener, so
        // the header is rebuilt when the filter header settings change.
        this.tableHeader = FilterHeaderSettings.getInstance().installTableHeader(this.table, this.tableModel.getModel().getDataSource(), this);
        this.table.setTableHeader(this.tableHeader);
        this.tableHeader.setFont(this.table.getFont());

        // On later calls the table is set again as the scroll pane's viewport view, so the scroll
        // pane takes up the new header.
        Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, this.table);
        if (container != null) {
            container.remove(this.table);
            ((JScrollPane)container).setViewportView(this.table);
            container.revalidate();
        }
    }

    @Override
    public void filterTableHeaderVersionChanged()
    {
        // Header rebuilding touches Swing components, so calls made from other threads are
        // re-posted to the event thread.
        if (SwingUtils.isOnEventThread()) {
            this.createTableHeader();
        } else {
            SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
        }
    }
}//~class TradesSummaryPanel
