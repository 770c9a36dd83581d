/*
 * Declares a named, typed source of attributes, counted and labeled by index, that maps an
 * attribute and an object to a double value.
 */
package CVS.chart;

public interface AttributeSource {
	
	public String getName ();
	public int getType ();
	public String getLabel (int indexAttr);
	public boolean hasAttribute (String attr);
	public double getValue (String attr, Object val);
	public int count();
}
