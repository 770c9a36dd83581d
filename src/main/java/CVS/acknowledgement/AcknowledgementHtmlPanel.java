package CVS.acknowledgement;

import CVS.ComponentsV2.TransparentPanel;
import CVS.util.BrowserHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.awt.BorderLayout;

/**
 * Component responsible for displaying the HTML contents of the acknowledgement
 * text.
 */
public class AcknowledgementHtmlPanel extends TransparentPanel implements ICVSBrowserImplListener
{
    // The browser used to display HTML
    IBrowserImpl browser;
    
    /**
     * The browser is created later on the "JX" context, so browser stays null until
     * InitializeBrowserTask runs, and every method here must allow for that.
     */
    public AcknowledgementHtmlPanel()
    {
        // Initialize the browser on the browser context
        ContextRegistry.getOrCreateInstance().getContext("JX").execute(new InitializeBrowserTask(this));
    }

    /**
     * Release this component.
     */
    @Override
    public void dispose()
    {
        if(canClose())
            return;
        
        // Release the browser on the browser context
        ContextRegistry.getOrCreateInstance().getContext("JX").execute(new ReleaseBrowserTask(this));
        
        // Browser release is only queued on the JX context; this call does not wait for it to
        // finish.
        super.dispose();
    }
    
    /**
     * Release the browser.
     */
    final void releaseBrowser()
    {
        try
        {
            // Null if creation failed or release already ran, so repeated releases do nothing.
            if(this.browser != null)
            {
                // This panel is detached before release so no page events reach it during
                // teardown.
                this.browser.removeBrowserListener(this);
                this.browser.release();
                // Cleared so later setContent, addListener and pageLoaded calls see no browser.
                this.browser = null;
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,this.getClass(), "Acknowledgement HTML - release");
        }
    }

    /**
     * Initialize the browser.
     */
    final void initializeBrowser()
    {
        try
        {
            FlaggedBrowserDescriptor desc = new FlaggedBrowserDescriptor();
            // Only page content is shown; the address bar is hidden.
            desc.enableAddressBar(false);
            
            // If creation throws, browser stays null and the error is only reported.
            this.browser = BrowserHelper.createBrowser(desc);
            this.browser.addBrowserListener(this);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,this.getClass(), "Acknowledgement HTML - initialize");
        }
    }
    
    /**
     * Build the layout.
     */
    final void buildLayout()
    {
        try
        {
            // Build the layout
            this.setLayout(new BorderLayout());
            // If the browser failed to initialize, the null dereference here is caught and
            // reported.
            this.add(this.browser.getContentPane(), BorderLayout.CENTER);

            // Refresh
            this.revalidate();
            this.repaint();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,this.getClass(), "Acknowledgement HTML - build layout");
        }
    }
    
    /**
     * Associate the content to the embedded HTML window.
     * 
     * @param html The content in HTML to display.
     */
    public void setContent(String html)
    {
        try
        {
            // Until the browser exists, the content is queued on the JX context where the browser
            // is being created.
            if(this.browser == null)
                ContextRegistry.getOrCreateInstance().getContext("JX").execute(new SetContentTask(this,html));
            else
                this.applyContent(html);
        }
        catch(Throwable t)
        {
            // The reported text includes the whole HTML content.
            ErrorReporter.report(t,this.getClass(), "Acknowledgement HTML - set text: " + html);
        }
    }
    
    /**
     * Associate the content to the embedded HTML window.
     * 
     * @param html The content in HTML to display.
     */
    final void applyContent(String html)
    {    
        if(this.browser != null)
        {
            this.browser.setContent(html);
            this.browser.getInternalBrowser().resize(1,1);
        }
    }

    /**
     * Add a listener to the browser events.
     * 
     * @param listener The listener to add.
     */
    public void addListener(ICVSBrowserImplListener listener)
    {
        if(this.canClose())
            return;
        
        // Same pattern as setContent: while the browser is null, AddListenerTask adds the listener
        // on the JX context.
        if(this.browser == null)
            ContextRegistry.getOrCreateInstance().getContext("JX").execute(new AddListenerTask(this,listener));
        else
            this.browser.addBrowserListener(listener);
    }
    
    /**
     * Remove a listener from the browser.
     * 
     * @param listener The listener to remove.
     */
    public void removeListener(ICVSBrowserImplListener listener)
    {
        // Does nothing before the browser exists or after it is released.
        if(this.browser != null)
            this.browser.removeBrowserListener(listener);
    }
    
    @Override
    public void pageLoading()
    {
        // Nothing is required here
    }

    /**
     * After release this returns early; the scroll is scheduled with a short delay instead of
     * running at once.
     */
    @Override
    public void pageLoaded()
    {
        // On page load
        if(this.browser == null)
            return;
        
        // Cause the browser window to scroll to the top of the page
        TimerRegistry.getInstance().getDefaultGroup().schedule(new ScrollToTopTask(this),50L);
        
        // Refresh
        this.revalidate();
        this.repaint();
    }

    @Override
    public void exitWindow()
    {
        // Nothing is required here
    }
}
