/*
 * Passes a filter reset from the filter manager on to the orders model, which refilters its rows
 * and updates the table.
 */
package CVS.contra.orders;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

class ContraRefreshListener implements FilterApplyListener
{
	final ContraOrdersModel model;

	ContraRefreshListener(ContraOrdersModel modelValue)
	{
		this.model = Objects.requireNonNull(modelValue);
	}

	@Override
	public void onReset()
	{
		// refresh the filtered orders
		this.model.refreshFilteredView();
	}
}
