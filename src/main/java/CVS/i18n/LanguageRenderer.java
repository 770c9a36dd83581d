package CVS.i18n;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.Language;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each language code with its flag, in the font of that language.
 */
class LanguageRenderer extends DefaultListCellRenderer {
   final LoadCategoryDialog owner;

   LanguageRenderer(LoadCategoryDialog owner) {
      super();
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   @SuppressWarnings("rawtypes")
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
      Component component = super.getListCellRendererComponent(list, value, index, selected, hasFocus);
      if (value != null) {
         // The box holds the language codes, e.g. "EN".
         Language language = Language.fromCode(value.toString());
         setIcon(language.getFlagIcon());
         setFont(FontFactory.getFontByLanguage(language, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN));
      }
      return component;
   }
}
