package CVS.acknowledgement;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.panes.OkPane;
import CVS.ComponentsV2.window.WindowContent;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.WindowConstants;

/**
 * Popup of acknowledgement. It shows the HTML content of the subscription
 * terms and records whether the user agreed with them.
 */
public class AcknowledgementDialog extends PopupContent
{
    // Listeners
    private DialogBrowserListener browserListener;
    private DialogCallback callback;
    
    // User interface
    private KeyboardManager buttonBar;
    private DialogActionListener actionListener5;
    private OkPane okButton;
    
    // HTML panel
    private AcknowledgementHtmlPanel browserPanel;

    // Indicates if the client acknowledged the popup.
    boolean agreed;
    
    /**
     * loadContent must run before buildLayout, which adds browserPanel to the layout.
     */
    public AcknowledgementDialog(String html)
    {
        // Define the dialog attributes
        this.setTitle(Messages.getMessage("General", "id_subscription"));
        this.setWindowType(WindowConstants.HIDE_ON_CLOSE);
    
        // Initialize
        this.actionListener5 = new DialogActionListener(this);
        this.callback = new DialogCallback(this);
    
        // Load the content
        this.loadContent(html);
        
        // Build the layout
        this.buildLayout();
        
        // Compute the size of the window
        Dimension size = this.computeDialogSize();
        this.setDialogSize(size);
    }
    
    /**
     * Release this component.
     */
    @Override
    public void dispose()
    {
        if(this.canClose())
            return;

        // Remove the listeners
        this.browserPanel.removeListener(this.browserListener);
        this.removeListener(this.callback);
        this.buttonBar.removeActionListener(this.actionListener5);
        
        // Release the child components
        this.buttonBar.release();
        this.okButton.dispose();
        // Only queues the browser release on the JX context.
        this.browserPanel.dispose();
        
        super.dispose();
    }

    /**
     * Build the layout.
     */
    private void buildLayout()
    {        
        // Create the OK button.
        this.okButton =  new OkPane(BoxLayout.X_AXIS,Messages.getMessage("General", "id_agree"));
        this.okButton.setBorder(BorderFactory.createEmptyBorder(10,0,10,0));
        this.okButton.addCommandListener(this.getActionListener());
        
        // Compute scaled font
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        
        // Compute the scaled position of the button
        int x = (int)SwingUtils2.linearScale(185.0,465.0, font.getSize());
        
        // Compute the height of the OK button
        int height = metrics.getHeight() + 14;
        // The button is at least 40 pixels tall: a font height of 20 gives 34, which is raised to
        // 40.
        height = Math.max(height, 40);
        // The "Ok" command must match the string checked in onCommand and DialogActionListener.
        this.okButton.addButton("Ok",x,height);
        
        // Build the layout of the popup
        this.setLayout(new BorderLayout(10,10));
        // browserPanel must already exist here.
        this.add(this.browserPanel, BorderLayout.CENTER);
        this.add(this.okButton, BorderLayout.SOUTH);
        this.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
        
        // Keyboard shortcuts for closing and accepting the popup
        this.buttonBar = new KeyboardManager(this);
        // Escape sends "Close" and Enter sends "Ok" to DialogActionListener while the dialog's
        // window has focus.
        this.buttonBar.registerAction(new KeyActionDescriptor("Close",KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.buttonBar.registerAction(new KeyActionDescriptor("Ok",KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.actionListener5 = new DialogActionListener(this);
        this.buttonBar.addActionListener(this.actionListener5);
        
        // Register the listener
        this.addListener(this.callback);
        
        // Allow resizing window
        this.setResizable(true);
    }

    /**
     * Load the content of the dialog the client must accept.
     * 
     * @param html The content in HTML.
     */
    private void loadContent(String html)
    {
        // Create the browser
        this.browserListener = new DialogBrowserListener(this);
        this.browserPanel = new AcknowledgementHtmlPanel();
        this.browserPanel.addListener(this.browserListener);
        
        // Set the content
        this.browserPanel.setContent(html);
    }

    /**
     * Compute and return the size of the dialog window, limited to 85% of the
     * screen width and 80% of the screen height.
     * 
     * @return The computed size of the dialog window.
     */
    private Dimension computeDialogSize()
    {
        // Use default size
        Dimension size = new Dimension(1024,700);
        
        // The 1024x700 default can only shrink here, never grow.
        try
        {
            // Obtain the size of the screen
            Dimension screen = ScreenHelper.getInstance().getScreenSize(this.getGraphicsConfiguration());
            
            // Compute the maximum size of the window
            int maxWidth = 85 * screen.width / 100;
            // On a 1920x1080 screen the caps are 1632x864, so 1024x700 is kept; on 1024x768 they
            // are 870x614, which is the result.
            int maxHeight = 80 * screen.height / 100;
            
            // Limit the size of the window to this size
            if(size.width > maxWidth)
                size.width = maxWidth;
            
            if(size.height > maxHeight)
                size.height = maxHeight;
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Acknowlegment window - compute dialog size");
        }
        
        // On failure the default size is returned, possibly with only the width capped.
        return size;
    }

    /**
     * Add 1 pixel to the width of the popup window and set it back later,
     * forcing the window to lay out its content again.
     */
    final void applyResizePatch()
    {
        try
        {
            WindowContent window = this.getPopup();
            // Null when the popup is not shown, in which case nothing is resized.
            if(window != null)
            {
                final Rectangle bounds = window.getBounds();
                // The one-pixel change forces a new layout; the original bounds are restored on a
                // later Swing event, so the final size is unchanged.
                window.setBounds(bounds.x, bounds.y, bounds.width + 1, bounds.height);
                SwingUtils.invokeLater(()->window.setBounds(bounds.x, bounds.y,bounds.width, bounds.height));
            }
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, this.getClass(), "Acknowledgement window - resize patch");
        }
    }
    
    @Override
    protected void onCommand(String command)
    {
        // command must not be null.
        if(command.equals("Ok"))
        {
            // This is the only place that sets agreed to true; DialogCallback.onEnd sets it back
            // to false.
            this.agreed = true;
            this.hidePopup();
        }
        else
            super.onCommand(command);
    }

    /**
     * Indicate if the client agreed with the acknowledgement.
     * 
     * @return true if the client agreed, false otherwise.
     */
    public boolean isAgreed()
    {
        return this.agreed;
    }
}
