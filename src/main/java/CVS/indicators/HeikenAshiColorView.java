/*
 * Renders the Heiken Ashi color bars and declares the two color settings the study reads:
 * Ascending Color (green by default) and Descending Color (red by default). Both are listened to
 * by the data access object, so edits reach it. The names must match the strings used in
 * HeikenAshiColorBar.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.BarsDataView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.util.Objects;

class HeikenAshiColorView extends BarsDataView{

	final HeikenAshiColorBar owner;
	
	public HeikenAshiColorView(HeikenAshiColorBar owner, String rendererName, DataSetProvider impulseColorBar) {
		super(rendererName, impulseColorBar);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	protected void applyAttributes(PropertyVisitor pv) {
		PropertyFactory pf = PropertyFactory.getInstance();
		Property prop = pf.colorProperty("Ascending Color",Color.GREEN);
		prop.addChangeListener(getDataAccess());
		pv.visit(prop);
	    Property prop2 = pf.colorProperty("Descending Color",Color.RED);
	    prop2.addChangeListener(getDataAccess());
	    pv.visit(prop2);
	    
	}

	@Override
	public Object clone() {
		// The copy keeps the owner, name and data source, and takes the original's property kind.
		HeikenAshiColorView copy = new HeikenAshiColorView(owner,name,dataSource);
		copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		return copy;
	}

}
