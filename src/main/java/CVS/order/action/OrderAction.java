/*
 * Common base for order actions; it passes the action name up to Action2.
 */
package CVS.order.action;

import CVS.action.Action2;

abstract class OrderAction extends Action2 {
   public OrderAction(String name) {
      super(name);
   }
}
