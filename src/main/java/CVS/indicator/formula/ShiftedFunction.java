/*
 * Evaluates an inner provider at another item. First it may move to a different bar, given as an
 * absolute index by shiftAmount. Then it may pick one leg of a spread, given by shiftSource. For
 * lookup expressions the bar move happens on the chart in the series table whose instrument name
 * matches the lookup's interval; otherwise it uses the context series.
 */
package CVS.indicator.formula;

import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.NamedItem;
import CVS.chart.SpreadPoint;
import CVS.chart.ValueProvider;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectListView;

import java.util.Collection;
import java.util.Iterator;

public class ShiftedFunction implements ValueProvider 
{
	private ValueProvider inner;
	private FunctionContext context;
	private ValueProvider shiftSource;
	private ValueProvider shiftAmount;
	private NullSafeHashtable series;
    
	/**
	 * With only one parameter (second null), that one becomes the amount and no leg is selected;
	 * for example, params [p, null] gives shiftAmount p and shiftSource null.
	 */
	public ShiftedFunction(ValueProvider inner, ObjectListView params, FunctionContext context, NullSafeHashtable series) {
		this.inner = inner;
		this.context = context;
		this.series = series;
		shiftSource = (ValueProvider)params.get(0);
		shiftAmount = (ValueProvider)params.get(1);
		if (shiftAmount == null) {
			shiftAmount = shiftSource;
			shiftSource = null;
		}
	}
	
	@Override
	public double valueOf(Object item) 
	{
		if (shiftAmount != null)
		{
			PriceBar x = (PriceBar)item;
			double value = shiftAmount.valueOf(item);
			if (Double.isNaN(value))
				return Double.NaN;
			// The amount is a target bar index and n is the offset from it; for example, value 95
			// on bar 100 gives n = -5, and the int cast drops any fraction toward zero.
			int n = (int)value-x.index;
			if (inner instanceof LookupExpr)
			{
				item = shiftValue(item, n);
			}	
			else
			{
				SeriesAccessor series = context.getSeries();
				if (n != 0 && series != null)
					item = series.getRawValue(item, n);
			}
		}
		if (shiftSource != null) 
		{
			// Leg selection applies only to spreads; any other item gives NaN.
			if (!(item instanceof SpreadPoint))
				return Double.NaN;
			SpreadPoint spread = (SpreadPoint)item;
			double value = shiftSource.valueOf(item);
			if (Double.isNaN(value))
				return Double.NaN;
			// The bounds check compares the index before it is remapped through the context's
			// index map.
			int index = (int)value;
			if (index >= spread.legs.length)
				return Double.NaN;
			int indexes[] = context.getIndexMap();
			if (indexes != null)
				index = indexes[index];
			item = spread.legs[index];
		}
		return inner.valueOf(item);
	}
	
	public ValueProvider getInner() {
		return inner;
	}
	
	public ValueProvider getShiftSource() {
		return shiftSource;
	}
	
	public ValueProvider getShiftAmount() {
		return shiftAmount;
	}
	
	// looks up the bar in the chart whose interval matches the lookup expression and shifts it there
	private Object shiftValue(Object item, int n)
	{
		Object source = null;
		AbstractChart chart = context.getSource();
		LookupExpr expr = (LookupExpr)inner;
		// The bar time comes from openInterest, passed through the source chart's toBarTime when a
		// chart exists and used as is otherwise.
		long time = (chart != null) ? chart.toBarTime(((PriceBar)item).openInterest, ((PriceBar)item).status) :
				((PriceBar)item).openInterest;
		Collection values = series.values();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) 
		{
			AbstractChart other = (AbstractChart)iterator.next();
			NamedItem namedItem = other.getSymbolInfo().getInstrument();
			if (namedItem == null)
				continue;
			String intervalName = namedItem.getName();
			// The first chart whose instrument name matches wins, so the table's iteration order
			// decides between several matches.
			if (intervalName(expr).equals(intervalName)) 
			{
				PriceBar targetBar = other.getPointAtTime(time, ((PriceBar)item).status);
				SeriesAccessor series = other.getStartTime();
				source = series.getRawValue(targetBar, n);
				break;
			}
		}
		// When no chart matches, the item is returned unshifted.
		if (source == null)
			return item;
		return source;
	}

	/**
	 * Bases not listed fall through to the final else.
	 */
	private String intervalName(LookupExpr expr)
	{
		BarBasis base = expr.getKey().getBasis();
		if (base == BarBasis.MINUTE)
			return "intraday";
		else if (base == BarBasis.DAY)
			return "day";
		else if (base == BarBasis.WEEK)
			return "week";
		else if (base == BarBasis.MONTH)
			return "month";
		else if (base == BarBasis.QUARTER)
			return "quarterly";
		else if (base == BarBasis.YEAR)
			return "yearly";
		else if (base == BarBasis.VOLUME)
			return "volume";
		else if (base == BarBasis.TICK)
			return "tick";
		else if (base == BarBasis.PRICE_CHANGE)
			return "pchange";
		else if (base == BarBasis.PRICE_RANGE)
			return "prange";
		else
			return "";
	}
}
