package CVS.chart.ui2;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.mimevo.SpreadMatrixManager;
import trade.blotter.hover.HoverScrollPane;
import CVS.contentpanes.spreadmatrix.ui.RulerHelper;
import CVS.util.ErrorReporter;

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
 * The ruler above the matrix stacks the primary table over the secondary one, followed by a spacer
 * and glue. It has no scroll bars of its own and follows a linked scroll bar.
 */
public class HorizontalRuler extends HoverScrollPane implements ComponentListener {

    private BaseTableModel emptyModel;
    private JTable primaryTable;
    private JTable secondaryTable;
    private JPanel tablesPanel;
    private JPanel rulerPanel;
    private JComponent spacer;

    /**
     * Create a new ruler - this contains the row and column headers along
     * the top of the matrix.
     * @param manager the spread matrix this ruler belongs to
     */
    public HorizontalRuler(SpreadMatrixManager manager) {

        super(manager);

        // these are columns and rows
        emptyModel = new BaseTableModel();
        this.primaryTable = new JTable();
        this.primaryTable.setRowSelectionAllowed(false);
        this.primaryTable.setColumnSelectionAllowed(false);
        this.primaryTable.setCellSelectionEnabled(false);
        this.primaryTable.setDefaultRenderer(Object.class, manager.getCellRenderer());
        this.primaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // A zero-size header leaves only the cell rows visible.
        this.primaryTable.getTableHeader().setMaximumSize(new Dimension(0, 0));
        this.primaryTable.getTableHeader().setPreferredSize(new Dimension(0, 0));
        this.primaryTable.getTableHeader().setMinimumSize(new Dimension(0, 0));
        this.primaryTable.setFocusable(false);
        addCellListeners(this.primaryTable);

        // these are rows in the compact view
        this.secondaryTable = new JTable();
        this.secondaryTable.setRowSelectionAllowed(false);
        this.secondaryTable.setColumnSelectionAllowed(false);
        this.secondaryTable.setCellSelectionEnabled(false);
        this.secondaryTable.setDefaultRenderer(Object.class, manager.getCellRenderer());
        this.secondaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.secondaryTable.getTableHeader().setMaximumSize(new Dimension(0, 0));
        this.secondaryTable.getTableHeader().setPreferredSize(new Dimension(0, 0));
        this.secondaryTable.getTableHeader().setMinimumSize(new Dimension(0, 0));
        this.secondaryTable.setFocusable(false);
        addCellListeners(this.secondaryTable);

        // this panel holds the above two tables
        this.tablesPanel = new JPanel();
        // The panel takes the grid colour, so gaps between the tables look like grid lines.
        this.tablesPanel.setBackground(this.primaryTable.getGridColor());
        this.tablesPanel.setLayout(new BoxLayout(this.tablesPanel, BoxLayout.Y_AXIS));
        this.tablesPanel.add(this.primaryTable);
        this.tablesPanel.add(this.secondaryTable);

        // rulerPanel holds the tables and any padding
        this.rulerPanel = new JPanel();
        this.rulerPanel.setBackground(this.primaryTable.getGridColor());
        this.rulerPanel.setLayout(new BoxLayout(this.rulerPanel, BoxLayout.X_AXIS));
        this.rulerPanel.add(this.tablesPanel);
        
        // include padding resized along with the visible width
        this.spacer = (JComponent)Box.createHorizontalStrut(40);
        this.rulerPanel.add(this.spacer);
        
        // include any additional padding to ensure background is always colored
        this.rulerPanel.add(Box.createHorizontalGlue());

        // done
        this.setViewportView(this.rulerPanel);
        // Scroll position is driven only through linkScrollBar.
        this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
        this.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        this.setBorder(null);
        this.addComponentListener(this);

        // register for ticks events
        addCellListeners(this);
    }

    /**
     * Detach all listeners.
     */
    public void detachListeners() {
        // Undoes every registration made in the constructor.
        this.removeComponentListener(this);
        removeCellListeners(this.secondaryTable);
        removeCellListeners(this.primaryTable);
        removeCellListeners(this);
    }
   
    /**
     * Refresh the contents of this row
     */
    public void refresh() {
        try {
            // attach this data - this is the column headings
            // we pickup the source of this data from the
            // option matrix component
            this.primaryTable.setModel(this.emptyModel);
            if(model.getSettings().isShowLastFieldOnly()) {
                this.primaryTable.setModel(model.getMatrixView().getTableModel());
                // Compact mode doubles both row height and column width.
                this.primaryTable.setRowHeight(model.getDefaultRowHeight() * 2);
                RulerHelper.setColumnWidth(this.primaryTable, model.getDefaultColumnWidth() * 2);
            } else {
                this.primaryTable.setModel(model.getMatrixView().getMainModel());
                this.primaryTable.setRowHeight(model.getDefaultRowHeight());
                RulerHelper.setColumnWidth(this.primaryTable, model.getDefaultColumnWidth());
            }
            // keep the height even for the entire primaryTable and secondaryTable. 
            RulerHelper.setTableSize(this.primaryTable, model.getDefaultColumnWidth() * 2 * model.getMatrixViewModel().getColumnCount(), model.getDefaultRowHeight()*2);

            this.secondaryTable.setModel(this.emptyModel);
            this.secondaryTable.setModel(model.getMatrixView().getFeatureModel());                
            this.secondaryTable.setRowHeight(model.getDefaultRowHeight() * 2);
            RulerHelper.setColumnWidth(this.secondaryTable, model.getDefaultColumnWidth() * 2);
            RulerHelper.setTableSize(this.secondaryTable, model.getDefaultColumnWidth() * 2 * model.getMatrixViewModel().getColumnCount(), model.getDefaultRowHeight()*2);
            // Four default rows high, two per table, e.g. 20 px rows give 80 px.
            RulerHelper.setTableSize(this.tablesPanel, model.getDefaultColumnWidth() * 2 * model.getMatrixViewModel().getColumnCount(), model.getDefaultRowHeight()*4);
            // The event is never read, so null is passed to refit the spacer to the new widths.
            componentResized(null);
            this.validate();
        } catch (Throwable t) {
                // catch everything, there is so much information in this,
            // that any small error kills the lot - make sure we get 
            // any errors reported
            ErrorReporter.report(t, getClass(), "SM - horizontal ruler - update from context");
        }
    }

    public void applySize(final java.awt.Dimension d) {

        this.primaryTable.setModel(model.getMatrixView().getMainModel());
        // A zero height leaves all sizes unchanged, though the primary model is still set. d must
        // not be null.
        if(d.height != 0) {
            // set the row heights
            this.primaryTable.setRowHeight(d.height / 4);
            RulerHelper.setColumnWidth(this.primaryTable, d.width / 6);
            RulerHelper.setTableSize(this.primaryTable, d.width, d.height/2);
            this.secondaryTable.setModel(model.getMatrixView().getFeatureModel());
            this.secondaryTable.setRowHeight(d.height / 2);
            RulerHelper.setColumnWidth(this.secondaryTable, d.width / 3);
            RulerHelper.setTableSize(this.secondaryTable, d.width, d.height/2);
            RulerHelper.setTableSize(this.tablesPanel, d.width, d.height);
        }

    }

    
    public void linkScrollBar(JScrollPane sp) {
        // Each call adds another listener, so link a scroll pane only once.
        RulerScrollSync sync = new RulerScrollSync(HorizontalRuler.this);
        sp.getHorizontalScrollBar().addAdjustmentListener(sync);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
       // does nothing
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // does nothing
    }

    @Override
    public void componentMoved(ComponentEvent e) {
       // does nothing
    }

    @Override
    public void componentResized(ComponentEvent e) {
        
        // basically keeps the space the same size
        int height = model.getDefaultRowHeight() * 4;
        // Visible width less two default column widths, e.g. 500 - 2*40 = 420. It goes negative
        // when the ruler is narrower.
        int width = (this.getVisibleRect().width - (model.getDefaultColumnWidth() * 2));
        RulerHelper.setTableSize(this.spacer, width, height);
    }
    
    
}
