/*
 * Stick renderer for the KPO plot of KasePeakOscillator; it adds up and down colours, a stick
 * level and a stick width to its editable properties.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.StickRenderer;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.util.Objects;

/**
 * Stick view for the KPO plot. Its colour property names match those read in
 * KasePeakOscillator.computeBarColor.
 */
class KasePeakBarView extends StickRenderer {

    final KasePeakOscillator owner;

    public KasePeakBarView(KasePeakOscillator owner, String name, DataSetProvider fillData) {
        super(name, fillData);
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void applyAttributes(PropertyVisitor visitor) {
        // Each of the four properties gets getDataAccess() as a change listener before the visitor
        // sees it.
        PropertyFactory factory = PropertyFactory.getInstance();
        Property prop = factory.colorProperty("Up Bars Color", Color.green);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);
        prop = factory.colorProperty("Down Bars Color", Color.red);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);
        // Stick Level defaults to 0 within 0 to 10; Stick Width defaults to 1 within 1 to 5.
        prop = factory.doubleProperty("Stick Level", 0, 0, 10);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);
        prop = factory.intProperty("Stick Width", 1, 1, 5);
        prop.addChangeListener(getDataAccess());
        visitor.visit(prop);
    }

    @Override
    public Object clone() {
        // The copy shares owner, name and data source, and takes over only the property kind of
        // the attributes.
        KasePeakBarView bv = new KasePeakBarView(owner, name, dataSource);
        bv.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return bv;
    }
}
