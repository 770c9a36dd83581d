/*
 * Maps any object to a double value through valueOf.
 */
package CVS.chart;

public interface ValueProvider{
	public double valueOf(Object val);
}
