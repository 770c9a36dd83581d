/*
 * Carries a dialog task's outcome back to the waiting thread; the fields are volatile so the
 * waiting thread sees writes made on the dialog thread.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;

class RolloverResult
{ 
    volatile boolean success;

    volatile ObjectListView positions;
}
