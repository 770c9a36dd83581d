/*
 * Paints each JList row itself. getListCellRendererComponent records the value and picks the
 * selected or normal colours from UIManager, and paintComponent fills the row and draws the text 5
 * px from the left, centred vertically. A LabelProvider value is drawn as bold display text, a
 * plain " - ", and then its tooltip; any other value goes through String.valueOf. applyFont sets
 * the font and pins the row height.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.LabelProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

class ListEntryRenderer extends JComponent implements ListCellRenderer {
   private Color background;
   private Color foreground;
   private Object value;

   public ListEntryRenderer() {
   }

   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
      this.value = value;
      if (selected) {
         background = UIManager.getColor("List.selectionBackground");
         foreground = UIManager.getColor("List.selectionForeground");
      } else {
         background = UIManager.getColor("List.background");
         foreground = UIManager.getColor("List.foreground");
      }

      return this;
   }

   public void applyFont(Font font) {
      if (font != null) {
         Font current = this.getFont();
         // Resizes only when the size or family differs, or no font of its own is set yet (the
         // list's font is inherited); a style-only change is ignored. Height
         // example: a 15 px font gives max(18, 20) = 20, a 20 px font gives 23.
         if (!isFontSet() || font.getSize() != current.getSize() || !font.getFamily().equals(current.getFamily())) {
            this.setFont(font);
            int height = Math.max(FallbackFont.getMetrics(font).getHeight() + 3, 20);
            // Keeps the current preferred width. Minimum, maximum and preferred are set to one
            // size so the row height stays fixed.
            Dimension size = new Dimension(this.getPreferredSize().width, height);
            this.setMinimumSize(size);
            this.setMaximumSize(size);
            this.setPreferredSize(size);
         }
      }
   }

   @Override
   public void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      Graphics2D g2 = (Graphics2D)graphics;
      Object previousHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setColor(background);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(foreground);
      int x = 5;
      // The shift binds more loosely than the subtraction, so this is (row height - font height) /
      // 2. A 20 px row with a 15 px font gives y = 2, and the ascent added below reaches the
      // baseline.
      int y = getHeight() - graphics.getFontMetrics().getHeight() >> 1;
      if (value instanceof LabelProvider) {
         LabelProvider provider = (LabelProvider)value;
         // Bold is derived for the display text and switched back to plain before the separator.
         // Each x advance is measured with the font that drew that segment.
         graphics.setFont(graphics.getFont().deriveFont(Font.BOLD));
         graphics.drawString(provider.getDisplayText(), x, y + graphics.getFontMetrics().getAscent());
         x += graphics.getFontMetrics().stringWidth(provider.getDisplayText());
         graphics.setFont(graphics.getFont().deriveFont(Font.PLAIN));
         graphics.drawString(" - ", x, y + graphics.getFontMetrics().getAscent());
         x += graphics.getFontMetrics().stringWidth(" - ");
         graphics.drawString(provider.getTooltip(), x, y + graphics.getFontMetrics().getAscent());
      } else {
         graphics.drawString(String.valueOf(value), x, y + graphics.getFontMetrics().getAscent());
      }

      // Puts back the previous antialiasing hint so that later painting with this Graphics is
      // unaffected.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousHint);
   }
}
