/*
 * Carries one volatile cancel flag, so a write made on one thread is visible to readers on other
 * threads.
 */
package CVS.order.action;

class CancelFlag {
   volatile boolean cancelled;
}
