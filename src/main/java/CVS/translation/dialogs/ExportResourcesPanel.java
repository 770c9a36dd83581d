/*
 * Popup content with a read-only, word-wrapping text area inside an 800 by 500 scroll pane;
 * appendText adds text to its end. The title names the language, so the constructor needs a
 * non-null Language.
 */
package CVS.translation.dialogs;

import CVS.Language;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class ExportResourcesPanel extends PopupContent {

   private final JTextArea outputArea;

   public ExportResourcesPanel(Language language) {

      setTitle("Exporting Resources for " + language.getDisplayName());
      outputArea = new JTextArea();
      outputArea.setEditable(false);
      outputArea.setLineWrap(true);
      outputArea.setWrapStyleWord(true);

      setBackground(Color.WHITE);
      setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));

      layoutComponents();

      // Set after layout from the overridden getFont, which prefers the plain default font from
      // FontFactory and falls back to the Swing font when that is null.
      Font f = getFont();
      outputArea.setFont(f);
   }

   private void layoutComponents() {

      JScrollPane scroller = new JScrollPane(
             outputArea,
             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      scroller.setPreferredSize(new Dimension(800, 500));
      // Scrolls 20 pixels per vertical unit step instead of the default.
      scroller.getVerticalScrollBar().setUnitIncrement(20);

      setLayout(new BorderLayout());
      add(scroller, BorderLayout.CENTER);
   }

   @Override
   public Font getFont() {

      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      if (f == null) {
         return super.getFont();
      }
      return f;
   }

   public void appendText(String text) {
      outputArea.append(text);
   }

}
