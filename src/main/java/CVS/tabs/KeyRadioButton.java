/*
 * A radio button that hands its own label to a CommandListener when an action leaves it selected.
 * It also maps the Enter and Escape keys to onStart and onStop on the StartStopListener entries in
 * its listeners list. Construction and finalization are reported to InstanceMonitor.
 */
package CVS.tabs;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JRadioButton;

public class KeyRadioButton extends JRadioButton implements ActionListener
{
    private CommandListener callback;
    private String label;
    private ObjectList listeners;
    private RadioKeyListener keyListener;

    public KeyRadioButton(String text)
    {
        super(text);

        InstanceMonitor.getInstance().onInstanceCreated(getClass());

        label = text;

        // The button listens to its own actions so actionPerformed can forward the label given at
        // construction.
        addActionListener(this);

        listeners = new ObjectList(1);

        keyListener = new RadioKeyListener(this);

        addKeyListener(keyListener);
    }

    protected void finalize()
                     throws Throwable
    {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());

        super.finalize();
    }

    public void setCallback(CommandListener response)
    {
        callback = response;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Actions that leave the button deselected, or that arrive with no callback set, are
            // ignored; a failure inside the callback is reported instead of reaching Swing.
            if (isSelected())
                if (callback != null)
                    callback.handle(label);
        }
        catch(Throwable e1)
        {
            ErrorReporter.report(e1, getClass());
        }
    }

    final void handleKey(KeyEvent e) {
	    // Each non-null listener gets onStart for Enter or onStop for Escape, and other keys do
	    // nothing; an exception from one listener is reported so the rest still run.
	    for (int i = 0; i < listeners.size(); i++) {
		    StartStopListener listener = (StartStopListener)listeners.get(i);

		    if (listener != null) {
			    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				    try	{
					    listener.onStart();
				    }
				    catch(Exception e1) {
					    ErrorReporter.report(e1, this.getClass(), "Components/CVSRadioButton - enterPerformed");
				    }
			    }
			    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				    try	{
					    listener.onStop();
				    }
				    catch(Exception e1) {
					    ErrorReporter.report(e1, this.getClass(), "Components/CVSRadioButton - escapePerformed");
				    }
			    }
		    }
	    }
    }
}
