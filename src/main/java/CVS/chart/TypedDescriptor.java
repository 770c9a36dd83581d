/*
 * A minimal contract for anything that has a name and a ValueType.
 */
package CVS.chart;

public interface TypedDescriptor
{
	public ValueType getValueType();
	String getName();
}
