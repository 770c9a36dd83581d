/*
 * Draws an arrow-shaped callout at a chart point, with the bar's last value in a text box beneath
 * it, and opens a property dialog when the arrow or the text is clicked. refresh copies the named
 * properties into cached fields, and drawMarker paints from those fields. drawMarker builds the
 * text layout and its bounds on the first draw and again whenever invalidateLayout has set
 * layoutDirty; on other draws it only updates the value. Font settings go through a
 * FontPropertiesAdapter over the same property container, which the dialog edits through a copy.
 */
package CVS.chart;

import CVS.chart.currency.CurrencyListener;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.text.EmphasisManager;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;
import javax.swing.SwingConstants;

public class CalloutAnnotation extends DataView implements CurrencyListener {
   /**
    * Set on each drawMarker call and then used by hitTest, so a click can only hit the arrow where
    * it was last drawn.
    */
   private Rectangle hitBox;
   private Boolean fillEnabled;
   private Color fillColor;
   private Color borderColor;
   private Color fontColor;
   private Boolean showCloud;
   private Color cloudColor;
   private String sizeName;
   Font font;
   /**
    * Rebuilt only together with textBounds when layoutDirty is set; between rebuilds only its
    * value changes.
    */
   private MeasureLabel textLayout;
   private DropdownBounds textBounds;
   private FontPropertiesAdapter propertyAdapter;
   private CurrencyProvider listener;
   /**
    * Starts true so the first drawMarker builds textLayout before setValue is called on it.
    */
   private boolean layoutDirty;

   public CalloutAnnotation(String name) {
      super(name);
      hitBox = new Rectangle(5, 5);
      // The font is set before updateFont runs, because updateFont returns early while font is
      // null.
      font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12f);
      // Created before updateFont, which reads the font settings through this adapter.
      this.propertyAdapter = new FontPropertiesAdapter(this, getProperties());
      updateFont();
      textLayout = null;
      layoutDirty = true;
   }

   @Override
   public void release() {
      // Makes release idempotent; a second call does not touch the adapter or the superclass.
      if (isReleased2()) {
         return;
      }
      this.propertyAdapter = null;
      super.release();
   }

   public void drawMarker(Graphics g, Color hilite, DataSetProvider ds, ColumnData bar, int xPoint, int yPoint) {
      if (bar == null || ds == null)
         return;

      // refresh only ever assigns the literal "Large" or "Small", so identity comparison matches;
      // before the first refresh sizeName is null and the small 5 by 10 box is used.
      if (sizeName == "Large")
         hitBox.setSize(10, 20);
      else
         hitBox.setSize(5, 10);

      // Centres the box vertically on the point; for example, the small size at yPoint 100 gives a
      // box from y 95 to 105, starting at xPoint.
      hitBox.setLocation(xPoint, yPoint - (hitBox.height >> 1));
      // A colour equal to the highlight is adjusted in its field, and it stays adjusted until the
      // next refresh reads the property again.
      if (hilite != null) {
         if (hilite.equals(borderColor))
            borderColor = ColorUtil.adjustColor(borderColor);

         if (hilite.equals(fillColor))
            fillColor = ColorUtil.adjustColor(fillColor);

         if (hilite.equals(fontColor))
            fontColor = ColorUtil.adjustColor(fontColor);
      }
      // draw the arrow
      if (fillEnabled.booleanValue()) {
         g.setColor(fillColor);
         // Each column i draws a vertical line of half-height i, so the fill widens to the right;
         // with width 5 it reaches plus or minus 4 pixels at xPoint + 4.
         for (int i = 0; i < hitBox.width; i++)
            g.drawLine(xPoint + i, yPoint - i, xPoint + i, yPoint + i);
      }

      g.setColor(borderColor);
      int upperY = yPoint - (hitBox.height >> 1);
      int lowerY = yPoint + (hitBox.height >> 1);
      int rightX = xPoint + hitBox.width;
      int leftX = xPoint;

      // The outline joins the tip at the point to the two right-hand corners at plus or minus half
      // the box height, then closes the right side.
      g.drawLine(xPoint, yPoint, rightX, upperY);
      g.drawLine(xPoint, yPoint, rightX, lowerY);
      g.drawLine(rightX, upperY, rightX, lowerY);

      g.setFont(font);

      // update text layout if needed
      boolean relayout = layoutDirty;

      // The formatter is read only here, so a new provider or a range change takes effect on the
      // next draw after invalidateLayout.
      if (relayout) {
         ValueFormatter cf = (this.listener == null) ? null : this.listener.getFormatter();
         textLayout = new MeasureLabel(this, ds.getSymbol(), bar.getRange().getHigh(), cf);
         layoutDirty = false;
      }

      // update the displayed value
      textLayout.setValue(bar.last);

      // The bounds depend on the new layout and are rebuilt with it; they are repositioned under
      // the arrow on every draw.
      if (relayout) {
         textBounds = new DropdownBounds(this, textLayout);
      }

      // calculate text bounds
      textBounds.positionBelow(g, hitBox);

      // draw text cloud
      if (showCloud.booleanValue()) {
         g.setColor(cloudColor);
         int left = textBounds.x;
         int top = textBounds.y;
         int right = textBounds.x + textBounds.width;
         int bottom = textBounds.y + textBounds.height;
         // rounded sides
         g.drawLine(left + 1, top, right - 1, top);
         // Fills every row strictly between top and bottom at full width; the top and bottom rows
         // are inset by one pixel, which leaves the four corner pixels empty.
         for (int i = top + 1; i < bottom; i++)
            g.drawLine(left, i, right, i);

         g.drawLine(left + 1, bottom, right - 1, bottom);
      }

      // draw text
      EmphasisManager esb = EmphasisManager.getInstance();
      // Text is drawn left-aligned and vertically centred within textBounds, after the cloud so
      // that it sits on top.
      esb.getRenderer(null).drawTextInFont(g, textBounds, font, SwingConstants.LEFT, SwingConstants.CENTER, fontColor, ds.getSymbol(), textLayout.getText(), false);
   }

   @Override
   public boolean hitTest(Component parent, int xPoint, int yPoint) {
      // textBounds is null until the first draw, so before that only the arrow box can be hit.
      if (hitBox.contains(xPoint, yPoint) || (textBounds != null && textBounds.contains(xPoint, yPoint))) {
         // The dialog edits a copy, so cancelling leaves the live properties unchanged; on confirm
         // both the adapter and the annotation switch to the dialog's container.
         FontPropertiesAdapter panel2 = this.propertyAdapter.copy();
         ArrowPropertiesPanel panel = new ArrowPropertiesPanel(panel2.properties, panel2);
         panel.show(parent, true);
         if (panel.isConfirmed()) { // update annotation properties
            this.propertyAdapter.setProperties(panel.getArrowProperties());
            setProperties(panel.getArrowProperties());
         }
         panel.dispose();
         // A hit returns true whether or not the dialog was confirmed.
         return true;
      }
      return super.hitTest(parent, xPoint, yPoint);
   }

   @Override
   protected void onPropertyChanged(PropertyVisitor visitor) {
      super.onPropertyChanged(visitor);

      PropertyFactory fact = PropertyFactory.getInstance();

      // These names must match the ones read in refresh and by FontPropertiesAdapter.
      visitor.visit(fact.colorProperty("Border Color", Color.RED));
      visitor.visit(fact.colorProperty("Fill Color", Color.RED));
      visitor.visit(fact.boolProperty("Should Fill", true));
      Vector sizes = new Vector(3);
      sizes.addElement("Small");
      sizes.addElement("Large");
      visitor.visit(fact.stringProperty("Size", "Small", sizes.elements()));
      visitor.visit(fact.colorProperty("Font Color", Color.RED));

      visitor.visit(fact.boolProperty("Override Font Size", true));
      visitor.visit(fact.intProperty("Font Size", 10, 8, 32));
      visitor.visit(fact.boolProperty("Bold Font", true));
      visitor.visit(fact.boolProperty("Override Font Family", false));
      visitor.visit(fact.stringProperty("Font Family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));

      visitor.visit(fact.colorProperty("Cloud Color", Color.BLACK));
      visitor.visit(fact.boolProperty("Show Cloud", false));
   }

   @Override
   public void refresh() {
      super.refresh();

      PropertyContainer properties = getProperties();

      Property p = properties.getProperty("Border Color");
      borderColor = (Color)p.getValue();

      p = properties.getProperty("Should Fill");
      fillEnabled = (Boolean)p.getValue();

      p = properties.getProperty("Fill Color");
      fillColor = (Color)p.getValue();

      // Any value other than "Large" falls back to "Small".
      p = properties.getProperty("Size");
      if (((String)p.getValue()).equals("Large"))
         sizeName = "Large";
      else
         sizeName = "Small";

      // Rebuilds the font from the font properties through the adapter.
      updateFont();

      p = properties.getProperty("Font Color");
      fontColor = (Color)p.getValue();

      p = properties.getProperty("Cloud Color");
      cloudColor = (Color)p.getValue();

      p = properties.getProperty("Show Cloud");
      showCloud = (Boolean)p.getValue();
   }

   private void updateFont() {
      if (font == null)
         return;

      font = FontUtils.getEffectiveFont(this.propertyAdapter);
   }

   private void syncFontSize() {
      if (font == null)
         return;

      // Writes the font's point size, as an integer, back to the property so that the adapter and
      // the dialog see the adjusted size.
      getProperties().getProperty("Font Size").setValue(font.getSize());
   }

   @Override
   public PropertyContainer getProperties() {
      return super.getProperties();
   }

   /**
    * The height is fixed; getPreferredHeight always returns 36.
    */
   @Override
   public void setPreferredHeight(float preferredHeight) {
      // do nothing
   }

   @Override
   public void adjustFontSize(float deltaSize) {
      if (font == null)
         return;

      // Clamped to the range 9 to 36; for example, size 34 with delta 4 gives 38, which becomes
      // 36.
      float newSize = font.getSize2D() + deltaSize;
      if (newSize > 36) {
         newSize = 36;
      }
      if (newSize < 9) {
         newSize = 9;
      }
      font = font.deriveFont(newSize);
      syncFontSize();
   }

   @Override
   public float getPreferredHeight() {
      return 36;
   }

   public void invalidateLayout() {
      layoutDirty = true;
   }

   @Override
   public void onProviderChanged(CurrencyProvider provider) {
      // Only stored here; its formatter is picked up at the next relayout.
      this.listener = provider;
   }

   @Override
   public void onChanged2() {
      // Forces the layout to be rebuilt on the next drawMarker call.
      invalidateLayout();
   }
}
