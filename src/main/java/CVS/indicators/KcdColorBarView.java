/*
 * Draws the KCD histogram as sticks and declares its up-bar colour, down-bar colour, stick level
 * and stick width as editable properties. Each property gets the renderer's data access as a
 * change listener before it is passed to the visitor. clone builds a new view on the same owner,
 * name and source and copies only the property kind.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.StickRenderer;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.util.Objects;

class KcdColorBarView
   extends StickRenderer {

   final KcdIndicator parent;

   public KcdColorBarView(KcdIndicator owner, String id,
      DataSetProvider source) {
      super(id, source);
      Objects.requireNonNull(owner);
      this.parent = owner;
   }

   @Override
   protected void applyAttributes(PropertyVisitor visitor) {
      PropertyFactory factory = PropertyFactory.getInstance();
      Property prop;

      // The colour property names are the ones KcdIndicator.computeBarColor looks up when picking
      // a bar colour.
      prop = factory.colorProperty("Up Bars Color", Color.GREEN);
      prop.addChangeListener(getDataAccess());
      visitor.visit(prop);

      prop = factory.colorProperty("Down Bars Color", Color.RED);
      prop.addChangeListener(getDataAccess());
      visitor.visit(prop);

      // Stick level ranges 0.0 to 10.0 and stick width 1 to 5.
      prop = factory.doubleProperty("Stick Level", 0.0, 0.0, 10.0);
      prop.addChangeListener(getDataAccess());
      visitor.visit(prop);
      prop = factory.intProperty("Stick Width", 1, 1, 5);
      prop.addChangeListener(getDataAccess());
      visitor.visit(prop);
   }

   @Override
   public Object clone() {
      KcdColorBarView copy =
         new KcdColorBarView(parent, name, dataSource);
      copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
      return copy;
   }
}
