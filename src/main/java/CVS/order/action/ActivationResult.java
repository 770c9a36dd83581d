/*
 * Carries a dialog task's answer back to ActivateParkedOrderAction: whether it was accepted, and
 * the chosen orders.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;

class ActivationResult {
    volatile ObjectListView orders;
    volatile boolean done;
    
     ActivationResult( final ActivateParkedOrderAction dialog ) {
         this.orders = null;
     }
}
