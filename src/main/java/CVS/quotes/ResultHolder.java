/*
 * Mutable box that carries a result from a task back to the code that ran it.
 */
package CVS.quotes;

class ResultHolder
{
    /**
     * Volatile, so a value set on the event thread is seen by the thread that reads it after
     * invokeAndWait.
     */
    volatile Object value;
}
