/*
 * Filter listener that makes the net positions model refresh whenever the filters are reset.
 */
package CVS.opm.tradesummary;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

class SummaryModelListener implements FilterApplyListener { 
	
	final NetPositionsModel model;
	
	SummaryModelListener(NetPositionsModel model) {
		Objects.requireNonNull(model);
		
		this.model = model;
	}
	
	@Override
	public void onReset() {
		
		model.refresh();
	}
}
