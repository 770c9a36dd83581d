/*
 * Stick renderer for the VOL component of VolumeOpenInterestStudy that adds its own colour and
 * stick settings. applyAttributes builds four properties and registers the renderer's data access
 * as a change listener on each before handing it to the visitor, so edits reach the renderer. The
 * up and down bar colours declared here are read back by name when the study picks a colour for
 * each bar.
 */
package CVS.indicators;

import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.chart.DataSetProvider;
import CVS.chart.renderer.StickRenderer;

import java.awt.Color;

class ColorBarDataView2
        extends StickRenderer {
    final VolumeOpenInterestStudy owner;

    public ColorBarDataView2(VolumeOpenInterestStudy vois, String name, DataSetProvider dsp) {
        super(name, dsp);
        owner = vois;
    }

    @Override
    protected void applyAttributes(PropertyVisitor visitor) {
        PropertyFactory pFactory = PropertyFactory.getInstance();
        Property prop = pFactory.colorProperty("Up Bars Color", Color.green);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);

        prop = pFactory.colorProperty("Down Bars Color", Color.RED);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);

        prop = pFactory.doubleProperty("Stick Level", 0.0);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);

        prop = pFactory.intProperty("Stick Width", 1, 1, 5);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);
    }

    @Override
    public Object clone() {
        // The copy keeps the owner, name and data source and takes over the property kind of this
        // renderer's attributes.
        ColorBarDataView2 view = new ColorBarDataView2(owner, name, dataSource);
        view.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return view;
    }
}
