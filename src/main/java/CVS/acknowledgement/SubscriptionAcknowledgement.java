package CVS.acknowledgement;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.quotes.ConnectableQuoteSource;
import CVS.quotes.ServiceLocator;
import CVS.xml.XmlNode;

/**
 * Class responsible for displaying the acknowledgement popup and sending the
 * confirmation once the user accepts it.
 */
public class SubscriptionAcknowledgement extends LifecycleObject
{
    // The HTML content
    String htmlContent;
    
    // User data
    private String user;
    private String firm;
    
    // The acknowledgement dialog
    AcknowledgementDialog dialog;
    
    /**
     * Class constructor
     * 
     * @param acknowledgement Node with the acknowledgement's content.
     * @param user User name.
     * @param firm Firm identifier.
     */
    public SubscriptionAcknowledgement(XmlNode acknowledgement,String user,String firm)
    {
        // With any null argument the fields stay null, and acknowledge then returns true without
        // showing a dialog.
        if(acknowledgement == null || user == null || firm == null)
            return;
        
        // Initialize
        this.user = user;
        this.firm = firm;
        
        // Process the HTML content
        this.htmlContent = this.extractHtml(acknowledgement);
    }
    
    @Override
    public void release()
    {
        if(this.isReleased2())
            return;
        
        // dialog is set only after acknowledge has shown it.
        if(this.dialog != null)
            this.dialog.dispose();
        
        super.release();
    }
    
    /**
     * Extract the HTML content from the provided XML node.
     * 
     * @param acknowledgement The XML node with the HTML data.
     * @return The extracted HTML data.
     */
    private String extractHtml(XmlNode acknowledgement)
    {
        try
        {
            final String html = acknowledgement.getValue();
            // Empty content is turned into null so acknowledge treats both alike.
            return html == null || html.isEmpty() ? null : html;
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,this.getClass(), "Subscription acknowledgement - get HTML content");
            return null;
        }
    }
    
    /**
     * Request the acknowledgement from the client. If it is accepted, the
     * confirmation is sent to the server.
     * 
     * @return true if the client accepted the policy or there is no content,
     *         false otherwise.
     */
    public boolean acknowledge()
    {
        // Without content there is nothing to acknowledge
        if(this.htmlContent == null || this.htmlContent.isEmpty())
            return true;
        
        // Show the dialog on the Swing thread and wait for the result
        AcknowledgeResult result = new AcknowledgeResult(this);
        AcknowledgeTask task = new AcknowledgeTask(this,result);
        // Blocks the calling thread until AcknowledgeTask has run on the Swing thread.
        SwingUtils.invokeAndWait(task);
        
        // Get the result
        boolean agreed = result.acknowledged;
        if(agreed)
        {
            // The result of sending is not checked; acceptance returns true even if the
            // confirmation fails.
            this.sendConfirmation();
            return true;
        }
        else
            return false;
    }

    /**
     * Send the confirmation to the server of the acknowledgement of the user.
     * 
     * @return true if the response is valid, false otherwise.
     */
    private boolean sendConfirmation()
    {
        try
        {
            // The request carries user, firm and acknowledge="true".
            XmlNode xml = new XmlNode("subscription");
            xml.setAttribute("user", this.user);
            xml.setAttribute("firm", this.firm);
            xml.setAttribute("acknowledge","true");
            ConnectableQuoteSource qs = ServiceLocator.getInstance();
            // true only when the server's reply is valid; any exception yields false.
            return qs.isQuoteValid(qs.requestQuote(qs.getName(), qs.parseQuote(xml)));
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,this.getClass(), "Subscription acknowledgement - send confirmation");
            return false;
        }
    }
}
