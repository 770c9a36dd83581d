package CVS.orders.table.actions;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.SortModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.marketmaking.LookSettings;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.Strategy;
import CVS.strategy.ui.StrategyDelegate;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import app.filter.dialog.FilterTableHeader;
import CVS.G.f.b.b.exchange.FilterFactory;
import ui.table.header.ColumnHeaderTable;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * Holds the list of active strategies on the GUI
 * 
 */
public class StrategiesTable extends SortableTable implements RecordListener, FilterHeaderVersionListener {

	private ActionsController decorator;					// action decorator for the cells
	private MouseHandler mouseHandler;
	private LookSettings colorScheme;						// color scheme settings
	private Color headerForeground, lowBackground, mediumBackground, highBackground;
	private int hoverRow = -1;								// used for row selection
	private int dragRow = -1;								// used for drag and drop
	private FilterTableHeader header;

	/**
	 * Registers itself as listener of the delegate and of its own sort records, so sort changes
	 * reach the model through onRecord. The header is built only after super has set the model,
	 * since rebuildHeader reads it.
	 */
	public StrategiesTable(StrategyDelegate db, StrategyTableModel model) {
		super(model, model.getColumnModel());
		db.setListener(this); addListener(this);
		rebuildHeader();
		decorator = new ActionsController(db);
		// A failure here is reported but does not stop construction.
		try {// turn off column reordering
			getTableHeader().setReorderingAllowed(false);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - create the strategies table");
		}
		// One handler serves both mouse and motion events, so dispose must remove it from both
		// lists.
		addMouseListener(mouseHandler = new MouseHandler(this));
		addMouseMotionListener(mouseHandler);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	
	
	/**
	 * Releases the resources held by this table
	 */
	@Override
	public void dispose() {
		// A second call returns at once, so the decorator and header are released only once.
		if (isDisposed()) return;
		removeMouseListener(mouseHandler); removeMouseMotionListener(mouseHandler);
		decorator.release();
		header.clear();
		super.dispose();
	}
	

	/**
	 * Cells are read-only.
	 * Parameters :
	 * 		index of the row
	 * 		index of the column
	 * Returns
	 * 		always false
	 */
   @Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	

	@Override
	public Point getToolTipLocation(MouseEvent e)
	{
		Point p = e.getPoint();
		int row = rowAtPoint(p);			// find where the user has moved the mouse
		// Places the tooltip just below the hovered row, 10 px right of the cursor: row 2 with row
		// height 20 gives y = 60. Below the last row rowAtPoint gives -1, so y = 0.
		int y = (row + 1) * getRowHeight();
		int x = p.x + 10;
		return new Point( x, y);
	}



	/**
	 * Returns the renderer for the provided row and column, colored by priority and strategy state.
	 * @param row the row index
	 * @param column the column index
	 * @return The renderer of the cell.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer renderer = super.getCellRenderer(row, column);
		// Until applyColorScheme has run, the renderer is returned unchanged.
		if (colorScheme == null) return renderer;
		try {
			StrategyTableModel model = (StrategyTableModel)getModel();
			String symbol = model.getColumnId(column);
			Strategy strategy = model.getStrategy(row);
			if (renderer instanceof Component) {
				Color bg = null;
				Color fg = null;
				// A cell priority takes precedence over row and state colors, and all priorities
				// share headerForeground.
				Priority value = model.getCell(row, column);
				if (value == Priority.HIGH) {
					bg = highBackground;
					fg = headerForeground;
				} else if (value == Priority.MEDIUM) {
					bg = mediumBackground;
					fg = headerForeground;
				} else if (value == Priority.LOW) {
					bg = lowBackground;
					fg = headerForeground;
				}
				
				// set the back and fore ground colors based on the current value
				if (bg == null || fg == null) {
					// start with row color scheme
					if ((row % 2) == 0) {
						bg = colorScheme.getColor("ebg");
						fg = colorScheme.getColor("efg");
					} else {
						bg = colorScheme.getColor("obg");
						fg = colorScheme.getColor("ofg");
					}
					// override row color scheme based on the current state 
					if (strategy.getStatus() == EngineState.PAUSED) {
						bg = colorScheme.getColor("sbg");
						fg = colorScheme.getColor("sfg");
					} else if ((strategy.getStatus() == EngineState.SUSPENDED_NO_ACCOUNT) || (strategy.getStatus() == EngineState.SUSPENDED_NO_MARKET)) {
						bg = colorScheme.getColor("pbg");
						fg = colorScheme.getColor("pfg");
					} else if (strategy.getStatus() == EngineState.FAILED) {
						bg = colorScheme.getColor("fbg");
						fg = colorScheme.getColor("ffg");
					} else if (strategy.getStatus() == EngineState.COMPLETED) {
						bg = colorScheme.getColor("cbg");
						fg = colorScheme.getColor("cfg");
						
					}
				}	
				((Component)renderer).setBackground(bg);
				((Component)renderer).setForeground(fg);
			}
			// The listed text columns are left-aligned; all others are right-aligned.
			if (renderer instanceof JLabel) {	// adjust the text alignment within the cell
				int alignment = SwingConstants.RIGHT;
				if (symbol == "OP" || symbol == "AC" || symbol == "CT" || symbol == "ID" || symbol == "NM") {
					alignment = SwingConstants.LEFT;
				}
				((JLabel)renderer).setHorizontalAlignment(alignment);
			}
			// let the decorator wrap the renderer when an action is available for the cell
			if (decorator.isActionAvailable(symbol, strategy)) {
				// The wrapped renderer is returned in place of the original.
				renderer = decorator.decorateRenderer(renderer, symbol, strategy);
			}
		} catch (Throwable e) {
			// On failure the renderer obtained so far is still returned, so painting continues.
			ErrorReporter.report(e, getClass(), "MM - get renderer for table cell");
		}
		return renderer;
	}

	

	final void onMouseExited(MouseEvent e) {
       try {
           decorator.handleMouseExited(e);
       } catch (Throwable ex) {
           ErrorReporter.report(ex, getClass(), "MM - mouse exited from the table");
       }
	}

	final void onMouseMoved(MouseEvent e) {
		try {
			// The row is derived from y and the row height: y = 45 with height 20 gives row 2.
			int row = (int)(e.getY()/((double)getRowHeight()));
			int col = getColumnModel().getColumnIndexAtX(e.getX());
			if (col < 0 || row < 0) return;
			StrategyTableModel model = (StrategyTableModel)getModel();
			Strategy strategy = model.getStrategy(row);
			if (decorator.isInteractionEvent(e)) {
				Rectangle cellBounds = getCellRect(row, col, true);
				String symbol = model.getColumnId(col);
				// An event handled by a cell action is consumed, and the tooltip is left as it
				// was.
				if (decorator.handleMouseEvent(e, cellBounds, symbol, strategy)) {
					e.consume();
					return;
				}
			}
			// display tooltip
			String status = model.getStrategyName(strategy);
			showTooltip(status);
		} catch (Throwable ex) {
	       ErrorReporter.report(ex, getClass(), "MM - mouse moved over the table");
		}
	}
	
	final void onMouseClicked(MouseEvent e) {
		try {
			int row = (int)(e.getY()/((double)getRowHeight()));	// find where the user has moved the mouse
			int col = getColumnModel().getColumnIndexAtX(e.getX());
			if (col < 0 || row < 0) return;
			// Only interaction events inside a cell reach the decorator.
			if(!decorator.isInteractionEvent(e))
			    return;
			Rectangle cellBounds = getCellRect(row, col, true);
			StrategyTableModel model = (StrategyTableModel)getModel();
			Strategy strategy = model.getStrategy(row);
			String symbol = model.getColumnId(col);
			if (decorator.handleMouseEvent(e, cellBounds, symbol, strategy)) {
				e.consume();
			}
		} catch( Throwable ex) {
	       ErrorReporter.report( ex, getClass(), "MM - mouse clicked over the table");
		}
	}
	
	final void onMouseDragged( MouseEvent e) {
		// dragRow is set on press; -1 means the press was outside any row, so there is no drag.
		if (dragRow < 0) return;
		int newRow = rowAtPoint(e.getPoint());
		if (newRow == dragRow || newRow == -1) return;
		StrategyTableModel model = (StrategyTableModel)getModel();
		// from top to bottom : shift rows above the dragging row and insert the dragged strategy
		if (newRow > dragRow) {
			if (newRow < 0) newRow = model.getRowCount() - 1;
			// Moves one step at a time so dragRow keeps tracking the dragged strategy. From row 1
			// to 4: moveStrategy(1,2), (2,3), then (4,3), leaving dragRow at 4.
			while (dragRow < (newRow - 1)) {
				model.moveStrategy(dragRow, dragRow + 1);
				dragRow++;
			}
			if (dragRow < (model.getRowCount() - 1) && newRow != dragRow) {
				model.moveStrategy(newRow, dragRow);
				dragRow = newRow;
			}
		} else {
			// from bottom to top : shift rows below the dragging row and insert the dragged strategy
			if (newRow < 0) newRow = 0;
			// From row 5 to 2: moveStrategy(4,5), (3,4), then (2,3), leaving dragRow at 2.
			while (dragRow > (newRow + 1)) {
				model.moveStrategy(dragRow - 1, dragRow);
				dragRow--;
			}
			if (dragRow > 0 && newRow != dragRow) {
				model.moveStrategy(newRow, dragRow);
				dragRow = newRow;
			}
		}
	}
	
 	final void onMousePressed( MouseEvent e) {
		// Pressing below the last row gives -1, which disables dragging until the next press.
		dragRow = rowAtPoint(e.getPoint());		// get source row for dragging
	}

	// Invoked when a mouse button has been released.
	final void onMouseReleased(MouseEvent e) {
		int col = columnAtPoint(e.getPoint());
		int row = rowAtPoint(e.getPoint());
		// A second release on the same row clears the selection, except in column 0. Any other
		// release remembers the row, and a release below the rows resets it to -1.
		if (hoverRow > -1 && hoverRow == row && col != 0) {
			clearSelection();
		} else {
			hoverRow = row;		// issue selection on first click
		}
	}

	/**
	 * Updates the specified cell
	 * @param strategy the strategy of the row
	 * @param fieldCode the column key
	 */
	public void refreshCell(Strategy strategy, String fieldCode) {
		try {
			StrategyTableModel model = (StrategyTableModel)getModel();
			// An unknown strategy or field code is ignored. Otherwise only that one cell is
			// refreshed.
			int row = model.indexOfStrategy(strategy);
			if (row < 0) return;		
			int column = model.getColumnIndex(fieldCode);
			if (column < 0) return;
			model.fireTableCellUpdated(row, column);
		} catch (Throwable e) {
	       ErrorReporter.report(e, getClass(), "MM - repaint the cell identified by a strategy and field");
		}
	}

	// sets the tooltip text of the table
   public void showTooltip(String text) {
        setToolTipText(text);
    }

   // applies the look settings to the table
	public void applyColorScheme(LookSettings ls) {
		// Stored before the try, so getCellRenderer uses the scheme even if a later step fails.
		this.colorScheme = ls;
		try {
			setGridColor(ls.getColor("grid"));
			headerForeground = ls.getColor("hfg");
			highBackground = ls.getColor("hbg");
			// Medium and low use the high background at alpha 150 and 75 out of 255.
			mediumBackground = new Color(highBackground.getRed(), highBackground.getGreen(), highBackground.getBlue(), 150);
			lowBackground = new Color(highBackground.getRed(), highBackground.getGreen(), highBackground.getBlue(), 75);			
			int fontSize = ls.getFontSize();
			// Row height is at least 20: font size 12 gives 20, and 18 gives 23.
			int rowHeight = Math.max( 20, fontSize + 5);
			setFont( FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize ));
			setRowHeight(rowHeight);
			if (getColumnModel() instanceof OrdersTable) {
				OrdersTable columnModel = (OrdersTable)getColumnModel();
				// Font size 14 gives a width of 112; the width never drops below 100.
				columnModel.setColumnWidth("OP", Math.max(100, fontSize*8));
			}
			revalidate();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - strategies table - update the settings");
		}
	}
	
	public void applyTableSettings( TableSettings ts, StrategyTableModel tableModel) {
		try {
			OrdersTable columnModel = tableModel.getColumnModel();
			if (columnModel instanceof ManagedColumnModel) {
				ManagedColumnModel managedModel = (ManagedColumnModel)columnModel;
				// Column settings are loaded before the sort settings.
				managedModel.loadSettings(ts);
			}
			applySettings(ts);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - strategies table - update table settings");
		}
	}

	@Override
	public void applySettings( TableSettings ts) {
		SortModel sortModel = getSortModel();
		// Without a sort model the sort settings are ignored.
		if (sortModel != null) {
			sortModel.load(ts);
			refreshListeners();
		}
	}

	public void saveTableSettings( TableSettings ts, StrategyTableModel tableModel) {
		try {
			OrdersTable columnModel = tableModel.getColumnModel();
			if (columnModel instanceof ManagedColumnModel) {
				ManagedColumnModel managedModel = (ManagedColumnModel)columnModel;
				managedModel.saveSettings(ts);
			}
			SortModel sortModel = getSortModel();
			if (sortModel != null) {
				sortModel.save(ts);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - strategies table - save table the settings");
		}
	}
	
    @Override
    public void clearSelection() { 	// overrides standard selection
    	// Also forgets hoverRow, so the next release starts a new selection.
    	hoverRow = -1; super.clearSelection(); 
    }


	/**
	 * Build header based on information from configuration
	 */
	private void rebuildHeader() {
		// The old header is cleared before it is replaced.
		if (header != null) header.clear();
		StrategyColumns columns = ((StrategyTableModel)getModel()).getDataSource();
		header = FilterHeaderSettings.getInstance().createTableHeader(this, columns, this);
		setTableHeader(header);
		header.setUpdateTableInRealTime(false);
		header.setFont(getFont());
		// tableHeader now refers to the header just set, so the filter is added to the new one.
		if (tableHeader instanceof ColumnHeaderTable) { 
			FilterFactory factory = FilterFactory.builder().withStrategies().withDefaultInstruments().build();			
			((ColumnHeaderTable)tableHeader).addFilter(factory);
		}
		// Swing installs the header into the enclosing scroll pane when the table is added to it.
		// Re-adding the table makes the pane pick up the new header. During construction there is
		// no pane yet, so this step is skipped.
		Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		if (container != null) {
			container.remove(this);
			((JScrollPane)container).setViewportView(this);
			container.revalidate();
		}
		repaint();
	}

	/**
	 * Handles <code>FilterTableHeader</code> signals to rebuild header.
	 */
	@Override
	public void filterTableHeaderVersionChanged() {
		// The rebuild touches Swing components, so calls from other threads are re-posted to the
		// event thread.
		if (SwingUtils.isOnEventThread()) {
			rebuildHeader();
		} else {
			SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
		}
	}

	/**
	 * Triggers sort on the model
	 */
	@Override
	public void onRecord(SortableTable table) {
		((StrategyTableModel)getModel()).setSort(table.getSlotColumn(ColumnSlot.FIRST), table.getSlotOrder(ColumnSlot.FIRST));
	}
	
}
