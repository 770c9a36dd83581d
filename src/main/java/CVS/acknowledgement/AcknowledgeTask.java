package CVS.acknowledgement;

import CVS.CVSApplication;
import CVS.util.RunnableTask;

import java.util.Objects;

// On the AWT thread get the result of the acknowledgment.
class AcknowledgeTask extends RunnableTask
{
    final AcknowledgeResult result;
    final SubscriptionAcknowledgement subscription;
    
    AcknowledgeTask(SubscriptionAcknowledgement subscription, AcknowledgeResult result)
    {
        // result is not null-checked.
        this.result = result;
        this.subscription = Objects.requireNonNull(subscription);
    }

    /**
     * isAgreed is read after showPopupOnTop returns, so the result holds only if that call blocks
     * until the popup closes.
     */
    @Override
    public void execute()
    {
        // Create the dialog that presents the terms of subscription to the user
        this.subscription.dialog = new AcknowledgementDialog(this.subscription.htmlContent);
        
        // Show the dialog
        this.subscription.dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        
        // Get the result of the acknowledgement
        this.result.acknowledged = this.subscription.dialog.isAgreed();
        
        // Release the acknowledgement dialog
        this.subscription.dialog.dispose();
    }
}
