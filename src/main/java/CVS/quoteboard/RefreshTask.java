/*
 * Task that refreshes the board's editor popup when run; a null board is rejected at construction.
 */
package CVS.quoteboard;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask
{
    final QuoteBoard table;
        
    RefreshTask(final QuoteBoard t) {
        Objects.requireNonNull(t);
        this.table = t;
    }
    
    @Override
    protected void execute() {
        this.table.refreshEditorPopup();
    }
}
