package CVS.equity.derivatives.settings;

import java.util.Objects;

/**
 * One saved filter of a product type: the filter's name and the two ends of the range it keeps,
 * as text.
 */
class FilterRule {

   private final String name;
   private final String leftValue;
   private final String rightValue;

   FilterRule( FilterSettings owner, String name, String leftValue, String rightValue ) {
      Objects.requireNonNull( owner );
      this.name = name;
      this.leftValue = leftValue;
      this.rightValue = rightValue;
   }

   public String getName() {
      return name;
   }

   public String getLeftValue() {
      return leftValue;
   }

   public String getRightValue() {
      return rightValue;
   }
}
