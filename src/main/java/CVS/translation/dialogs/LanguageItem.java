/*
 * Wraps a Language for a combo model; toString shows its display name, or the default Object text
 * when the language is null.
 */
package CVS.translation.dialogs;

import CVS.Language;

class LanguageItem {

   private final Language language;

   public LanguageItem(Language language) {
      this.language = language;
   }

   public Language getLanguage() {
      return language;
   }

   @Override
   public String toString() {
      if (language == null) {
         return super.toString();
      }
      return language.getDisplayName();
   }
}
