/*
 * Collects the filter's name in a single text field below a centered prompt. getFilterName maps
 * empty text to null so callers can tell that no name was given. Text containing only spaces is
 * returned unchanged.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FilterNamePanel extends ComponentPanel {
   private JTextField nameField;
   private JLabel label;

   public String getFilterName() {
      return this.nameField.getText().equals("") ? null : this.nameField.getText();
   }

   public FilterNamePanel() {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics metrics = FallbackFont.getMetrics(font);
      // The field width is the prompt's text width with a floor of 150, and its height is the font
      // height plus 5 with a floor of 20.
      int height = Math.max(metrics.getHeight() + 5, 20);
      int width = Math.max(metrics.stringWidth(Messages.getMessage("OrderEntry", "What do you want to call your filter?")), 150);
      this.nameField = new JTextField();
      this.nameField.setFont(font);
      this.nameField.setMinimumSize(new Dimension(width, height));
      this.nameField.setPreferredSize(new Dimension(width, height));
      // The maximum width is unbounded, so the vertical BoxLayout can stretch the field across the
      // panel, while its height stays fixed.
      this.nameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
      this.label = new JLabel();
      this.label.setFont(font);
      this.label.setText(Messages.getMessage("OrderEntry", "What do you want to call your filter?"));
      this.label.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(Box.createVerticalStrut(20));
      this.add(this.label);
      this.add(Box.createVerticalStrut(10));
      this.add(this.nameField);
      this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
      // The preferred size is read only after the children are added, so the height reflects them.
      // The extra 100 pixels of width cover the 20-pixel borders on each side and leave 60 to
      // spare.
      this.setPreferredSize(new Dimension(width + 100, this.getPreferredSize().height));
   }
}
