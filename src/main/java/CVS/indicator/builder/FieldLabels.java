/*
 * Holds display settings for an indicator: a title, an IndicatorStyle renderer, and one text label
 * per ComponentField kept in a NullSafeHashtable. Values are stored and read back through plain
 * accessors, with no checks.
 */
package CVS.indicator.builder;

import CVS.chart.candle.IndicatorStyle;
import CVS.collections.NullSafeHashtable;

public class FieldLabels {
   private String title;
   private NullSafeHashtable labels;
   private IndicatorStyle renderer;

   public FieldLabels() {
      labels = new NullSafeHashtable();
   }

   public String getLabel(ComponentField field) {
      return (String)labels.get(field);
   }

   public void setLabel(ComponentField field, String label) {
      labels.put(field, label);
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getTitle() {
      return title;
   }

   public void setRenderer(IndicatorStyle renderer) {
      this.renderer = renderer;
   }

   public IndicatorStyle getRenderer() {
      return renderer;
   }
}
