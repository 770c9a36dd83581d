/*
 * Shows a QuantityPad below an IntegerEditor while the pointer is over the editor's field, the pad
 * or one of its buttons, and hides it once the pointer is over none of them. Three hover listeners
 * each set or clear one flag and queue the shared show or hide task through
 * ThreadSupport.invokeLater. showPad and hidePad check all the flags when they run. release clears
 * the flags, hides the pad and detaches the listeners.
 */
package CVS.orderentry.support;

import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Point;

public class PadController extends LifecycleObject
{
    private IntegerEditor component;
    private QuantityPad pad;
    private PadLeftHoverListener leftListener;
    private PadHoverListener padListener;
    private PadButtonHoverListener buttonListener;
    /**
     * The three flags together decide visibility: if any is set the pad should show, and it is
     * hidden only when all are clear.
     */
    private boolean leftPressed;
    private boolean padHovered;
    private boolean buttonHovered;
    private ShowPadTask showTask;
    private HidePadTask hideTask;
    
    
    
    public PadController(IntegerEditor component, QuantityPad pad)
    {
        this.component=component;
        this.pad=pad;
        // Both tasks are created once and reused for every request. A failure here is reported,
        // not thrown, so the controller may be left only partly wired.
        try
        {
            showTask=new ShowPadTask(this);
            hideTask=new HidePadTask(this);
            leftListener=new PadLeftHoverListener(this);
            component.getFieldComponent().addMouseListener(leftListener);
            padListener=new PadHoverListener(this);
            pad.addMouseListener(padListener);
            buttonListener=new PadButtonHoverListener(this);
            for(int n=0; n < pad.getButtonCount(); n++)
            {
                PadButton button=pad.getButton(n);
                if(button != null)
                {
                    button.addMouseListener(buttonListener);
                }
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - controller - init");
        }
    }
    
    
    public void release()
    {
        if(isReleased2())
        {
            return;
        }
        try
        {
            // The flags are cleared first because hidePad does nothing while any of them is set.
            padHovered=false;
            leftPressed=false;
            buttonHovered=false;
            hidePad();
            for(int n=0; n < pad.getButtonCount(); n++)
            {
                PadButton button=pad.getButton(n);
                if(button != null)
                {
                    button.removeMouseListener(buttonListener);
                }
            }
            buttonListener=null;
            pad.removeMouseListener(padListener);
            padListener=null;
            component.getFieldComponent().removeMouseListener(leftListener);
            leftListener=null;
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - controller - release");
        }
        super.release();
    }
    
    
    /**
     * Ignored while the editor is disabled, so a disabled editor never opens the pad from its
     * field.
     */
    final void onLeftPressed()
    {
        if(component.isEnabled())
        {
            leftPressed=true;
            ThreadSupport.invokeLater(showTask);
        }
    }
    
    
    final void onLeftReleased()
    {
        if(component.isEnabled())
        {
            leftPressed=false;
            ThreadSupport.invokeLater(hideTask);
        }
    }
    
    
    /**
     * The work is queued rather than done here, so the flags are read when the task runs. If the
     * pointer leaves the field and enters the pad before the queued hide runs, the hide finds
     * padHovered set and keeps the pad open.
     */
    final void onPadEntered()
    {
        padHovered=true;
        ThreadSupport.invokeLater(showTask);
    }
    
    
    final void onPadExited()
    {
        padHovered=false;
        ThreadSupport.invokeLater(hideTask);
    }
    
    
    final void onButtonEntered()
    {
        buttonHovered=true;
        ThreadSupport.invokeLater(showTask);
    }
    
    
    final void onButtonExited()
    {
        buttonHovered=false;
        ThreadSupport.invokeLater(hideTask);
    }
    
    
    final void showPad()
    {
        // A show still queued when release runs does nothing.
        if(isReleased2())
        {
            return;
        }
        if(!leftPressed && !padHovered && !buttonHovered)
        {
            return;
        }
        if(pad.isShowing())
        {
            return;
        }
        try
        {
            Point p=component.getLocationOnScreen();
            // The pad opens just under the editor: an editor at screen point (200, 300) that is 24
            // high puts the pad at (200, 324).
            pad.showAtXY(component, p.x, p.y+component.getHeight());
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - controller - show pad");
        }
    }
    
    
    final void hidePad()
    {
        // Hides only if no flag is set when the task runs, so an exit followed quickly by another
        // entry leaves the pad open.
        if(leftPressed || padHovered || buttonHovered)
        {
            return;
        }
        try
        {
            pad.closeWindow();
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - controller - hide pad");
        }
    }
}
