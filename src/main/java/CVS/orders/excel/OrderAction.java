/*
 * The three order actions that can be confirmed; toString gives the English label that forms the
 * dialog title.
 */
package CVS.orders.excel;

public enum OrderAction {
   PLACE("Place"), CANCEL("Cancel"), AMEND("Amend");

   private final String label;

   private OrderAction(final String labelIn) {
      label = labelIn;
   }

   @Override
   public String toString() {
      return label;
   }
}
