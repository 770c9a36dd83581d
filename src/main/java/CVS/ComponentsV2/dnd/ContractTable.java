package CVS.ComponentsV2.dnd;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * This version of the JTable is designed to support drag and drop of contracts.
 * Single contracts or lists of contract names can be dropped into cells, and
 * the text of a cell or the selected contracts can be dragged out.
 */
public class ContractTable extends SortableTable {

	/**
	 * Gets called when entering drag zone. Does nothing by default.
	 * 
	 * @param dtde
	 *            the drag event
	 */
	public synchronized void handleDragEnter(DropTargetDragEvent dtde) {

		// do nothing

	}

	/**
	 * Drag exit. Erase target indication.
	 * 
	 * @param dte
	 *            the drag event
	 */
	public synchronized void handleDragExit(DropTargetEvent dte) {
		// The old row is kept so that the row showing the indicator is repainted after the reset.
		int olddropRow = dropRow;
		// -1 in both fields means no cell is marked as drop target.
		dropColumn = -1;
		dropRow = -1;
		((ExtendedTableModel) getModel()).fireTableRowsUpdated(olddropRow,
				olddropRow);
	}

	/**
	 * Drag over. Draw an indication of the target location.
	 * 
	 * @param dtde
	 *            the DropTargetDragEvent
	 */
	public synchronized void handleDragOver(DropTargetDragEvent dtde) {
		int droprow = rowAtPoint(dtde.getLocation());
		int dropcol = columnAtPoint(dtde.getLocation());
		// Repaints only when the cell changes: first the old row to erase the mark, then the new
		// row to draw it.
		if (dropColumn != dropcol || dropRow != droprow) {
			((ExtendedTableModel) getModel()).fireTableRowsUpdated(dropRow,
					dropRow);
			dropColumn = dropcol;
			dropRow = droprow;
			((ExtendedTableModel) getModel()).fireTableRowsUpdated(droprow,
					droprow);
		}
	}

	/**
	 * Drop. Perform the action. Drop into the cell under the pointer: a list
	 * of contracts is inserted row by row in a worker thread, a single
	 * contract through <code>insertValue</code>.
	 * 
	 * @param dtde
	 *            DropTargetDropEvent
	 */
	public synchronized void handleDrop(DropTargetDropEvent dtde) {
		// The indicator is cleared first, so it disappears whatever the drop outcome.
		int olddropRow = dropRow;
		dropColumn = -1;
		dropRow = -1;
		((ExtendedTableModel) getModel()).fireTableRowsUpdated(olddropRow,
				olddropRow);
		// check if we accept the kind of data we're being dropped
		DataFlavor contractsFlavor = ContractsTransferable.contractsFlavor;
		// The multi-contract flavor is checked before the single contract flavor.
		if (dtde.getTransferable().isDataFlavorSupported(contractsFlavor)) {
			Object contracts = null;
			try {
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				contracts = dtde.getTransferable().getTransferData(
						contractsFlavor);
				if (contracts == null) throw new NullPointerException();
			} catch (Throwable t) {
				t.printStackTrace();
				dtde.dropComplete(false);
				return;
			}
			// The rows are inserted on a worker thread, which also calls dropComplete. This method
			// returns before the insertion ends.
			DropContractsTask tempVar = new DropContractsTask(this,
					"ComponentsV2 - drag and drop multiple contracts", dtde,
					contracts);
			tempVar.start();
		} else {
			DataFlavor contractFlavor = ContractTransferable.contractFlavor;
			if (dtde.getTransferable().isDataFlavorSupported(contractFlavor)) {
				try {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					ComponentStream cc = (ComponentStream) dtde
							.getTransferable().getTransferData(contractFlavor);
					Point loc = dtde.getLocation();
					int drow = rowAtPoint(loc);
					int dcol = columnAtPoint(loc);
					// The single contract goes only into the cell under the pointer.
					insertValue(cc, drow, dcol);
					dtde.dropComplete(true);
				} catch (Exception e) {
					ErrorReporter.report(e, this.getClass(), "Drop into CVSDropTable failed");
					dtde.dropComplete(false);
				}
			} else {
				// A drop offering neither contract flavor is rejected.
				dtde.rejectDrop();
			}
		}
	}

	/**
	 * Insert the value.
	 * 
	 * @param o
	 *            object to be inserted. Default implementation uses
	 *            <code>toString()</code>.
	 * @param row
	 *            row location
	 * @param col
	 *            column location
	 */
	public void insertValue(Object o, int row, int col) {
		// By default the cell gets the text form. Subclasses override this to store other values.
		String s = o.toString();
		setValueAt(s, row, col);
	}

	/**
	 * Process a drop action change.
	 * 
	 * @param dtde
	 *            the DropTargetDragEvent
	 */
	public synchronized void handleDropActionChanged(DropTargetDragEvent dtde) {
		// null
	}

	/**
	 * This delegates the TableCellRenderer calls to the actual renderer.
	 * <p>
	 */
	protected RendererDelegate renderer = new RendererDelegate(this);

	/**
	 * Initialize the table. Enable sort to false...
	 * 
	 */
	public ContractTable(ExtendedTableModel model) {
		super(model);
		// don't want to sort contracts...!
		this.setSortEnabled(false);
		initialized = true;
		// Taken after the superclass constructor, so it is the handler the table was set up with.
		// Row or column selection brings it back.
		defaultHandler = getTransferHandler();
		dragListener = new ContractDragListener(this);
		addMouseListener(dragListener);
		addMouseMotionListener(dragListener);
		addMouseListener(new PressPositionTracker(this));
		keyListener = new ContractTableKeyListener(this);
		addKeyListener(keyListener);
		setDragEnabled(true);
		// Replaces the table's drop target, so every drag and drop event goes to the handle
		// methods of this table.
		dropTarget = new TableDropTarget(this);
		setDropTarget(dropTarget);
	}

	/**
	 * Set column selection state...if true, it sets the drag source to default,
	 * if false, to the cell exporter. In multi-select mode the contracts
	 * handler is used.
	 * 
	 * @param cs
	 *            column selection state
	 */
	public void setColumnSelectionAllowed(boolean cs) {
		super.setColumnSelectionAllowed(cs);
		if (cs)
			setTransferHandler(defaultHandler);
		else
			setTransferHandler(exportHandler);
		// Multi-select overrides the choice above, and a new handler is created on every call.
		if (multiSelectEnabled)
			setTransferHandler(new ContractTransferHandler(this));
	}

	/**
	 * Set row selection state. If it's false, the cell exporter is used,
	 * otherwise, default handling. In multi-select mode the contracts handler
	 * is used.
	 * 
	 * @param rs
	 *            row selection state
	 */
	public void setRowSelectionAllowed(boolean rs) {
		super.setRowSelectionAllowed(rs);
		if (rs)
			setTransferHandler(defaultHandler);
		else
			setTransferHandler(exportHandler);
		if (multiSelectEnabled)
			setTransferHandler(new ContractTransferHandler(this));
	}

	/**
	 * Creates a transferable holding the text of the cell under the last mouse
	 * press. The arguments are not used.
	 * 
	 * @param row
	 *            the row
	 * @param col
	 *            the column
	 * @return the StringTransferable
	 */
	public Transferable createContractTransferable(int row, int col) {
		// Reads the last press position, not the arguments.
		Object o = getValueAt(pressRow, pressColumn);
		// An empty cell exports an empty string.
		String s = (o == null ? "" : o.toString());
		return new StringTransferable(s);
	}

	/**
	 * Is the cell mouseable? Default returns <code>true</code> unless drag
	 * mode is active.
	 * 
	 * @param row
	 *            the row
	 * @param col
	 *            the column
	 * @param me
	 *            the mouse event
	 * @return <code>true</code> if the cell can be used for dragging.
	 */
	public boolean isCellDraggable(int row, int col, MouseEvent me) {
		// While drag mode is on, no cell may start a drag.
		return !dragActive;
	}

	/**
	 * Get a renderer for the cell. Uses the inherited renderer.
	 * 
	 * @return the cell renderer
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		return super.getCellRenderer(row, column);
	}

	/*
	 * Selection state saved while drag mode or multi-select mode is active.
	 */
	private ListSelectionModel savedSelectionModel = null;

	private boolean savedCellSelection = false;

	private boolean savedColumnSelection = false;

	private boolean savedRowSelection = false;

	private TransferHandler savedTransferHandler = null;

	private boolean savedDragEnabled = false;

	boolean dragActive = false;

	boolean multiSelectEnabled = false;

	boolean initialized = false;

	/**
	 * Toggles drag mode.
	 * 
	 */
	public void buildSortMenu() {
		// Toggles drag mode.
		if (dragActive)
			disableDragMode();
		else
			enableDragMode();
	}

	/**
	 * Is the drag mode active?
	 * 
	 * @return <code>true</code> if in drag mode.
	 */
	public boolean isDragActive() {
		return dragActive;
	}

	/**
	 * Set the drag mode active.
	 * 
	 * @param dragActive
	 *            the new drag mode state
	 */
	public void setDragActive(boolean dragActive) {
		this.dragActive = dragActive;
	}

	/**
	 * Is the multiselect mode active?
	 * 
	 * @return <code>true</code> if selection enabled.
	 */
	public boolean isMultiSelectEnabled() {
		return multiSelectEnabled;
	}

	void enableMultiSelect() {
		if (multiSelectEnabled)
			return;
		multiSelectEnabled = true;
		savedSelectionModel = getSelectionModel();
		savedCellSelection = getCellSelectionEnabled();
		savedColumnSelection = getColumnSelectionAllowed();
		savedRowSelection = getRowSelectionAllowed();
		savedTransferHandler = getTransferHandler();
		savedDragEnabled = getDragEnabled();
		setCellSelectionEnabled(true);
		setDragEnabled(true);
		ListSelectionModel lsm = (ListSelectionModel) new RangeSelectionModel();
		ListSelectionListener[] listeners = ((DefaultListSelectionModel) savedSelectionModel)
				.getListSelectionListeners();
		for (int i = 0; i < listeners.length; i++)
			lsm.addListSelectionListener(listeners[i]);
		listeners = ((DefaultListSelectionModel) lsm)
				.getListSelectionListeners();
		for (int i = 0; i < listeners.length; i++)
			savedSelectionModel.removeListSelectionListener(listeners[i]);
		this.setSelectionModel(lsm);
	}

	/**
	 * Restore the saved selection state and leave multi-select mode.
	 * 
	 */
	public void restoreSelection() {
		// Cleared first so the row and column flags are reset before the saved cell state is
		// applied.
		setCellSelectionEnabled(false);
		setCellSelectionEnabled(savedCellSelection);
		setColumnSelectionAllowed(savedColumnSelection);
		DefaultListSelectionModel lsm = (DefaultListSelectionModel) getSelectionModel();
		ListSelectionListener[] listeners = lsm.getListSelectionListeners();
		// Listeners move back to the saved model before that model is reinstalled.
		for (int i = 0; i < listeners.length; i++)
			savedSelectionModel.addListSelectionListener(listeners[i]);
		listeners = ((DefaultListSelectionModel) savedSelectionModel)
				.getListSelectionListeners();
		for (int i = 0; i < listeners.length; i++)
			lsm.removeListSelectionListener(listeners[i]);

		lsm = null;
		setSelectionModel(savedSelectionModel);
		setRowSelectionAllowed(savedRowSelection);
		setDragEnabled(savedDragEnabled);
		// Must come after setRowSelectionAllowed, which swaps transfer handlers itself, so the
		// saved handler is the one that stays.
		setTransferHandler(savedTransferHandler);
		multiSelectEnabled = false;
	}

	/**
	 * Enable drag mode.
	 * 
	 */
	public void enableDragMode() {
		// Calling it twice would overwrite the saved state with the drag mode state.
		if (dragActive)
			return;
		dragActive = true;
		savedSelectionModel = getSelectionModel();
		savedCellSelection = getCellSelectionEnabled();
		savedColumnSelection = getColumnSelectionAllowed();
		savedRowSelection = getRowSelectionAllowed();
		savedTransferHandler = getTransferHandler();
		setCellSelectionEnabled(true);
		ListSelectionModel lsm = (ListSelectionModel) new RangeSelectionModel();
		// The current selection model must be a DefaultListSelectionModel, or this cast throws.
		ListSelectionListener[] listeners = ((DefaultListSelectionModel) savedSelectionModel)
				.getListSelectionListeners();
		for (int i = 0; i < listeners.length; i++)
			lsm.addListSelectionListener(listeners[i]);
		listeners = ((DefaultListSelectionModel) lsm)
				.getListSelectionListeners();
		for (int i = 0; i < listeners.length; i++)
			savedSelectionModel.removeListSelectionListener(listeners[i]);
		this.setSelectionModel(lsm);

		// Without a transfer handler, canStartDrag refuses every drag while drag mode is on.
		this.setTransferHandler(null);
	}

	/**
	 * Disable drag mode.
	 * 
	 */
	public void disableDragMode() {
		if (dragActive) {
			setCellSelectionEnabled(savedCellSelection);
			setColumnSelectionAllowed(savedColumnSelection);
			// Relies on the RangeSelectionModel installed by enableDragMode still being in place.
			RangeSelectionModel lsm = (RangeSelectionModel) getSelectionModel();
			ListSelectionListener[] listeners = lsm
					.getListSelectionListeners();
			for (int i = 0; i < listeners.length; i++)
				savedSelectionModel.addListSelectionListener(listeners[i]);
			listeners = ((DefaultListSelectionModel) savedSelectionModel)
					.getListSelectionListeners();
			for (int i = 0; i < listeners.length; i++)
				lsm.removeListSelectionListener(listeners[i]);
			lsm = null;
			setSelectionModel(savedSelectionModel);
			setRowSelectionAllowed(savedRowSelection);
			// Set last, after the selection setters have swapped handlers, so the saved handler
			// wins.
			setTransferHandler(savedTransferHandler);
			dragActive = false;
		}
	}

	/**
	 * Gets the <code>ObjectList</code> of selected contracts.
	 * 
	 * @return the selection.
	 */
	protected ObjectList getSelectedContracts() {
		ObjectList selectedContracts = new ObjectList();
		for (int i = 0; i < getSelectedRows().length; i++) {
			// Column 0 must hold Contract objects. The list holds names, not contracts, and a null
			// name becomes "Empty".
			String cname = ((Contract) getValueAt(getSelectedRows()[i], 0)).getName();
			if (cname != null)
				selectedContracts.add(cname);
			else
				selectedContracts.add("Empty");
		}
		return selectedContracts;
	}

	/**
	 * The drop target handler.
	 */
	private TableDropTarget dropTarget;

	/**
	 * the row of the last mouse press
	 */
	int pressRow = -1;

	/**
	 * the column of the last mouse press
	 */
	int pressColumn = -1;

	/**
	 * the column of a drop
	 */
	protected int dropColumn = -1;

	/**
	 * the row of a drop
	 */
	protected int dropRow = -1;

	/**
	 * The transfer handler the table had when it was created.
	 */
	private TransferHandler defaultHandler;

	/**
	 * The drag gesture listener
	 */
	private ContractDragListener dragListener;

	/**
	 * The key listener
	 */
	private ContractTableKeyListener keyListener;

	/**
	 * Was the drag start the contract column?
	 * 
	 * @param e
	 *            the mouse event
	 * @return <code>true</code> if so.
	 */
	public boolean isContractColumn(MouseEvent e) {
		int col = columnAtPoint(e.getPoint());
		// The contract column is recognized by its localized header text.
		if (getModel().getColumnName(col).equals(
				Messages.getMessage("TableHeaders", "id_contract")))
			return true;
		return false;
	}

	/**
	 * Exports the text of the pressed cell
	 * 
	 */
	private final TableExportHandler exportHandler = new TableExportHandler(this);

}
