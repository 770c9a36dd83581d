/*
 * Read-only table model over the controller's order grid list. It registers with the controller as
 * a refresh listener, so every refresh re-reads all rows. Cell values come from the OrderGridItem
 * at the row, chosen by the column identifier in GridColumnNames. removeOrder and updateOrder log
 * each change to OrdersGridLog, and dispose unregisters the model exactly once.
 */
package CVS.orderentry.grid;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

import javax.swing.table.TableColumn;

class OrderTableModel extends BaseTableModel implements GridRefreshListener {

	private boolean disposed;
	private GridColumnNames columnModel;
	private GridDataModel controller;
	
	public OrderTableModel(GridColumnNames columnModel, GridDataModel controller)
	{
		this.columnModel = columnModel;
		this.controller = controller;
		this.controller.addListener(this);
	}

	public void dispose()
	{
		if (this.disposed)
			return;

		this.disposed = true;

		this.controller.removeListener(this);
		// After dispose, column lookups on this model throw NullPointerException, so nothing may
		// render through it again.
		this.columnModel = null;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Returns the header value, not the identifier; the table's handlers that compare column
		// names rely on this text.
		return ((TableColumn)this.columnModel.getStore().get(columnIndex)).getHeaderValue().toString();
	}

	GridColumnNames getColumnModel()
	{
		return this.columnModel;
	}

	TableColumn getColumn(int column)
	{
		return this.columnModel.getColumn(column);
	}

	/**
	 * Any Throwable, such as a failing list lookup or a failed cast, yields null instead of an
	 * exception.
	 */
	OrderGridItem getOrder(int row)
	{
		OrderGridItem order = null;
		try
		{
			if (this.controller == null) {
                return null;
            }
            order = (OrderGridItem)this.controller.getOrderGrid().get(row);
		}
		catch (Throwable t)
		{
			order = null;
		}
		return order;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		TableColumn tableColumn = this.columnModel.getColumn(column);
		if (tableColumn == null)
			return null;

		String identifier = tableColumn.getIdentifier().toString();
		if (identifier.equals("Account"))
			return getOrder(row).getDescription();
		if (identifier.equals("Action"))
			return getOrder(row).getAction();
		if (identifier.equals("Cap Limit"))
			return getOrder(row).getCapLimit();
		if (identifier.equals("Duration"))
			return getOrder(row).getDuration();
		if (identifier.equals("Instrument"))
			return getOrder(row).getInstrument();
		if (identifier.equals("Price"))
		{
			// A NaN price shows as an empty cell rather than as the text NaN.
			if (Double.isNaN(getOrder(row).getPrice()))
				return null;
			else
				return getOrder(row).getPrice();
		}
		if (identifier.equals("Quantity"))
			return getOrder(row).getQuantity();
		if (identifier.equals("Type"))
			return getOrder(row).getOrderType();

		// Unknown identifiers also yield an empty cell.
		return null;
	}

	@Override
	public int getRowCount()
	{
            ObjectList ol;
            
            // Zero when there is no controller or the controller has no list.
            if (controller != null)
            {
                ol= controller.getOrderGrid();
                if (ol == null)
                    return 0;
                return ol.size();
            }
		return 0;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	@Override
	public void refresh() {
            // Redraws the whole table, because refresh does not say which rows changed.
            fireTableDataChanged();		
	}
        
      public void removeOrder(int row)
      {
        OrderGridItem oi = this.getOrder(row);
        // Logs while the item is still in the grid. Unlike updateOrder, no table event is fired
        // here.
        OrdersGridLog.log("(" + this.controller.getGridName() + ") Remove order from grid by clicking 'remove button': " + oi.toString());
        OrdersGridLog.flushAll();

        controller.removeOrder(oi);        
      }

     public void updateOrder(int row, MultiLegOrder orderItem)
	   {
	  	try
	  	{
	  		// Old values are saved as strings before the item changes, so the log shows both. A
	  		// price of 10.5 changed to 11.0 logs "Old Price: 10.5, New Price: 11.0".
	  		OrderGridItem oi = this.getOrder(row);
	  		String oldPrice = String.valueOf(oi.getPrice());
	  		String oldQuantity = String.valueOf(oi.getQuantity());
	  		oi.setPrice(orderItem.getPrice());	   
	  		// The quantity is taken from the amended ticket's current leg quantity.
	  		oi.setQuantity(orderItem.getCurrentLegQuantity());
	  		oi.setSpreadOrder(orderItem);
	  		OrdersGridLog.log("(" + this.controller.getGridName() + ") item: " + oi.getSpreadOrder().toString() + "has changed priced or quantity");
	  	  	OrdersGridLog.log("Old Price: " + oldPrice + ", New Price: " + orderItem.getPrice());
	  		OrdersGridLog.log("Old Quantity: " + oldQuantity + ", New Quantity: " + orderItem.getCurrentLegQuantity());
	  		OrdersGridLog.flushAll();
	  		// Only the edited row is redrawn.
	  		this.fireTableRowsUpdated(row, row);
	  	}
	  	catch(Throwable t)
	  	{
	  		// Any failure, including a null item, is reported; changes already made to the item
	  		// before the failure stay.
	  		ErrorReporter.report(t, getClass(), "GridTableModel.setOrderEntry() - when setting new price and quantity");
	  	}
   		
     }
}
