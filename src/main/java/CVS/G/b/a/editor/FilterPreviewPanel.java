/*
 * Shows a read-only HTML preview of the filter under a title. setPreviewText replaces the content
 * and then applies the default plain font and black color over the whole document through
 * applyFontStyle, so the preview does not keep the HTML's own font family, size or color.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class FilterPreviewPanel extends ComponentPanel {
   JLabel titleLabel = new JLabel(Messages.getMessage("OrderEntry", "Filter preview:"));
   JTextPane previewPane = new JTextPane();
   ConditionPanelBase owner;

   public FilterPreviewPanel(ConditionPanelBase owner) {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics metrics = FallbackFont.getMetrics(font);
      this.owner = owner;
      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setViewportView(this.previewPane);
      // The pane's height is twice the font height with a floor of 20, and its width is ten "W"
      // widths. The scroll pane is three times as tall; for example, a font height of 16 gives 32
      // and then 96.
      int height = Math.max(metrics.getHeight() * 2, 20);
      int width = metrics.stringWidth("W") * 10;
      this.previewPane.setPreferredSize(new Dimension(width, height));
      scrollPane.setViewportView(this.previewPane);
      scrollPane.setPreferredSize(new Dimension(width, height * 3));
      this.add(this.titleLabel);
      this.titleLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.add(scrollPane);
      this.setLayout(new BorderLayout(5, 5));
      // Adding a component again to its current parent first removes it, so these calls place the
      // title and scroll pane with BorderLayout constraints instead of duplicating them.
      this.add(this.titleLabel, "North");
      this.add(scrollPane, "Center");
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.previewPane.setContentType("text/html");
      this.previewPane.setEditable(false);
      this.titleLabel.setFont(font);
      this.previewPane.setFont(font);
   }

   public void setPreviewText(String text) {
      this.previewPane.setText(text);
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      applyFontStyle(this.previewPane, font, Color.BLACK);
   }

   /**
    * The pane's own input attribute set is changed in place and reused. The range length plus one
    * reaches past the last character to the end of the document. Passing false merges these
    * attributes into the existing ones instead of replacing them.
    */
   public static void applyFontStyle(JTextPane pane, Font font, Color color) {
      MutableAttributeSet attributes = pane.getInputAttributes();
      StyleConstants.setFontFamily(attributes, font.getFamily());
      StyleConstants.setFontSize(attributes, font.getSize());
      StyleConstants.setForeground(attributes, color);
      StyledDocument document = pane.getStyledDocument();
      document.setCharacterAttributes(0, document.getLength() + 1, attributes, false);
   }
}
