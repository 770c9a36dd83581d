/*
 * List renderer for combo items that wrap a Language. A DefaultListCellRenderer produces the label
 * with its selection colors, and renderItem then replaces that label's font, icon, text, icon gap
 * and border. getListCellRendererComponent casts each value to LanguageItem and forwards it to
 * renderItem.
 */
package CVS.translation.dialogs;

import CVS.Language;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class LanguageCellRenderer extends JLabel implements ListCellRenderer {

   private final DefaultListCellRenderer defaultRenderer;

   public LanguageCellRenderer(DefaultListCellRenderer defaultRenderer) {
      this.defaultRenderer = defaultRenderer;
      // Opaque so this label paints its own background when it is returned for an item that has no
      // language.
      setOpaque(true);
   }

   public Component renderItem(JList list,
                               LanguageItem value,
                               int index,
                               boolean isSelected,
                               boolean cellHasFocus) {
      JLabel lab = (JLabel) defaultRenderer.getListCellRendererComponent(list,
                                                                     value,
                                                                     index,
                                                                     isSelected,
                                                                     cellHasFocus);

      lab.setFont(getFont());

      Language language = value.getLanguage();
      // An item without a language gets this blank label back, not the one styled by the default
      // renderer.
      if (language == null) {
         return this;
      }

      lab.setIcon(language.getFlagIcon());

      String langName = language.getDisplayName();
      lab.setText(langName);
      // A 10-pixel gap separates the flag icon from the display name, inside a 2-pixel empty
      // border.
      lab.setIconTextGap(10);
      lab.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      return lab;
   }

   @Override
   public Font getFont() {

      // Plain default font from FontFactory, or the inherited label font when none is available.
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      if (f != null) {
         return f;
      }
      return super.getFont();
   }

   @Override
   public Component getListCellRendererComponent(JList list,
                                                 Object value,
                                                 int index,
                                                 boolean isSelected,
                                                 boolean cellHasFocus) {
      return renderItem(list, (LanguageItem) value, index, isSelected, cellHasFocus);
   }
}
