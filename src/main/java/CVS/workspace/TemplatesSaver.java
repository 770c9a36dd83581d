/*
 * Operation that hands the dialog panel's settings to the quote handler; preparation and
 * completion do nothing.
 */
package CVS.workspace;

import CVS.quotes.DataSourceSettings;
import CVS.quotes.ServerAPI;
import CVS.util.LargeOperation;

class TemplatesSaver extends LargeOperation {
    
    private DataSourceSettings templateSet;
    
    final ArrangeTemplatesDialog dialog;
    
    TemplatesSaver(ArrangeTemplatesDialog dialog, boolean sync) {
        super(sync);
        if (dialog == null)
            throw new NullPointerException();        
        this.dialog = dialog;
        
        // The clone is taken in the constructor, so the dialog's panel must already be loaded, and
        // doWork never touches the panel.
        this.templateSet = (DataSourceSettings)this.dialog.panel.getSettings().clone();
    }
    
    @Override
    public void doWork() {
        ServerAPI.getInstance().getQuoteHandler().setDataSource(this.templateSet);
        // The clone is released once the handler has been given it.
        this.templateSet.release();
    }
    
    @Override
    public void prepare() {
    }

    @Override
    public void complete() {
    }
}
