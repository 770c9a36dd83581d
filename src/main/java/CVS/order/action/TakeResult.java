/*
 * Carries the fill dialog's outcome back to the waiting thread; the fields are volatile so the
 * dialog thread's writes are seen.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;

class TakeResult
{
    volatile boolean success;
    
    volatile ObjectListView positions;
}
