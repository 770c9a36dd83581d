package CVS.enlt;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

/**
 * Rebuilds the model's shown rows whenever the column filters are reset.
 */
class ViewRefreshListener implements FilterApplyListener
{
	final OrdersTableModel model;
	
	ViewRefreshListener(OrdersTableModel model)
	{
		super();
		
		Objects.requireNonNull(model);
		this.model = model;
	}
	
	@Override
	public void onReset()
	{
		// Only the filtered contents are rebuilt; the unfiltered orders
		//	are not reloaded.
		model.refreshRows();
	}
}
