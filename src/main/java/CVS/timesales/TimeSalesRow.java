/*
 * One preview line of the time and sales sample: a time label on the left and a value label pushed
 * to the right, with three-pixel margins and the caller's border. Colour changes on the row are
 * passed on to both labels.
 */
package CVS.timesales;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;

class TimeSalesRow extends ComponentPanel {
   private JLabel valueLabel;
   private JLabel timeLabel;
   final TimeSalesPanel2 owner;

   public TimeSalesRow(TimeSalesPanel2 owner, String value, String timestamp, Border border) {
      super();
      this.owner = Objects.requireNonNull(owner);
      this.valueLabel = new JLabel(value);
      this.valueLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.timeLabel = new JLabel(timestamp);
      this.timeLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(Box.createHorizontalStrut(3));
      this.add(this.timeLabel);
      this.add(Box.createHorizontalGlue());
      this.add(this.valueLabel);
      this.add(Box.createHorizontalStrut(3));
      this.setBorder(border);
   }

   @Override
   public void setBackground(Color backgroundColor) {
      super.setBackground(backgroundColor);
      // The null checks let this override run before the labels exist, as when a superclass
      // constructor sets a colour.
      if (this.valueLabel != null) {
         this.valueLabel.setBackground(backgroundColor);
      }

      if (this.timeLabel != null) {
         this.timeLabel.setBackground(backgroundColor);
      }

   }

   @Override
   public void setForeground(Color foregroundColor) {
      super.setForeground(foregroundColor);
      // Same guard as setBackground, applied to the text colour.
      if (this.valueLabel != null) {
         this.valueLabel.setForeground(foregroundColor);
      }

      if (this.timeLabel != null) {
         this.timeLabel.setForeground(foregroundColor);
      }

   }
}
