/*
 * Renders the Elder impulse color bars and declares the three color settings the study reads in
 * computeBarColor: Rising (green), Falling (red) and Equilibrium (blue). Each setting is wired to
 * the data access object so that a color change is reported to it. The property names must stay in
 * step with the strings the study looks up.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.BarsDataView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.util.Objects;

class ElderImpulseColorView extends BarsDataView{

	final ElderImpulseColorBar owner;
	
	public ElderImpulseColorView(ElderImpulseColorBar owner, String rendererName, DataSetProvider impulseColorBar) {
		super(rendererName, impulseColorBar);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	protected void applyAttributes(PropertyVisitor v) {
		PropertyFactory pf = PropertyFactory.getInstance();
		Property prop = pf.colorProperty("Rising",Color.GREEN);
		prop.addChangeListener(getDataAccess());
		v.visit(prop);
	    Property prop2 = pf.colorProperty("Falling",Color.RED);
	    prop2.addChangeListener(getDataAccess());
	    v.visit(prop2);
	    Property prop3 = pf.colorProperty("Equilibrium",Color.BLUE);
	    prop3.addChangeListener(getDataAccess());
	    v.visit(prop3);
	}

	@Override
	public Object clone() {
		// The copy shares the owner and data source and takes over the property kind of the
		// original's attributes.
		ElderImpulseColorView copy = new ElderImpulseColorView(owner,name,dataSource);
	    copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
	    return copy;
	}

}
