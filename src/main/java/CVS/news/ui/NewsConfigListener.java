/*
 * Reapplies the table's settings when one of twelve named display properties changes: row and
 * hot-story colours, font overrides, font family and size, autoscroll and grid colour. Changes to
 * any other property are ignored.
 */
package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

class NewsConfigListener implements PropertyListener {
   final HeadlinesTable table;

   NewsConfigListener(HeadlinesTable table) {
      this.table = table;
   }

   @Override
   public void propertyChanged(Property prop) {
      String name = prop.getName();
      if(name.equals("even row bg") || name.equals("even row fg") || name.equals("odd row bg") || name.equals("odd row fg") || name.equals("hot story bg") || name.equals("hot story fg") || name.equals("override font family") || name.equals("override font size") || name.equals("font family") || name.equals("font size") || name.equals("Autoscroll to latest news") || name.equals("table grid color")) {
         this.table.applySettings();
      }

   }
}
