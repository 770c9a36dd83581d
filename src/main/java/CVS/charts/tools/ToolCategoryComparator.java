/*
 * Orders categories with nulls last, the uncategorized category after all others, and the rest by
 * localized name; getCategories sorts with it.
 */
package CVS.charts.tools;

import CVS.util.ObjectComparator;

import java.util.Objects;

class ToolCategoryComparator implements ObjectComparator {

   public int compareCategories(ToolCategory cat1, ToolCategory cat2) {

      // Equal categories or two nulls give 0.
      if (Objects.equals(cat1, cat2)) {
         return 0;
      }

      if (Objects.isNull(cat1)) {
         return 1;
      }

      if (Objects.isNull(cat2)) {
         return -1;
      }

      boolean greaterCat = "id_uncategorized_category".equals(cat1.getId());
      boolean lesser = "id_uncategorized_category".equals(cat2.getId());
      if (greaterCat) {
         return 1;
      }

      if (lesser) {
         return -1;
      }


      // Compares localized names with String.compareTo, so the order follows the current language
      // and is case-sensitive.
      return cat1.getName().compareTo(cat2.getName());
   }

   @Override
   public int compare(Object a, Object b) {
      return compareCategories((ToolCategory) a, (ToolCategory) b);
   }
}
