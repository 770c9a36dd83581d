package CVS.filter.header;

import CVS.util.RunnableTask;

/**
 * Updates the UI of a filter table header.
 */
class HeaderUpdater extends RunnableTask
    {
    final FilterTableHeader header;
    
    HeaderUpdater(FilterTableHeader header)
        {
        super();
        this.header = header;
        }
    
    @Override
    protected void execute()
        {      
        // Queued by the constructor so the header's UI is reset on the event thread.
        header.updateUI();
        }
    }
