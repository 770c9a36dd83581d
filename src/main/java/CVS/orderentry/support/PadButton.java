/*
 * Pad button that sends its command string to a PadActionListener on left, double and right
 * clicks, and reports any exception the listener throws instead of passing it on.
 */
package CVS.orderentry.support;

import CVS.ComponentsV2.ComponentButton;
import CVS.util.ErrorReporter;

class PadButton extends ComponentButton
{
    /**
     * Set to null by dispose, so a click after that throws inside the try and is reported.
     */
    private PadActionListener listener;
    
    
    public PadButton(String command, PadActionListener listener)
    {
        super(command);
        this.listener=listener;
        // Not focusable, so clicking the button leaves keyboard focus where it was.
        setFocusable(false);
        setFocusPainted(false);
    }
    
    
    public void dispose()
    {
        listener=null;
        super.dispose();
    }
    
    
    protected void onClick()
    {
        try
        {
            listener.onLeftClick(getCommand());
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad button - mouse left clicked");
        }
    }
    
    
    /**
     * A double click sends the command once more, the same as a single click.
     */
    protected void onDoubleClick()
    {
        onClick();
    }
    
    
    protected void onRightClick()
    {
        try
        {
            listener.onRightClick(getCommand());
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad button - mouse right clicked");
        }
    }
}
