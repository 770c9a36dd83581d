package CVS.chart.ui2;

import CVS.ComponentsV2.dnd.ContractTable;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.FeatureGate;
import CVS.collections.IntList;
import CVS.mimevo.SpreadMatrixManager;
import trade.blotter.hover.HoverScrollPane;
import CVS.contentpanes.spreadmatrix.ui.RulerHelper;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Scroll pane over the contract table. Scrolling to a new cell window sets dirty, and
 * BufferRefresh refreshes the view once a timer tick passes with no further change.
 */
public class MatrixView extends HoverScrollPane implements AdjustmentListener {

    private BaseTableModel emptyModel;

    private ContractTable matrixTable;

    private JPanel tableWrapper;

    private JPanel outerPanel;
    SpreadMatrixManager host;
    /**
     * Create a new matrix view. 
     * @param host the spread matrix this view belongs to.
     */
    public MatrixView(SpreadMatrixManager host) {
        super(host);

        // remember our host
        this.host = host;

        this.emptyModel = new BaseTableModel();
        // Starts empty until refresh attaches a real model.
        this.matrixTable = new ContractTable(this.emptyModel);
        this.matrixTable.setDefaultRenderer(Object.class, host.getCellRenderer());
        this.matrixTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.matrixTable.getTableHeader().setMaximumSize(new Dimension(0, 0));
        this.matrixTable.getTableHeader().setPreferredSize(new Dimension(0, 0));
        this.matrixTable.getTableHeader().setMinimumSize(new Dimension(0, 0));
        this.matrixTable.setRowSelectionAllowed(false);
        this.matrixTable.setColumnSelectionAllowed(false);
        // Row and column selection are off and cell selection is on, so selections are cell
        // rectangles.
        this.matrixTable.setCellSelectionEnabled(true);
        this.matrixTable.setFocusable(true);
        
        // Ctrl+C goes through CopyAction to host.copySelection.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        this.matrixTable.registerKeyboardAction(new CopyAction(this), "Copy", copy, JTable.WHEN_FOCUSED);
        
        // register for ticks events
        this.addCellListeners(this.matrixTable);

        // put the table into a panel so that we don't get stretched
        this.tableWrapper = new JPanel();
        // Grid-coloured background so uncovered wrapper area matches the grid lines.
        this.tableWrapper.setBackground(this.matrixTable.getGridColor());
        this.tableWrapper.setLayout(new BoxLayout(this.tableWrapper, BoxLayout.X_AXIS));
        // at the view's left edge, under the horizontal ruler: the visible cells are counted from there
        this.tableWrapper.setAlignmentX(LEFT_ALIGNMENT);
        this.tableWrapper.add(this.matrixTable);

        // then wrap the panel in another so that we don't get stretched the other way
        this.outerPanel = new JPanel();
        this.outerPanel.setBackground(this.matrixTable.getGridColor());
        this.outerPanel.setLayout(new BoxLayout(this.outerPanel, BoxLayout.Y_AXIS));
        this.outerPanel.add(this.tableWrapper);

        // start buffering
        TimerRegistry.getInstance().getGroup("Spread Matrix Buffering").attachRepeating(bufferTimer, 100L, 500L);

        // done
        this.setViewportView(this.outerPanel);
        this.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        this.setBorder(null);

        // register for scrollbar adjustments
        getVerticalScrollBar().addAdjustmentListener(this);
        getHorizontalScrollBar().addAdjustmentListener(this);

        // register for ticks
        addCellListeners(this);
    }


    /**
     * detach all listeners
     */
    public void detachListeners() {

        // stop the buffering timer
        this.bufferTimer.cancel();
        // Removes the listeners added in the constructor. The timer was cancelled just before.
        getVerticalScrollBar().removeAdjustmentListener(this);
        getHorizontalScrollBar().removeAdjustmentListener(this);

        // detach all listeners
        removeCellListeners(this.matrixTable);
        removeCellListeners(this);
    }



    /**
     * Refresh this table
     */
    public void refresh() {
        try {
            // attach the model to this table
            this.matrixTable.setModel(this.emptyModel);
            if(host.getSettings().isShowLastFieldOnly()) {
                this.matrixTable.setModel(host.getMatrixView().getContractModel());
                this.matrixTable.setRowHeight(host.getDefaultRowHeight() * 2);
                RulerHelper.setColumnWidth(this.matrixTable,host.getDefaultColumnWidth() * 2);
            } else {
                this.matrixTable.setModel(host.getMatrixView().getCursorModel());
                this.matrixTable.setRowHeight(host.getDefaultRowHeight());
                RulerHelper.setColumnWidth(this.matrixTable,host.getDefaultColumnWidth());
            }
            // calculate the size of things
            int width = host.getDefaultColumnWidth() * 2 * host.getMatrixViewModel().getColumnCount();
            // Sized in doubled units in both modes, e.g. 40 px columns * 2 * 10 = 800 px, and 20
            // px rows * 2 * 30 = 1200 px.
            int height = host.getDefaultRowHeight() * 2 * host.getMatrixViewModel().getRowCount();

            // set the size - the model should pick up any changes to this
            RulerHelper.setTableSize(this.matrixTable, width, height);

            // and move the table into visibility
            adjustmentValueChanged(null);

        } catch(Throwable t) {
                // catch everything, there is so much information in this,
            // that any small error kills the lot - make sure we get 
            // any errors reported
            ErrorReporter.report(t, getClass(), "SM - matrix - update from context");
        }
    }


    // when the visible range of cells changes, flag the view as dirty
    // so the buffering timer refreshes it

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // work out what we have visible then composite to simplify the calculation logic
        Rectangle r = getViewport().getViewRect();

        // Whole doubled cells only, e.g. r.x = 250 with 40 px columns gives 250 / 80 = column 3.
        // Partial cells are dropped.
        int firstColumn = r.x / (host.getDefaultColumnWidth() * 2);
        int numColumns = r.width / (host.getDefaultColumnWidth() * 2);
        int firstRow = r.y / (host.getDefaultRowHeight() * 2);
        int numRows = r.height / (host.getDefaultRowHeight() * 2);

        // only do this if the column or rows count has changed
        if( (firstColumn != this.firstColumn) || (numColumns != this.columnCount) ||
            (firstRow != this.firstRow) || (numRows != this.rowCount) ) {

            // remember what we've got
            this.firstColumn = firstColumn;
            // Recorded only on change, so scrolling within one cell never sets dirty.
            this.columnCount = numColumns;
            this.firstRow = firstRow;
            this.rowCount = numRows;
			// dirty is shared with BufferRefresh, which reads and clears it under the same lock.
			synchronized (lock) {
				// register the updates for refresh
				this.dirty = true;
			}
        }

    }
	public IntList getVisibleIndices() {
		// work out what we have visible then composite to simplify the calculation logic
        Rectangle r = getViewport().getViewRect();

        int firstColumn = r.x / (host.getDefaultColumnWidth() * 2);
        int numColumns = r.width / (host.getDefaultColumnWidth() * 2);
        int firstRow = r.y / (host.getDefaultRowHeight() * 2);
        int numRows = r.height / (host.getDefaultRowHeight() * 2);
        var grid = host.getMatrixView().getView();
        // buffer this region
        IntList list = new IntList();
        // Two cells of margin on every side, e.g. first row 5 with 10 rows spans rows 3 to 16.
        // Null cells are skipped.
        for(int row = firstRow - 2; row < firstRow + numRows + 2; row++) {
            for(int column = firstColumn - 2; column < firstColumn + numColumns + 2; column++) {
			if(grid.getCell(row, column, true)!=null)
                list.add(grid.getCell(row, column, true).getRowCount());
            }
        }
		return list;
	}

    
    // instance stuff
    private int firstColumn = -1;
    private int columnCount = -1;
    private int firstRow = -1;
    private int rowCount = -1;
    /**
     * Starts true so the first timer tick schedules a refresh.
     */
    boolean dirty = true;
	Object lock = new Object();
	/**
	 * idleTicks and awaitingRefresh are read and written only by BufferRefresh under lock.
	 */
	int idleTicks = 0;

	boolean awaitingRefresh = false;

    /**
     * Field initializers run before the constructor body, so this is set when the constructor
     * attaches it to the timer group.
     */
    private ScheduledTask bufferTimer = new BufferRefresh(MatrixView.this);


    /**
     * Switch the selection mode of the matrix table and update the hint.
     */
    public void cycleSelectionMode() {
    	if (this.matrixTable == null) return;
    	this.matrixTable.buildSortMenu();
    	updateSelectionHint();
    }
    
    public boolean isSelectionEnabled(){
    	return this.matrixTable.isDragActive();
    }

	void updateSelectionHint() {
		// Hint keys depend on the drag state and, in drag mode, on whether an account is active.
		if (this.matrixTable.isDragActive()) {
    		if (FeatureGate.hasActiveAccount())
    		this.host.getParentWindow().getActionModel().setActionIcons("Selection mode", "One click trading mode", "One click trading mode large");
    		else
    		this.host.getParentWindow().getActionModel().setActionIcons("Selection mode", "Deselect mode", "Deselect mode large");
    	}
		else this.host.getParentWindow().getActionModel().setActionIcons("Selection mode", "Copy Paste mode", "Copy Paste mode large");
	}
    
	public ContractTable getMatrixTable(){
		return this.matrixTable;
	}
}
