/*
 * A Swing panel that shows the open positions table in a scroll pane, with a totals footer below
 * it. setSource only records the account and data, then submits a LoadDataTask to the "OPM"
 * context, so the model is loaded through loadData on that context rather than on the calling
 * thread. Totals go from the model to OpenPositionsSummary, which calls summaryChanged here to
 * push them into the footer. The table header is built by FilterHeaderSettings and is installed
 * again on the event thread whenever its version changes.
 */
package CVS.opm.tradesummary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.orderentry2.AccountDescription;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import app.filter.dialog.FilterTableHeader;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class OpenPositionsPane
    extends ComponentPanel
    implements FilterHeaderVersionListener,
               SummaryListener
{

      private AccountDescription source;

      private TradesSummaryData positions;

      private OpenPositionsTable table;

      private OpenPositionsTableModel tableModel;

      private FilterTableHeader tableHeader;

      private SummaryPanel footer;

      private OpenPositionsSummary summary;

      /**
       * Passed to the model's setDecimals on every load.
       */
      private int sessionId;

      public OpenPositionsPane(SummaryColumnModel columnModel, int sessionId)
      {
            this.sessionId = sessionId;
            try {
                footer = new SummaryPanel(columnModel);
                tableModel = new OpenPositionsTableModel(columnModel);
                table = new OpenPositionsTable(tableModel);
                // Needs tableModel and table to exist; the table is not inside a scroll pane yet,
                // so no re-attach happens here.
                installTableHeader();
                JScrollPane scroller =
                    new JScrollPane(table,
                                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                scroller.getVerticalScrollBar().setUnitIncrement(20);

                scroller.setBorder(new EtchedBorder(EtchedBorder.RAISED));
                footer.linkScrollPane(scroller);
                setLayout(new BorderLayout());
                add(scroller, BorderLayout.CENTER);
                add(footer, BorderLayout.SOUTH);
                Border panelBorder = BorderFactory.
                    createEmptyBorder(5, 5, 7, 5);
                setBorder(panelBorder);

                // The summary watches the same OpenPositionsModel the table shows and reports back
                // through summaryChanged.
                summary = new OpenPositionsSummary(tableModel.getModel());
                summary.addListener(this);

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                                     "OPM - trades summary - create open positions pane");
            }
      }

      @Override
      public void destroy()
      {
            if (canClose()) {
                return;
            }
            // The summary detaches from the model before tableModel releases that shared model.
            summary.removeListener(this);
            summary.release();
            footer.destroy();
            tableHeader.clear();
            tableModel.release();
            table.dispose();
            this.source = null;
            this.positions = null;
            tableHeader.clear();
            FilterHeaderSettings.getInstance().removeFilterListener(this);
            super.destroy();
      }

      /**
       * loadData reads these fields when the task runs, so a second call before then makes the
       * task load the newer values.
       */
      public void setSource(AccountDescription source,
                      TradesSummaryData positions)
      {
            this.source = source;
            this.positions = positions;
            RunnableTask task = new LoadDataTask(this);
            ContextRegistry.getOrCreateInstance().getContext("OPM").submit(task);
      }

      final void loadData()
      {
            if (canClose()) {
                return;
            }
            try {
                // Decimals are set before setSource because setSource rebuilds the rows, and each
                // row takes the decimals during that rebuild.
                tableModel.getModel().setDecimals(sessionId);
                tableModel.getModel().setSource(source, positions);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summery - load data");
            }
      }

      @Override
      public void summaryChanged()
      {
            try {
                // getSummary rebuilds cached totals on demand and may return null when there is
                // nothing to total; the footer receives that null as is.
                TradeTotals totals = summary.getSummary();
                footer.setTotals(totals);

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summery - summary updated");
            }
      }

      public void setSessionId(int sessionId)
      {
            this.sessionId = sessionId;
      }

      public void setColors(Color oddRowColor, Color evenRowColor,
                      Color textColor, Color gridColor)
      {
            table.setColors(oddRowColor, evenRowColor, textColor, gridColor);
            footer.setColors(oddRowColor, evenRowColor, textColor, gridColor);
      }

      @Override
      public void setFont(Font font)
      {
            super.setFont(font);
            // table is null until the constructor has created it, and until then only this panel
            // takes the font.
            if (table == null) {
                return;
            }
            table.setFont(font);
            footer.setFont(font);
            table.getTableHeader().setFont(font);

      }

      private void installTableHeader()
      {
            if (tableHeader != null) {
                tableHeader.clear();
            }
            SummaryFiltersManager filtersManager =
                tableModel.getModel().getFiltersManager();
            tableHeader = FilterHeaderSettings.getInstance().
                installTableHeader(table, filtersManager, this);

            table.setTableHeader(tableHeader);
            tableHeader.setFont(table.getFont());
            // re-attach the table so the scroll pane picks up the new header
            Container scrollPane =
                SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
            // Null during construction, when the table is not yet inside the scroll pane.
            if (scrollPane != null) {
                scrollPane.remove(table);
                ((JScrollPane) scrollPane).setViewportView(table);
                scrollPane.revalidate();
            }
      }

      @Override
      public void filterTableHeaderVersionChanged()
      {
            if (SwingUtils.isOnEventThread()) {
                installTableHeader();
            } else {
                // Off the event thread, the call is posted to run again on it, where the check
                // above then passes.
                SwingUtils.invokeLater(new Runnable() {
                    public void run()
                    {
                          filterTableHeaderVersionChanged();
                    }
                });
            }
      }
}
