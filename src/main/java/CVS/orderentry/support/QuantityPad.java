/*
 * Popup of six buttons that turns clicks into quantity commands for registered PadListener
 * objects. Each PadButton reports its command string back to this pad. A left click on reset
 * notifies onReset, and a left click on a step button notifies onIncrease with that step. A right
 * click on a step button notifies onDecrease. PadController reads the buttons through
 * getButtonCount and getButton to attach its hover tracking.
 */
package CVS.orderentry.support;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.GridLayout;

import javax.swing.BorderFactory;

public class QuantityPad extends PopupContent implements PadActionListener
{
    private PadButton[] buttons;
    /**
     * Registered PadListener objects, notified in the order they were added.
     */
    private ObjectList listeners;


    public QuantityPad()
    {
        try
        {
            listeners=new ObjectList(1);
            // Array order is the grid order. Each step button's command string is the number that
            // onLeftClick and onRightClick pass to listeners.
            buttons=new PadButton[6];
            buttons[0]=new PadButton("reset", this);
            buttons[0].setIcon(IconLoader.loadIcon("red_dot"));
            buttons[1]=new PadButton("1", this);
            buttons[1].setText("+1");
            buttons[2]=new PadButton("5", this);
            buttons[2].setText("+5");
            buttons[3]=new PadButton("10", this);
            buttons[3].setText("+10");
            buttons[4]=new PadButton("25", this);
            buttons[4].setText("+25");
            buttons[5]=new PadButton("100", this);
            buttons[5].setText("+100");
            // 2 rows of 6 / 2 = 3 columns, filled left to right and then top to bottom in array
            // order.
            setLayout(new GridLayout(2, buttons.length / 2));
            for(int n=0; n < buttons.length; n++)
            {
                add(buttons[n]);
            }
            // A gray line border with a 2-pixel inner margin on every side.
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ThemeColors.BORDER_GRAY),
                                                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        }
        catch(Throwable e)
        {
            // A failure here is reported, not thrown, and some buttons may be left unbuilt.
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - init");
        }
    }


    @Override
    public void dispose()
    {
        if(canClose())
        {
            return;
        }
        try
        {
            // Releases the listener list and then each button; a button's dispose drops its
            // reference back to this pad.
            listeners.release();
            for(int y=0; y < buttons.length; y++)
            {
                buttons[y].dispose();
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - release");
        }
        super.dispose();
    }


    public int getButtonCount()
    {
        return buttons.length;
    }


    public PadButton getButton(int n)
    {
        try
        {
            // An index out of range gives null, which PadController skips.
            if(n < 0 || n >= buttons.length)
            {
                return null;
            }
            return buttons[n];
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - button at index");
        }
        return null;
    }


    public void onLeftClick(String s)
    {
        try
        {
            // Maps each left-click command to a notification: reset notifies onReset, and "1",
            // "5", "10", "25" and "100" notify onIncrease by that number. Any other string does
            // nothing.
            if(s == "reset")
            {
                notifyReset();
            }
            else if(s == "1")
            {
                notifyIncrease(1);
            }
            else if(s == "5")
            {
                notifyIncrease(5);
            }
            else if(s == "10")
            {
                notifyIncrease(10);
            }
            else if(s == "25")
            {
                notifyIncrease(25);
            }
            else if(s == "100")
            {
                notifyIncrease(100);
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - mouse left clicked");
        }
    }


    public void onRightClick(String s)
    {
        try
        {
            // Right clicks only decrease: the reset command and unknown strings do nothing here.
            if(s == "1")
            {
                notifyDecrease(1);
            }
            else if(s == "5")
            {
                notifyDecrease(5);
            }
            else if(s == "10")
            {
                notifyDecrease(10);
            }
            else if(s == "25")
            {
                notifyDecrease(25);
            }
            else if(s == "100")
            {
                notifyDecrease(100);
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - mouse right clicked");
        }
    }


    public void addListener(PadListener listener)
    {
        listeners.add(listener);
    }


    public void removeListener(PadListener listener)
    {
        // Removal is by identity, so only the same instance that was added is removed.
        listeners.removeIdentity(listener);
    }


    private void notifyReset()
    {
        try
        {
            // The loop is inside the try, so a listener that throws stops delivery to every
            // listener after it.
            for(int n=0; n < listeners.size(); n++)
            {
                ((PadListener) listeners.get(n)).onReset();
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - notify listeners reset");
        }
    }


    private void notifyIncrease(int step)
    {
        try
        {
            // As with reset, an exception from one listener ends this increase for the listeners
            // after it.
            for(int n=0; n < listeners.size(); n++)
            {
                ((PadListener) listeners.get(n)).onIncrease(step);
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - notify listeners increase with: " + step);
        }
    }


    private void notifyDecrease(int step)
    {
        try
        {
            // An exception from one listener ends this decrease for the listeners after it.
            for(int n=0; n < listeners.size(); n++)
            {
                ((PadListener) listeners.get(n)).onDecrease(step);
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Quantity Editor - pad - notify listeners decrease with: " + step);
        }
    }
}
