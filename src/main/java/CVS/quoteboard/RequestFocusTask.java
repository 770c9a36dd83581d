/*
 * Task that, when run, moves keyboard focus to the board's cell editor; the board must be non-null
 * at construction.
 */
package CVS.quoteboard;

import CVS.util.RunnableTask;

import java.util.Objects;

class RequestFocusTask extends RunnableTask
{
    final QuoteBoard table;
        
    RequestFocusTask(final QuoteBoard t) {
        Objects.requireNonNull(t);
        this.table = t;
    }
    
    @Override
    public void execute() {
        this.table.cellEditor.requestFocusInWindow();
    }
}
