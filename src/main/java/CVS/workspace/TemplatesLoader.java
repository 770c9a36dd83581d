/*
 * Operation that fetches the quote handler's data-source settings in doWork. In complete it wraps
 * them in a DataSourcePanel, places that in the dialog's content area and stores it in the
 * dialog's panel field.
 */
package CVS.workspace;

import CVS.quotes.DataSourcePanel;
import CVS.quotes.DataSourceSettings;
import CVS.quotes.ServerAPI;
import CVS.util.LargeOperation;

import java.awt.BorderLayout;

class TemplatesLoader extends LargeOperation {
    
    private DataSourceSettings templateSet;
    final ArrangeTemplatesDialog dialog;
    
    TemplatesLoader(ArrangeTemplatesDialog dialog, boolean sync) {
        super(sync);
        if (dialog == null)
            throw new NullPointerException();
        this.dialog = dialog;
    }
    
    @Override
    public void prepare() {
    }
    
    @Override
    public void doWork() {
        this.templateSet = ServerAPI.getInstance().getQuoteHandler().getDataSource();
    }

    @Override
    public void complete() {
        // The panel field set here is the one that TemplatesSaver and the dialog's dispose later
        // use.
        this.dialog.panel = new DataSourcePanel(this.templateSet);
        this.dialog.contentPanel.setLayout(new BorderLayout());
        this.dialog.contentPanel.add(this.dialog.panel, BorderLayout.CENTER);
    }
}
