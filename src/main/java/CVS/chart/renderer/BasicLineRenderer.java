/*
 * Turns on antialiasing for the inherited area drawing; a clone is a new renderer on the same name
 * and data source that copies only the attribute property kind.
 */
package CVS.chart.renderer;

import CVS.chart.DataSetProvider;

public class BasicLineRenderer extends AreaRenderer {
	
	public BasicLineRenderer(String name, DataSetProvider ds) {
		super(name, ds);	
	}
	
	@Override
	public boolean isAntialiased() { return true ; }
	
	@Override
	public Object clone() {
		BasicLineRenderer copy = new BasicLineRenderer(name, dataSource) ;
		copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind()) ;
		return copy ;
	}
}
