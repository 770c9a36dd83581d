/*
 * A pie chart that, each time a model is set, gives each legend rule the same 10.0 USD amount,
 * sets the value source to USD and lays out the slices.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;

class PieSliceDefaults extends PieChart2 {

	private static final Money DEFAULT_AMOUNT = new Money(CurrencyCode.USD, 10.0);

	@Override
	public void setModel(ObjectList model) {

		// initialize runs after the base model is set, so the amounts go onto the new legend.
		super.setModel(model);
		this.initialize();
	}

	// Gives every slice the same sample amount.
	private void initialize() {

		for (ColorRule rule : (Iterable<ColorRule>) this.getLegend()) {

			rule.update(DEFAULT_AMOUNT, null);
		}
		this.setValueSource(DEFAULT_AMOUNT.getCurrency());
		this.layoutSlices();
	}
}
