/*
 * Declares a style and an integer index for labelled chart elements.
 */
package CVS.chart.overlay;

import CVS.contingency.OrderType;

public interface Labelled 
{
	public OrderType getStyle();	
	public int getIndex();
}
