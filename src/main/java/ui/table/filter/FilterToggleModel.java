package ui.table.filter;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.G.filter.manager.FilterManager;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.Variable;
import app.expr.model.ExpressionException;
import app.expr.model.TermChain;

 /**
  * This class implements an object-model for a filter toggle. This object
  * provides (helper-)methods which may be accessed for filter-manipulation.
  */
public class FilterToggleModel extends LifecycleObject {

	private final CVS.G.condition.FilterManager model;
	private final Variable filter;

	/**
	 * creates a model for the given dataSource (combined with the specific
	 * filter).
	 */
	public FilterToggleModel(final CVS.G.condition.FilterManager source,
					final String aFilterName
			) {
		this.model = source;
		// Resolved once here; later changes to the attributes are not picked up.
		filter = source.getAttributes().getFilter(aFilterName);
	}

	/**
	 * Clean up resources used by this <code>LifecycleObject</code> instance.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		super.release();
	}

	public void clearFilter() {
		FilterManager filters = model.getFilters();
		filters.removeSelectableComponents(filter.getName());
	}

	/**
	 * applyFilterRequest.
	 *
	 * @param request TermChain
	 */
	public void applyFilterRequest(final TermChain request) {
		String component = request.toString();
		applyFilterValue(component);
	}

	public void applyFilterValue(final String component) {
		FilterManager filters = model.getFilters();
		// The rule is cleared even for an empty component, so an empty request only clears.
		filters.clearRule();
		try {
			if (!TextUtils.isEmpty(component)) {
				filters.loadComponent(component, true);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ToggleModel - applyFilter() - " + component);
		}
	}

	/**
	 * creates an term of the given value formulated for the represented
	 * filter.
	 *
	 * @return TermChain
	 */
	public TermChain createFilterRequest(final Boolean value) {
		TermChain request = new TermChain(model.getAttributes());
		request.setOperator(Operator.EQUALS);
		try {
			request.setName(filter.getName());
			// TRUE becomes "1" and FALSE becomes "0".
			request.setValue(String.valueOf((value.booleanValue() ? 1 : 0)));
			request.setModifier(Operator.AND);
			request.pushCurrentTerm();
		} catch (ExpressionException ex) {
			ex.printStackTrace();
		}

		// The group operator and closing run even when a setter above threw.
		request.setGroupOperator(Operator.PLUS);
		request.closeLastTerm();

		return request;
	}
}
