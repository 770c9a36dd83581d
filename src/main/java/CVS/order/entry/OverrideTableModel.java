/*
 * Adapts the panel's overrideList to a three-column table model without keeping its own rows: row
 * count and cell values are read from the list on every call, and add and remove change the list
 * and then post a data-changed event to run later through TableRefresher.
 */
package CVS.order.entry;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.util.SwingUtils;
import CVS.orderentry.OrderEntrySettings;

import java.util.Objects;

class OverrideTableModel extends BaseTableModel
{
	final OrderEntryPanel2 panel;
	
	public OverrideTableModel(OrderEntryPanel2 panel)
	{
		super();
		this.panel = Objects.requireNonNull(panel);
		
		addColumn("Contract");
	    addColumn("Order Type");
	    addColumn("Stop Limit Gap");
	}

	public ContractOverride getOverrideAt(int row)
	{
		// An index out of range, or any other failure, yields null instead of an exception.
		try
		{
			return (ContractOverride)panel.overrideList.getOverrides().elementAt(row);
		}
		catch (Throwable e)
		{}
		
		return null;
	}
	
	private void notifyChanged()
	{
		// The refresh is deferred with invokeLater, so the table shows the change only after the
		// current event finishes.
		SwingUtils.invokeLater(new TableRefresher(this));
	}

	public void addOverride(ContractOverride data)
	{
		panel.overrideList.addOverride(data);				
		notifyChanged();
	}
	
	public ContractOverride removeOverrideAt(int row)
	{
		ContractOverride data = getOverrideAt(row);
		
		panel.overrideList.removeOverride(data);
		
		notifyChanged();
		
		return data;
	}
	
	@Override
	public Object getValueAt(int row, int column)
	{
		switch (column)
		{
			case 0: return this.getOverrideAt(row).getContract(); 
			
			case 1: return OrderEntrySettings.toOrderTypeString(this.getOverrideAt(row).getOrderType());
			
			default:
			{
				int val = this.getOverrideAt(row).getStopLimitGap();
				
				// A gap of 0 means no stop limit and is shown as an empty cell; e.g. 5 shows as
				// "5".
				if (val == 0)
					return null;
				else
					return String.valueOf(val);
			}
		}
	}	

	@Override
	public int getRowCount()
	{
		try
		{
			// Any failure reading the list counts as an empty table.
			return panel.overrideList.getOverrides().size();
		}
		catch(Throwable t)
		{
		}
		
		return 0;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
	    return false;
	}    
}
