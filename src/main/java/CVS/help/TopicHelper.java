package CVS.help;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Keeps the help topic of the component that holds the focus. A component names its topic with
 * the client property TOPIC_KEY; the nearest named ancestor wins, else the window's name is used.
 */
public class TopicHelper implements PropertyChangeListener
{
    public static final String TOPIC_KEY = "HelpTopic";

    private boolean started;
    private String topic;

    /**
     * Starts following the focus owner.
     */
    public void start()
    {
        if (started)
            return;
        started = true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
        refresh();
    }

    /**
     * Stops following the focus owner; the last topic is kept.
     */
    public void stop()
    {
        if (!started)
            return;
        started = false;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", this);
    }

    /**
     * Reads the topic of the current focus owner again, as after a settings change.
     */
    public void refresh()
    {
        topic = findTopic(KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
    }

    public void release()
    {
        stop();
        topic = null;
    }

    /**
     * @return the help topic of the focused component, or null when none is known.
     */
    public String getTopic()
    {
        return topic;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        // A focus moving to another application gives null: the last topic stays.
        if (e.getNewValue() instanceof Component)
        {
            topic = findTopic((Component) e.getNewValue());
        }
    }

    public static String findTopic(Component c)
    {
        for (Component p = c; p != null; p = p.getParent())
        {
            if (p instanceof JComponent)
            {
                Object t = ((JComponent) p).getClientProperty(TOPIC_KEY);
                if (t != null)
                    return t.toString();
            }
            if (p instanceof Window)
                return p.getName();
        }
        return null;
    }
}
