package CVS.order.cxlr;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows or hides the profit panel on the UI thread.
 */
class VisibilityTask extends RunnableTask{
    final CancelReplaceOrderPreview owner;//controlling dialog
    final boolean visible;//true if panel should show profit price views
    
    VisibilityTask(CancelReplaceOrderPreview context,boolean visible){
        this.visible=visible;
        Objects.requireNonNull(context);
        this.owner=context;
    }
    @Override
    protected void execute(){
        //show or hide the profit panel
        owner.pnlPanel.setVisible(this.visible);
    }
}
