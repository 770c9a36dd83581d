/*
 * Shows the controller's grid orders read-only, with no sorting, row selection or column
 * reordering, and handles mouse input on them. getCellRenderer sets colours and fonts for each
 * cell as it is asked for. Rejected orders get rejectedColor rows, the Action column is bold and
 * coloured by Buy or Sell, and ready orders show a CancelOrderRenderer in the Remove column. Mouse
 * moves update the remove button's hover state, and a click on its label in model column 0 removes
 * the order through the model. A double click on Quantity or Price opens an amend dialog, and a
 * confirmed copy from it is written back through the model.
 */
package CVS.orderentry.grid;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.model.HeaderRenderer;
import CVS.r.order.MultiLegOrder;
import CVS.i18n.Messages;
import CVS.orderentry3.AmendFocus2;
import CVS.orderentry3.TicketAmendDialog;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class OrderGridTable extends SortableTable implements RecordListener
{

	private GridMouseListener mouseHandler;
	private OrderTableModel model;
	/**
	 * Guards dispose, so the mouse listener removal and the model disposal happen only once.
	 */
	private boolean shutdown;
	private CancelOrderRenderer removeRenderer;
	private Color headerColor;
	private Color gridColor;
	private Color rejectedColor;	
	/**
	 * Kept between getCellRenderer calls, so a row without an order keeps the colour of the row
	 * rendered before it.
	 */
	private Color rowBackground2 = null;
	private DefaultTableCellRenderer defaultRenderer;
	private Font plainFont;
	private Font boldFont;
	private DefaultTableCellRenderer headerRenderer6;

	OrderGridTable(OrderTableModel model)
	{
		super(model);

		this.model = model;
		this.shutdown = false;
		headerColor = new Color(210, 216, 227);
		gridColor = new Color(229, 229, 229);
		rejectedColor = new Color(255, 204, 204);
                rowBackground2= Color.WHITE;
		this.removeRenderer = new CancelOrderRenderer();
		this.defaultRenderer = new DefaultTableCellRenderer();
		headerRenderer6 = new DefaultTableCellRenderer();

		this.mouseHandler = new GridMouseListener(this);
		this.addMouseListener(mouseHandler);

		// The column model comes from the table model's GridColumnNames, so the identifiers and
		// indices used by the renderer and the click handlers match the model's.
		this.setColumnModel(model.getColumnModel());
		this.setSortEnabled(false);
		this.getTableHeader().setReorderingAllowed(false);
		this.setRowSelectionAllowed(false);

		// The cast requires the header's default renderer to be a HeaderRenderer; otherwise
		// construction throws ClassCastException.
		HeaderRenderer renderer = (HeaderRenderer)getTableHeader().getDefaultRenderer();
		renderer.setBackground(headerColor);

		// Column 0 is kept narrow and fixed. Column 1 asks for three times its current width, so a
		// 75-pixel column asks for 225.
		model.getColumn(0).setPreferredWidth(5);
		model.getColumn(0).setResizable(false);
		model.getColumn(1).setPreferredWidth(model.getColumn(1).getWidth() * 3);

		setGridColor(this.gridColor);
                
                // cache the fonts for selective render
                boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);                
                plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                headerRenderer6.setFont(boldFont);
                // Runs after removeRenderer exists, so the override also hands this font to the
                // cancel renderer.
                setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}

	@Override
	public void dispose()
	{
		if (this.shutdown)
			return;

		this.shutdown = true;
		this.removeMouseListener(mouseHandler);
		// Also removes the model from the controller, so this table stops receiving refreshes.
		this.model.dispose();
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);

		// The header always gets the default bold font at that font's own size, whatever font is
		// passed in.
		Font hdrFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		if (getTableHeader() != null)
			getTableHeader().setFont(FontFactory.deriveFontBySize(hdrFont, hdrFont.getSize()));
		else
			this.setFont(font);
                // Null while the constructor has not yet created the renderer.
                if(removeRenderer != null)
                    removeRenderer.setFont(font); // fix font for cancel button as well
	}

	/**
     * Return the correct cell renderer to use. Most cells use the default,
     * but some cells are special (cancel buttons, icons, etc)
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
		// Each call changes the shared default renderer, the cancel renderer, and the table's own
		// font and foreground for this single cell. The default renderer takes the font and
		// foreground from the table, so these settings hold only until the next cell is requested.
		TableCellRenderer cellRenderer = this.defaultRenderer;
		defaultRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		// Set the header color
		getTableHeader().setBackground(headerColor);
		// Set the row color
                if (this.model.getOrder(row) != null) 
                {                    
                    // A row whose order status equals REJECTED gets rejectedColor on both
                    // renderers; any other status, or no status, gets white.
                    if (this.model.getOrder(row).getStatus() != null
                        && this.model.getOrder(row).getStatus().equals(OrderItemStatus.REJECTED)) {
                        rowBackground2= rejectedColor;
                        this.removeRenderer.setHighlight(true, rejectedColor, row);
                    }
                    else {
                        rowBackground2= Color.WHITE;
                        this.removeRenderer.setHighlight(false, Color.WHITE, row);
                    }                
                }
                defaultRenderer.setBackground(rowBackground2);
		// Set fonts and alignment
		if (this.model.getColumn(column).getIdentifier().equals("Action")) {
			this.setFont(boldFont);
			if (this.getValueAt(row, column).equals("Buy"))
				setForeground(ThemeColors.STEEL_BLUE);
			else if (this.getValueAt(row, column).equals("Sell"))
				setForeground(ThemeColors.SOFT_RED);
		} else {
			this.setForeground(Color.BLACK);
			this.setFont(plainFont);
		}
		// Get renderer
		if (this.model.getColumn(column) != null)
			if (this.model.getColumn(column).getIdentifier().equals("Remove") && this.model.getOrder(row) != null) {
				if (this.model.getOrder(row).isReady()) {
					cellRenderer = removeRenderer;
				}
			}

		return cellRenderer;
	}

	 /**
	  * True only when the click lands in model column 0, on a ready order, and inside the remove
	  * label's bounds within that cell.
	  */
	 boolean isRemoveClick(MouseEvent event)
	 {
		Point point = event.getPoint();
		int row = rowAtPoint(point);
		int column = getColumnModel().getColumn(columnAtPoint(point)).getModelIndex();
		if (row >= 0 && column >= 0) {
			if (column == 0) {
				if (model.getOrder(row).isReady()
						|| column != 0) {
					Rectangle cellRect = getCellRect(row, column, true);
					return removeRenderer.hitsLabel(event, cellRect);
				}
            }
		}
		return false;
	 }
	 
	/* handles clicks on the remove button and double clicks that open the amend dialog */
	void handleClick(MouseEvent event)
	{
		Point point = event.getPoint();
		int row = rowAtPoint(point);
		int column = getColumnModel().getColumn(columnAtPoint(point)).getModelIndex();
		boolean remove = this.isRemoveClick(event);
		if(remove)
			model.removeOrder(row);
		if(this.isDoubleClickEditable(event))
		{
			// Quantity is the focus when the column identifier matches neither Quantity nor Price.
			AmendFocus2 f = AmendFocus2.ON_QUANTITY; 
			TableColumn tableColumn = model.getColumn(column);
			if (tableColumn != null)
			{
				if(tableColumn.getIdentifier().equals("Quantity"))
					f = AmendFocus2.ON_QUANTITY;
				else if(tableColumn.getIdentifier().equals("Price"))
					f = AmendFocus2.ON_PRICE;
			}
			OrderGridItem item = model.getOrder(row);
			// Items with legs, or with no spread order, are logged and refused with a warning
			// instead of opening the dialog.
			if(item.hasLegs() || item.getSpreadOrder() == null) /* is legsorder or multileg order */	
			{
				OrdersGridLog.log("Quantity or price cannot be amended for item: " + item.toString());
				OrdersGridLog.flushAll();
				showAmendWarning();
				return;
			}
			if(item.getSpreadOrder() != null)
			{
				// The dialog edits the item's spread order. Only a confirmed dialog's copy reaches
				// updateOrder, and the dialog is destroyed in either case.
				TicketAmendDialog tad = new TicketAmendDialog(item.getSpreadOrder(), f, item.getDescription());
				tad.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
				if(tad.isConfirmed())
				{
					MultiLegOrder changedCopy = tad.copyTicket();
					model.updateOrder(row, changedCopy);
				}
				tad.destroy();
			}
		}
	}
	
    private void showAmendWarning()
    {
    	try
    	{
    		String warning = Messages.getMessage("OrderEntry", "id_warning_amend_multileg_order");
    		MessageWindow dialog= new MessageWindow(warning, MessageWindow.warningLevel);
    		dialog.showWithTitle(CVSApplication.getInstance().getActiveWindow2(),
                        Messages.getMessage("OrderEntry", "Warning"), true);
                dialog.destroy();
    	}
    	catch(Throwable t)
    	{
    		// A failure while showing the warning is reported, not thrown, so handleClick still
    		// returns normally.
    		ErrorReporter.report(t, getClass(), "GridTable.showWarningMessage() - amend dialog cannot be open for multileg orders");    		
    	}
    }
    
	/**
	 * Acts only on MOUSE_MOVED. Over a Remove cell, it tells the renderer whether the pointer is
	 * on its label for that row, then repaints so the hover state shows.
	 */
	void handleRemoveClick(MouseEvent e)
	{
		int id = e.getID();
		if (id == MouseEvent.MOUSE_MOVED)
		{
			Point point = e.getPoint();
			int row = rowAtPoint(point);
			int column = getColumnModel().getColumn(columnAtPoint(point)).getModelIndex();
			if (row < 0 || column < 0)
				return;

			// Tests the header text here, while getCellRenderer tests the identifier; both must
			// read Remove for the hover to line up with the drawn button.
			String columnName = this.model.getColumnName(column);
			Rectangle rect = getCellRect(row, column, true);
			boolean hitLabel = removeRenderer.hitsLabel(e, rect);

			if (columnName.equals("Remove")) {
				removeRenderer.setSelection(hitLabel, row);
				this.repaint();
			}
		}
	}

	 @Override
	 public void onRecord(SortableTable table)
	{
	}	

	 /* true for a double click on the Quantity or Price column */
	 private boolean isDoubleClickEditable(MouseEvent e) 
	 {
		 boolean flag = false;
		 Point point = e.getPoint();
		 int column = getColumnModel().getColumn(columnAtPoint(point)).getModelIndex();
		 if(e.getClickCount() == 2)
		 {
			 String columnName = this.model.getColumnName(column);
			 if(columnName.equals("Quantity") || columnName.equals("Price"))
			 {
				 flag = true;
			 }
		 }
		 return flag;
	 }
	 
}
