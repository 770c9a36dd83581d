/*
 * Orders FrameAction objects by the string form of their Action.NAME values, case-sensitively
 * through String.compareTo; compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package CVS.workspace;

import java.util.Comparator;
import java.util.Objects;

import javax.swing.Action;

class ActionNameComparator implements Comparator {
   ActionNameComparator(final WorkspacesPane frame) {
      Objects.requireNonNull(frame);
   }

   public int compareNames(final FrameAction a1, final FrameAction a2) {
      return a1.getValue(Action.NAME).toString().compareTo(
         a2.getValue(Action.NAME).toString());
   }

   @Override
   public int compare(final Object o1, final Object o2) {
      return compareNames((FrameAction) o1, (FrameAction) o2);
   }

}
