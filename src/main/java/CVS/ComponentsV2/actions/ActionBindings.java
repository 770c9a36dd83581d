package CVS.ComponentsV2.actions;

import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * The key strokes bound to action ids for the session. reset() drops them all, before the
 * settings are saved, so the next session binds its own.
 */
public class ActionBindings
{
    private static final ActionBindings instance = new ActionBindings();

    private final Map<KeyStroke, String> bindings = new HashMap<KeyStroke, String>();

    public static ActionBindings getInstance()
    {
        return instance;
    }

    private ActionBindings()
    {
    }

    /**
     * Binds the stroke to the action, replacing the action it was bound to.
     */
    public synchronized void bind(KeyStroke stroke, String actionId)
    {
        bindings.put(stroke, actionId);
    }

    public synchronized void unbind(KeyStroke stroke)
    {
        bindings.remove(stroke);
    }

    /**
     * @return the action bound to the stroke, or null.
     */
    public synchronized String getActionId(KeyStroke stroke)
    {
        return bindings.get(stroke);
    }

    public synchronized void reset()
    {
        bindings.clear();
    }
}
