/*
 * Answers MathContext name queries. loadFrom copies a list of SeriesDescriptor2 entries into its
 * own model and collects their names into a set for isKnownName. isFunctionName strips any leading
 * digits from a name and matches the rest against the Timeframe values, ignoring case.
 */
package CVS.indicator.builder;

import CVS.chart.SeriesDescriptor2;
import CVS.autocomplete.MathContext;
import CVS.indicator.formula.Timeframe;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashSet;

public class ReservedWordSet implements MathContext {
   private ObjectList model;
   private HashSet names = new HashSet();

   public ReservedWordSet() {
      model = new ObjectList();
   }

   public void loadFrom(ObjectList source) {
      // Both collections are cleared first, so each load replaces the previous contents. Every
      // source element must be a SeriesDescriptor2, or the cast below fails.
      names.clear();
      model.clear();
      model.addAll(source.getView());

      for (int i = 0; i < source.size(); i++) {
         SeriesDescriptor2 descriptor = (SeriesDescriptor2)source.get(i);
         names.add(descriptor.getName());
      }

   }

   @Override
   public ObjectListView getModel() {
      return model.getView();
   }

   @Override
   public boolean isKnownName(String name) {
      return names.contains(name);
   }

   // Skips leading digits and matches the rest against the timeframe names.
   @Override
   public boolean isFunctionName(String name) {
      boolean found = false;
      boolean leadingDigits = true;
      int digitCount = 0;

      for (int i = 0; leadingDigits && i < name.length(); i++) {
         if (Character.isDigit(name.charAt(i))) {
            digitCount++;
         } else {
            leadingDigits = false;
         }
      }

      String rest = name;
      // For example, "15xyz" has a digitCount of 2 and a rest of "xyz". The result is true only if
      // some Timeframe's toString equals the rest, ignoring case.
      if (digitCount > 0) {
         rest = name.substring(digitCount);
      }

      Timeframe[] timeframes = Timeframe.values();

      for (Timeframe timeframe : timeframes) {
         if (timeframe.toString().equalsIgnoreCase(rest)) {
            found = true;
            break;
         }
      }

      return found;
   }
}
