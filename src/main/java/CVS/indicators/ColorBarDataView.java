/*
 * Renderer for the "CB_MA" color bar component. It defines the two colors that
 * ColorBarMovingAverage.computeBarColor chooses between, by these exact property names, when one
 * data series is above the other.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.BarsDataView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.util.Objects;

/**
 * Bar data view of the "Color Bar Moving Average" indicator.
 */
class ColorBarDataView extends BarsDataView {
      final ColorBarMovingAverage owner;
   public ColorBarDataView(ColorBarMovingAverage _owner, String name, 
			   DataSetProvider provider) {
      super(name, provider);
      this.owner = Objects.requireNonNull(_owner);
   }

   @Override
   protected void applyAttributes(PropertyVisitor visitor) {
      PropertyFactory factory = PropertyFactory.getInstance();
      Property prop;

      // The data access object listens to each color property, so a color change is reported to
      // it; the default colors are green for DS_1 above and red for DS_2 above.
      prop = factory.colorProperty("DS_1 Above DS_2 Color", 
				   Color.GREEN);
      prop.addChangeListener(getDataAccess());
      visitor.visit(prop);

      prop = factory.colorProperty("DS_2 Above DS_1 Color", 
				   Color.RED);
      prop.addChangeListener(getDataAccess());
      visitor.visit(prop);
   }

   /**
    * The copy shares owner, name and data source, and copies only the property kind from the
    * attributes.
    */
   @Override
   public Object clone() {
      ColorBarDataView copy 
         = new ColorBarDataView(owner, name, dataSource);
      copy.getAttributes().setPropertyKind(
			       getAttributes().getPropertyKind()
					   );
     return copy;    
   }
}
