/*
 * Single-method listener that is handed a RunnableTask when notified.
 */
package CVS.book.proxy;

import CVS.util.RunnableTask;

public interface BookEventListener {

    public void onEvent(RunnableTask task);
}
