/*
 * Builds the filter state for the orders and positions monitor and decides for each item whether
 * it is shown. Status, fill and trade filters are grouped into OR composites, alongside a
 * column-based filter table. The constructor calls initFilters before refreshFilters, because the
 * refresh writes into composites that only the init step creates. refreshFilters reads the host's
 * show/hide settings and can be called again when they change. matchesFilter then routes orders to
 * the status filter and other entries to the combined filter, and a reset reported by the filter
 * table refreshes the host.
 */
package CVS.q.u.v.opm;

import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.columns.OrderColumn;
import CVS.orderentry.OrderFilters;
import CVS.orderentry2.NetPositionRegistry;
import CVS.properties.Property;
import CVS.util.CompositeFilter;
import CVS.util.CompositeMode;
import CVS.util.ErrorReporter;
import CVS.util.ObjectFilter;

public class OrderFilterPanel implements FilterApplyListener {
	private ObjectFilter fillsToday;
	private ObjectFilter startOfDayPositions;
	private ObjectFilter workingOrders;
	private ObjectFilter canceledOrders;
	private ObjectFilter replacedOrders;
	private ObjectFilter rejectedOrders;
	private ObjectFilter suspendedOrders;
	private ObjectFilter expiredOrders;

	private ObjectFilter openTrades;
	private ObjectFilter closedTrades;

	/**
	 * OR composites: an item passes if any enabled child filter accepts it.
	 */
	private CompositeFilter orderStatusFilter;
	private CompositeFilter fillsFilter;
	private CompositeFilter tradeStatusFilter;
	/**
	 * Rebuilt on every refreshFilters call as an AND over exactly one of fillsFilter or
	 * tradeStatusFilter, chosen by the FP_OC_FILTERS setting.
	 */
	private CompositeFilter combinedFilter;

	OpmModel host;
	private FilterManager table;

	public OrderFilterPanel(OpmModel host) {
		this.host = host;
		initFilters();
		refreshFilters();
	}

	public FilterManager getTable() {
		return table;
	}

	public boolean accepts(Object order) {
		// Asks the filter table for a fresh predicate on each call, so column filter edits apply
		// to the very next test.
		return table.createPredicate().accepts(order);
	}

	public boolean matchesFilter(Object oe) {
		// CVSOrder items are judged only by the order status switches. Everything else is expected
		// to be an OrderEntry and goes through the combined fill or trade filter.
		if (oe instanceof CVSOrder) {
			return orderStatusFilter.matches(oe);
		}
		assert oe instanceof OrderEntry;
		return combinedFilter.matches(oe);
	}

	public boolean matchesOpenTrades() {
		return tradeStatusFilter.matches(openTrades);
	}

	public boolean matchesClosedTrades() {
		return tradeStatusFilter.matches(closedTrades);
	}


	public void refreshFilters() {
		OrdersAndPositionsMonitorSettings settings = host.dataSource();
		// When FP_OC_FILTERS equals fillsPositions, entries are judged by the fill filters. Any
		// other value, including null, uses the open/closed trade filters instead.
		combinedFilter = new CompositeFilter(CompositeMode.AND, false);
		// if fills and positions filter
		if ("fillsPositions".equals(settings.getStringSetting("FP_OC_FILTERS"))) {
			combinedFilter.putState(fillsFilter, true);
		} else {
			combinedFilter.putState(tradeStatusFilter, true);
		}

		Property setting = settings.getSettings().getProperty("Show Closed Trades");
		// Each setting below switches one child filter on or off inside its composite, using the
		// property value cast to Boolean.
		tradeStatusFilter.setStateRecursive(closedTrades, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Open Trades");
		tradeStatusFilter.setStateRecursive(openTrades, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Fills Today");
		fillsFilter.setStateRecursive(fillsToday, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Start-Of-Day Positions");
		fillsFilter.setStateRecursive(startOfDayPositions, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Working Orders");
		orderStatusFilter.setStateRecursive(workingOrders, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Rejected Orders");
		orderStatusFilter.setStateRecursive(rejectedOrders, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Canceled Orders");
		orderStatusFilter.setStateRecursive(canceledOrders, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Cancel/Replaced Orders");
		orderStatusFilter.setStateRecursive(replacedOrders, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Suspended Orders");
		orderStatusFilter.setStateRecursive(suspendedOrders, (Boolean) setting.getValue());

		setting = settings.getSettings().getProperty("Show Expired Orders");
		orderStatusFilter.setStateRecursive(expiredOrders, (Boolean) setting.getValue());
	}

	private void initFilters() {
		// The two trade filters are built from the host's net position summary, so getPositions
		// must return a non-null object by the time the panel is constructed.
		NetPositionRegistry registry = host.getPositions().getSummary();
		tradeStatusFilter = new CompositeFilter(CompositeMode.OR, false);
		orderStatusFilter = new CompositeFilter(CompositeMode.OR, false);
		fillsFilter = new CompositeFilter(CompositeMode.OR, false);

		closedTrades = OrderFilters.getProviderAcceptFilter(registry);
		openTrades = OrderFilters.getProviderQuantityFilter(registry);

		fillsToday = OrderFilters.getFilledFillFilter();
		startOfDayPositions = OrderFilters.getOpenFillFilter();
		// All children start enabled; refreshFilters then turns each one on or off from the
		// settings.
		fillsFilter.putState(fillsToday, true);
		fillsFilter.putState(startOfDayPositions, true);

		workingOrders = OrderFilters.getActiveStatusFilter();
		canceledOrders = OrderFilters.getDerivativeOrderFilter();
		replacedOrders = OrderFilters.getQueryFilter();
		rejectedOrders = OrderFilters.getRejectedOrderFilter();
		suspendedOrders = OrderFilters.getSuspendedOrQueuedOrderFilter();
		expiredOrders = OrderFilters.getExpiredOrderFilter();
		orderStatusFilter.putState(workingOrders, true);
		orderStatusFilter.putState(canceledOrders, true);
		orderStatusFilter.putState(replacedOrders, true);
		orderStatusFilter.putState(rejectedOrders, true);
		orderStatusFilter.putState(suspendedOrders, true);
		orderStatusFilter.putState(expiredOrders, true);

		tradeStatusFilter.putState(closedTrades, true);
		tradeStatusFilter.putState(openTrades, true);

		table = new FilterManager();
		// Registering this panel makes onReset run when the table's filters reset, which refreshes
		// the host.
		table.getFilters().addListener(this);

		FilterTableListener listener = new FilterTableListener(this);
		table.setEvaluator(listener);

		// do we need to filter a specific colum? if so add it to the table
		for (OrderColumn orderColumn : OrderColumn.values()) {
			// GROUPING, unsortable columns and columns with a deviation get no filter attribute.
			// Every other column is registered by its header and data type.
			if (orderColumn == OrderColumn.GROUPING) continue;
			if (!orderColumn.isSortable() || (orderColumn.getDeviation() != null)) continue;

			table.addAttributeType(orderColumn.getHeader(), orderColumn.getDataType());
		}

		// CONTRACT's filter is removed by header after the loop, so that column gets no column
		// filter even when it is sortable.
		table.removeFilter(OrderColumn.CONTRACT.getHeader());
		table.ensureCache();
	}

	// Removes the text between each '#' and the following space.
	String stripOrderNumbers(String s) {
		// Example: in "Fill #123 at 5" the '#' is at 5 and the next space at 9, giving "Fill #" +
		// " at 5" = "Fill # at 5". The search then resumes just after the kept '#'. In "Order #42"
		// no space follows, so the string is cut to "Order #". Null or empty input is returned
		// unchanged. On any error, the string as edited so far is reported and returned.
		try {
			if (s != null && !s.isEmpty()) {
				int i = -1;
				while ((i = s.indexOf('#', i + 1)) >= 0) {
					int j = s.indexOf(' ', i + 1);
					if (j > 0) {
						s = s.substring(0, i + 1) + s.substring(j);
					} else {
						s = s.substring(0, i + 1);
					}
				}
				s = s.trim();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - filter out order number from: " + s);
		}
		return s;
	}


	/**
	 * Called when the filters are applied; refreshes the host.
	 */
	@Override
	public void onReset() {
		host.refresh();
	}
}
