/*
 * Identifies a translation by category, language and id, and serves as the key of the duplicates
 * map. equals compares all three fields and hashCode combines the same three, so equal keys always
 * hash alike.
 */
package CVS.translation.dialogs;

import CVS.Language;

import java.util.Objects;

class TranslationKey {
   private final String category;
   private final Language language;
   private final String id;

   public TranslationKey(String category, Language language, String id) {
      this.category = category;
      this.language = language;
      this.id = id;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         TranslationKey other = (TranslationKey)o;
         if (!Objects.equals(this.category, other.category)) {
            return false;
         } else if (this.language != other.language) {
            return false;
         } else {
            return Objects.equals(this.id, other.id);
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Each null field counts as 0, and the 31 multiplier mixes category, then language, then id.
      int result = this.category != null ? this.category.hashCode() : 0;
      result = 31 * result + (this.language != null ? this.language.hashCode() : 0);
      return 31 * result + (this.id != null ? this.id.hashCode() : 0);
   }

   public String getCategory() {
      return this.category;
   }

   public Language getLanguage() {
      return this.language;
   }

   public String getId() {
      return this.id;
   }
}
