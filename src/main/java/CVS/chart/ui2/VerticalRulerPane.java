/*
 * Builds the left-hand row header of the spread matrix: two header-less JTables side by side,
 * above a resizable spacer and vertical glue, inside a scroll pane with no scrollbars of its own.
 * refreshFromContext swaps in the matrix view's models, sets row heights, and fixes each size from
 * the context's column width, row height and row count, then resizes the spacer. componentResized
 * recomputes the spacer whenever the pane changes size. attachScrollSync makes this pane follow
 * another scroll pane's vertical bar. detachListeners removes the listeners the constructor added.
 */
package CVS.chart.ui2;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.mimevo.SpreadMatrixManager;
import CVS.contentpanes.spreadmatrix.ui.RulerHelper;
import CVS.util.ErrorReporter;
import trade.blotter.hover.HoverScrollPane;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Pane that houses the two header tables on the left hand side of the SM.
 */
public class VerticalRulerPane extends HoverScrollPane implements ComponentListener
{

    /**
     * Installed before each real model. JTable.setModel does nothing when given the model it
     * already has, so this forces the columns to be rebuilt even if the view returns the same
     * model instance.
     */
    private BaseTableModel emptyModel = new BaseTableModel();
    private JTable legTable = new JTable();
    private JTable rightTable;
    private JPanel tablesPanel;
    private JPanel contentPanel;
    private JComponent spacer;

    public VerticalRulerPane(SpreadMatrixManager context)
    {
        super(context);
        legTable.setDefaultRenderer(Object.class, context.getCellRenderer());
        legTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Zero header sizes keep the column headers from taking any space.
        legTable.getTableHeader().setMaximumSize(new Dimension(0, 0));
        legTable.getTableHeader().setPreferredSize(new Dimension(0, 0));
        legTable.getTableHeader().setMinimumSize(new Dimension(0, 0));
        // Selection and focus are turned off. Any highlighting comes from the shared cell renderer
        // and the context's selected row and column.
        legTable.setRowSelectionAllowed(false);
        legTable.setColumnSelectionAllowed(false);
        legTable.setCellSelectionEnabled(false);
        legTable.setFocusable(false);

        addCellListeners(legTable);

        rightTable = new JTable();
        rightTable.setDefaultRenderer(Object.class, context.getCellRenderer());
        rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        rightTable.getTableHeader().setMaximumSize(new Dimension(0, 0));
        rightTable.getTableHeader().setPreferredSize(new Dimension(0, 0));
        rightTable.getTableHeader().setMinimumSize(new Dimension(0, 0));
        rightTable.setRowSelectionAllowed(false);
        rightTable.setColumnSelectionAllowed(false);
        rightTable.setCellSelectionEnabled(false);
        rightTable.setFocusable(false);

        addCellListeners(rightTable);

        tablesPanel = new JPanel();
        // The grid colour behind the tables makes any gap between them look like a grid line.
        tablesPanel.setBackground(legTable.getGridColor());
        tablesPanel.setLayout(new BoxLayout(tablesPanel, BoxLayout.X_AXIS));
        tablesPanel.add(legTable);
        tablesPanel.add(rightTable);

        contentPanel = new JPanel();
        contentPanel.setBackground(legTable.getGridColor());
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(tablesPanel);
        // The spacer starts 40 pixels high and is resized by componentResized.
        spacer = (JComponent) Box.createVerticalStrut(40);
        contentPanel.add(spacer);
        contentPanel.add(Box.createVerticalGlue());

        setViewportView(contentPanel);
        // Both scrollbars are hidden, because vertical scrolling is driven through
        // attachScrollSync.
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setBorder(null);

        addComponentListener(this);

        addCellListeners(this);
    }


    public void detachListeners()
    {
        removeComponentListener(this);
        removeCellListeners(legTable);
        removeCellListeners(rightTable);
        removeCellListeners(this);
    }
    public void refreshFromContext()
    {
        try
        {

        // Two-line view uses the formula model with double-height rows and a double column width.
        // Otherwise the summary model uses single-height rows and one column width.
        if (model.getSettings().isShowBidAskTradeSize())
        { //two line view
            legTable.setModel(emptyModel);
            legTable.setModel(model.getMatrixView().getFormulaModel());
            legTable.setRowHeight(model.getDefaultRowHeight() * 2);
            RulerHelper.setFixedWidth(legTable, model.getDefaultColumnWidth() * 2);
        } else
        {
            legTable.setModel(emptyModel);
            legTable.setModel(model.getMatrixView().getSummaryModel());
            legTable.setRowHeight(model.getDefaultRowHeight());
            RulerHelper.setFixedWidth(legTable, model.getDefaultColumnWidth());
        }

        // The fixed size always uses two columns and double-height rows. For example, a row height
        // of 20 and 10 rows give a height of 400.
        RulerHelper.setFixedSize(legTable,
            model.getDefaultColumnWidth() * 2,
            model.getDefaultRowHeight() * 2 * model.getMatrixViewModel().getRowCount());

        rightTable.setModel(emptyModel);
        rightTable.setModel(model.getMatrixView().getOptionModel());
        rightTable.setRowHeight(model.getDefaultRowHeight() * 2);
        RulerHelper.setFixedWidth(rightTable, model.getRowHeaderWidth());
        RulerHelper.setFixedSize(rightTable, model.getRowHeaderWidth(), model.getDefaultRowHeight() * 2 * model.getMatrixViewModel().getRowCount());

        RulerHelper.setFixedSize(tablesPanel,
            model.getDefaultColumnWidth() * 2 + model.getRowHeaderWidth(),
            model.getDefaultRowHeight() * 2 * model.getMatrixViewModel().getRowCount());

        // The event argument is not read, so null is passed just to recompute the spacer.
        componentResized(null); // resize spacer component

        this.validate();
        
        } catch (Throwable ex)
        {
            
            ErrorReporter.report(ex, getClass(), "SM - vertical ruler - update from context");
        }

    }

    /**
     * The listener copies the other bar's value into this pane's bar, then writes back the value
     * this bar accepted, so the other pane cannot scroll past what the ruler can show.
     */
    public void attachScrollSync(JScrollPane scrollPane)
    {
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new ScrollSyncListener(this));
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {}

    @Override
    public void componentMoved(ComponentEvent e)
    {}

    @Override
    public void componentResized(ComponentEvent e)
    {
        // The spacer spans the full ruler width and the visible height minus two rows. For
        // example, 300 visible with rows of 20 gives 260.
        int width = model.getDefaultColumnWidth() * 2 + model.getRowHeaderWidth();
        int height = ( getVisibleRect().height - ( model.getDefaultRowHeight() * 2 ) );
        RulerHelper.setFixedSize( spacer, width, height );
    }

    @Override
    public void componentShown(ComponentEvent e)
    {}
}
