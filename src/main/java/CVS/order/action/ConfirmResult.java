/*
 * Carries a dialog's approval from the Swing task back to the waiting caller.
 */
package CVS.order.action;

class ConfirmResult {
   /**
    * Volatile so the Swing thread's write is visible to the thread reading it afterwards.
    */
   volatile boolean approved;
}
