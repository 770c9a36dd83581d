/*
 * Holds one row of the duplicate review: a TranslationKey built from category, language and key
 * name, the id, the English value, a set of suggested translations, and the user's chosen
 * replacement. newTranslation stays null until the table model sets it, and getNewTranslation
 * wraps it in an Optional so an unset choice reads as empty.
 */
package CVS.translation.dialogs;

import CVS.Language;

import java.util.Optional;
import java.util.Set;

public class TranslationEntry {
   private final TranslationKey key;
   private String newTranslation;
   private final Set suggestions;
   private final String id;
   private final String englishValue;

   public TranslationEntry(String category, Language language, String keyName, String id, String englishValue, Set suggestions) {
      this.key = new TranslationKey(category, language, keyName);
      this.id = id;
      this.englishValue = englishValue;
      // Stores the caller's set as given; the dialog reads it to fill the combo.
      this.suggestions = suggestions;
      this.newTranslation = null;
   }

   public Set getSuggestions() {
      return this.suggestions;
   }

   public String getId() {
      return this.id;
   }

   public String getEnglishValue() {
      return this.englishValue;
   }

   public TranslationKey getKey() {
      return this.key;
   }

   public Optional getNewTranslation() {
      return Optional.ofNullable(this.newTranslation);
   }

   public void setNewTranslation(String newTranslation) {
      this.newTranslation = newTranslation;
   }
}
