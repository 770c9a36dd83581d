/*
 * Builds a centred Ok button between horizontal glue and binds Enter and Escape, anywhere in the
 * focused window, to the same "Ok" command. A caller registers one StringActionListener through
 * updateQuote, which feeds both the button and the keyboard manager, so a click and either key
 * reach that listener the same way. removeQuote detaches the listener from both sources, and
 * releasePanel tears down the keyboard manager and button before the base panel.
 */
package CVS.strategy.ui;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Confirmation panel with Ok button 
 */
class ConfirmationPanel extends TransparentPanel
{
    //
    // Declarations
    //
    // Buttons
    private BevelButton okButton;
    
    // Keyboard manager
    private KeyboardManager keyboardManager;
    
    //
    // Implementation
    //
    // Create confirmation panel
    public ConfirmationPanel()
    {
        // Any failure while building the button is reported and swallowed. The keyboard manager
        // below is still created, so shortcuts are registered even if okButton was never set.
        try {
            Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            this.okButton = new BevelButton("Ok");
            this.okButton.setUI(StyledButtonUI.createConfirmation());
            this.okButton.setText(Messages.getMessage("OrderEntry", "Ok"));
            this.okButton.setFont(font);
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            this.add(Box.createHorizontalGlue());
            this.add(this.okButton);
            this.add(Box.createHorizontalGlue());
            // The fixed 160 by 40 size keeps the button from stretching into the glue on either
            // side.
            this.okButton.setFixedSize(160, 40);
        }
        catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "Strategy can't start confirmation");
        }
        // Keyboard shortcuts
        this.keyboardManager = new KeyboardManager(this);
        // Must follow creation of the keyboard manager, since addLevels registers its actions into
        // it.
        this.addLevels();
    }
    
    // Release panel
    @Override
    public void releasePanel()
    {
        this.keyboardManager.release();
        this.okButton.release();
        super.releasePanel();
    }
    
    /**
     * Register command listener
     */
    public void updateQuote(StringActionListener listener)
    {
        this.okButton.addCommandListener(listener);
        this.keyboardManager.addActionListener(listener);
    }
    
    /**
     * Unregister command listener
     */
    public void removeQuote(StringActionListener listener)
    {
        this.okButton.removeCommandListener(listener);
        this.keyboardManager.removeActionListener(listener);
    }
    
    // Add key listeners
    private void addLevels()
    {
        // Both keys carry the command "Ok", so Escape confirms rather than cancels, and listeners
        // cannot tell the two keys apart.
        this.keyboardManager.registerAction(new KeyActionDescriptor("Ok", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.keyboardManager.registerAction(new KeyActionDescriptor("Ok", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    
    // Change font
    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // okButton is null when setFont runs before the constructor assigns it, or when button
        // creation threw.
        if (this.okButton != null) {
            this.okButton.setFont(font);
        }
    }
    
}
