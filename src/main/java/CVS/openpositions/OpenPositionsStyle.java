/*
 * Holds the colors, fonts and average-price precision used to draw an open-positions view, built
 * once from optional monitor settings. The constructor first fills a string-keyed color table and
 * picks default plain and bold fonts. When a settings object is given, it then overrides the font
 * size and the precision from it. Each override sits in its own try block, so a failure is
 * reported and the defaults stay in place. After release clears the color table, getColor returns
 * null for every key.
 */
package CVS.openpositions;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

class OpenPositionsStyle extends LifecycleObject {
   /**
    * Maps the short string keys put in the constructor to Color values; getColor returns null for
    * any key not put here.
    */
   private Hashtable colors = new Hashtable();
   private Font plainFont;
   private Font boldFont;
   private int averagePricePrecision;

   public OpenPositionsStyle(OrdersAndPositionsMonitorSettings opmSettings) {
      this.colors.put("dfbg", Color.WHITE);
      this.colors.put("dffg", Color.BLACK);
      this.colors.put("npbg", new Color(214, 248, 224));
      this.colors.put("npfg", Color.BLACK);
      this.colors.put("opbg", new Color(255, 255, 215));
      this.colors.put("opfg", Color.BLACK);
      this.colors.put("posfg", new Color(0, 102, 51));
      this.colors.put("negfg", Color.RED);
      this.plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      if (opmSettings != null) {
         try {
            // If the "Font Size" property is absent or holds a non-Integer, this line throws, the
            // error is reported and both default fonts are kept.
            Integer fontSize = (Integer)opmSettings.getSettings().getProperty("Font Size").getValue();
            this.plainFont = FontFactory.deriveFontBySize(this.plainFont, fontSize);
            // Bold is derived from the resized plain font so both fonts share the configured size.
            this.boldFont = FontFactory.deriveFontByStyle(this.plainFont, FontStyle.STYLE_BOLD);
         } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OpenPositionsDialog - init settings based on OPMSettings");
         }
      }

      // Stays 4 unless the property is an IntegerSpinnerProperty whose value is an Integer; for
      // example, a spinner value of 2 gives a precision of 2.
      this.averagePricePrecision = 4;
      if (opmSettings != null) {
         try {
            Property pp = opmSettings.getSettings().getProperty("Average price precision");
            if (pp instanceof IntegerSpinnerProperty) {
               Object value = ((IntegerSpinnerProperty)pp).getValue();
               if (value instanceof Integer) {
                  this.averagePricePrecision = (Integer)value;
               }
            }
         } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OpenPositionsDialog - init settings based on OPMSettings");
         }
      }

   }

   @Override
   public void release() {
      // The guard makes repeated release calls clear the table and call super only once.
      if (!this.isReleased2()) {
         this.colors.clear();
         super.release();
      }
   }

   public Color getColor(String key) {
      return (Color)this.colors.get(key);
   }

   public Font getFont(String key) {
      if (key == "boldfnt") {
         return this.boldFont;
      } else {
         return key == "plainfnt" ? this.plainFont : null;
      }
   }

   public int getPricePrecision() {
      return this.averagePricePrecision;
   }
}
