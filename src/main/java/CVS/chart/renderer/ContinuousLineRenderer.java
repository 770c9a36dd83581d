/*
 * Draws the inherited stroked line with antialiasing on; a clone is a new renderer on the same
 * name and data source that copies only the attribute property kind.
 */
package CVS.chart.renderer;

import CVS.chart.DataSetProvider;

public class ContinuousLineRenderer extends StrokedLineRenderer {
	
	public ContinuousLineRenderer(String name, DataSetProvider ds) {
		super(name, ds);
	}
	
	@Override
	public boolean isAntialiased() { return true ; }
	
	@Override
	public Object clone() {
		ContinuousLineRenderer copy = new ContinuousLineRenderer(name, dataSource) ;
		copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind()) ;
		return copy ;
	}		
}
