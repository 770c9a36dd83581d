/*
 * Orders tool descriptors by localized name, putting nulls after everything else; getCategories
 * sorts each copied category's tools with it.
 */
package CVS.charts.tools;

import CVS.util.ObjectComparator;

import java.util.Objects;

class ToolEntryComparator implements ObjectComparator {

   public int compareTools(ToolDescriptor tool1, ToolDescriptor tool2) {
      if (Objects.equals(tool1, tool2)) {
         return 0;
      }
      if (Objects.isNull(tool1)) {
         return 1;
      }
      if (Objects.isNull(tool2)) {
         return -1;
      }
      // Names are compared with String.compareTo, so the order is case-sensitive and follows the
      // current language.
      return tool1.getName().compareTo(tool2.getName());
   }

   @Override
   public int compare(Object a, Object b) {
      return compareTools((ToolDescriptor) a, (ToolDescriptor) b);
   }
}
