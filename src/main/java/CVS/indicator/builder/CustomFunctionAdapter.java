/*
 * Adapts a compiled user function to a PlotListener: the constructor builds a FunctionContext from
 * the series data and settings and looks up the evaluator by the descriptor's display text,
 * onPlotChanged stores the current list view, and valueOf evaluates a key against that stored
 * view. A missing evaluator or any evaluation error yields NaN instead of an exception.
 */
package CVS.indicator.builder;

import CVS.chart.SeriesAccessor;
import CVS.chart.PlotListener;
import CVS.chart.SeriesDescriptor2;
import CVS.indicator.formula.ContextFactory;
import CVS.indicator.formula.ExpressionDebug;
import CVS.indicator.formula.FunctionContext;
import CVS.indicator.formula.UsageCacheFactory;
import CVS.indicator.formula.UserFunction;
import CVS.formula.validation.IndicatorOptions;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

public class CustomFunctionAdapter implements PlotListener {
	private FunctionContext computations;
	private UserFunction evaluator;
	private ObjectListView context;

	public CustomFunctionAdapter(SeriesDescriptor2 descriptor, SeriesAccessor data,
			IndicatorOptions settings, String id) {
		if (ExpressionDebug.isDebugEnabled()) {
			ExpressionDebug.logCustom(this);
		}
		// Context builds that take over 50 ms are logged to standard error with the descriptor's
		// display text and the elapsed milliseconds.
		long start = System.currentTimeMillis();
		computations = ContextFactory.build(data, null, null, settings, id);
		long stop = System.currentTimeMillis();
		if (stop - start > 50) {
			System.err.println("CVSCustomFunction(" + descriptor.getDisplayText()
					+ ") -> build computations layer -> delay = "
					+ (stop - start));
		}
		evaluator = computations.getUsageGroup(descriptor.getDisplayText());
	}

	@Override
	public void onPlotChanged(ObjectListView data) {
		context = data;
	}

	/**
	 * Passes whatever view the last onPlotChanged stored, which is null before any call;
	 * evaluation errors are reported and turned into NaN.
	 */
	@Override
	public double valueOf(Object key) {
		if (evaluator == null)
			return Double.NaN;
		try {
			double value = evaluator.evaluate(key, context);
			return value;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
			return Double.NaN;
		}
	}

	public UsageCacheFactory getComputationsLayer() {
		return computations.getCacheFactory();
	}
}
