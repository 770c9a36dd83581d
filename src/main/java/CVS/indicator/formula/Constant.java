package CVS.indicator.formula;

import CVS.chart.ValueProvider;
import CVS.collections.NullSafeHashtable;

/**
 * A simple lightweight object that provides a constant value to an expression. Small
 * integral values are pooled.
 */
class Constant 
	implements ValueProvider
{
	public final static Constant ONE = new Constant(1);
	public final static Constant ZERO = new Constant(0);
	public final static Constant NAN = new Constant(Double.NaN);
	public final static Constant PI = new Constant(Math.PI);

	private double value;
	private static final NullSafeHashtable cache = new NullSafeHashtable();
	
	static {
		// Pools the whole numbers from -128 to 127, keyed by Double.
		for (int i = 0; i < 256; i++) {
			Double D = new Double(i - 128.0);
			cache.put(D, new Constant(D));
		}
		// Double.equals treats NaN as equal to NaN, so looking up NaN returns NAN.
		cache.put(Double.NaN, NAN);
	}
	
	/**
	 * Single constructor. This is constant based
	 * @param value value to be returned
	 */
	public Constant(double value)
	{
		this.value = value;
	}
	
	/**
	 * Simply returns the underlying value 
	 */
	@Override
	public double valueOf(Object cave)
	{
		return value;
	}
	
	/**
	 * Picks up a few of the constants from the pool to avoid creating new entries
	 */
	public static Constant
		of(double value)
	{
		// Hits only on exact matches. For example, 3.0 is pooled while 3.5 and 200.0 create new
		// instances. The pooled 1 and 0 are different objects from ONE and ZERO.
		Constant entry = (Constant)cache.get(value);
		if (entry != null) return entry;
		return new Constant(value);
	}
}
