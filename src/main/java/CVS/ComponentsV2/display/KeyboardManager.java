/*
 * Binds named key actions on one Swing component and passes each fired action on to registered
 * listeners. registerAction builds a KeyStroke from a KeyActionDescriptor, stores a
 * KeyStrokeAction under the descriptor's name in the component's ActionMap, and maps the stroke to
 * that name in the InputMap for the chosen focus condition. The package-private notifyListeners
 * hands a fired action to every StringActionListener, then to every KeyStrokeListener. Lookups
 * scan an InputMap for a stroke whose bound name matches. Lookup and registration methods catch
 * Throwable and report it through ErrorReporter instead of throwing, and they return early once
 * release has cleared the component.
 */
package CVS.ComponentsV2.display;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class KeyboardManager extends LifecycleObject
{

    /**
     * The component whose ActionMap and InputMaps are edited; release sets it to null, after which
     * lookups and registrations return at once.
     */
    private JComponent component;

    /**
     * Listeners given only the action name when a binding fires.
     */
    private ObjectList actionListeners;
    /**
     * Listeners given both the stroke and the action name.
     */
    private ObjectList strokeListeners;

    public KeyboardManager(JComponent component)
    {
        this.component = component;
        actionListeners = new ObjectList(1);
        strokeListeners = new ObjectList(1);
    }

    @Override
    public void release()
    {
        // A second release does nothing; unregisterAll runs before the component is cleared
        // because it returns early when the component is null.
        if (isReleased2())
        {
            return;
        }
        super.release();
        unregisterAll();
        actionListeners.release();
        strokeListeners.release();
        component = null;
    }

    /**
     * Returns the first key stroke in the condition's InputMap whose bound value equals
     * actionName. Returns null when none matches, when the component or name is null, or after a
     * reported error. InputMap.allKeys includes keys from parent maps and get resolves through
     * parents, so inherited bindings are matched as well.
     */
    public KeyStroke findKeyStroke(String actionName, int condition)
    {
        KeyStroke keyStroke = null;
        try
        {
            if (this.component == null || actionName == null)
            {
                return keyStroke;
            }
            InputMap map = this.component.getInputMap(condition);
            if (map == null)
            {
                return keyStroke;
            }
            KeyStroke[] keyStrokes = map.allKeys();
            if (keyStrokes == null)
            {
                return keyStroke;
            }
            for (int i = 0; i < keyStrokes.length; i++)
            {
                // Bound values are cast to String; a non-String value throws ClassCastException,
                // which the catch reports, and the method returns null.
                if (((String) map.get(keyStrokes[i])).equals(actionName))
                {
                    return keyStrokes[i];
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Keyboard Manager - get keystroke for action: " + actionName);
        }
        return keyStroke;
    }

    /**
     * Tries WHEN_FOCUSED, then WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, then WHEN_IN_FOCUSED_WINDOW and
     * keeps the first hit, so a name bound in several maps yields the stroke from the focused map.
     */
    public KeyStroke findKeyStroke(String actionName)
    {
        if (actionName == null)
        {
            return null;
        }
        KeyStroke keyStroke = null;
        try
        {
            keyStroke = findKeyStroke(actionName, JComponent.WHEN_FOCUSED);
            if (keyStroke == null)
            {
                keyStroke = findKeyStroke(actionName, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
            if (keyStroke == null)
            {
                keyStroke = findKeyStroke(actionName, JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Keyboard Manager - get keystroke for action: " + actionName);
        }
        return keyStroke;
    }

    public void addActionListener(StringActionListener listener)
    {
        actionListeners.add(listener);
    }

    public void removeActionListener(StringActionListener listener)
    {
        actionListeners.removeIdentity(listener);
    }

    public void addKeyStrokeListener(KeyStrokeListener listener)
    {
        strokeListeners.add(listener);
    }

    public void removeKeyStrokeListener(KeyStrokeListener listener)
    {
        strokeListeners.removeIdentity(listener);
    }

    /**
     * Each listener call has its own catch for Exception, so one failing listener does not stop
     * the rest. An Error escapes to the outer catch, and the remaining listeners are skipped.
     */
    void notifyListeners(KeyStroke keyStroke, String actionName)
    {
        try
        {
            // Unchecked cast; it holds only because addActionListener accepts only
            // StringActionListener instances.
            for (StringActionListener curListener : (Iterable<StringActionListener>) this.actionListeners)
            {
                try
                {
                    curListener.actionPerformed(actionName);
                }
                catch (Exception excpt)
                {
                    ErrorReporter.report(excpt, this.getClass(),
                            "ComponentsV2/Tools/CVSKeyboardManager - actionPerformed" + actionName);
                }
            }

            for (KeyStrokeListener curListener : (Iterable<KeyStrokeListener>) this.strokeListeners)
            {
                try
                {
                    curListener.keyStrokePerformed(keyStroke, actionName);
                }
                catch (Exception excpt)
                {
                    ErrorReporter.report(excpt, this.getClass(),
                            "ComponentsV2/Tools/CVSKeyboardManager - keyStrokePerformed" + actionName);
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Notify listeners");
        }
    }

    /**
     * Registering the same name again replaces its action, and registering the same stroke again
     * rebinds it to the new name. Example: descriptor ("save", VK_S, CTRL_DOWN_MASK) with
     * WHEN_FOCUSED makes Ctrl+S run the "save" action while the component has focus.
     */
    public void registerAction(KeyActionDescriptor descriptor, int condition)
    {
        try
        {
            if (descriptor == null || this.component == null)
            {
                return;
            }
            // Create keystroke.
            KeyStroke keyStroke = KeyStroke.getKeyStroke(descriptor.getKeyCode(), descriptor.getModifiers());
            // Register as action, responding to keystroke.
            component.getActionMap().put(descriptor.getName(),  new KeyStrokeAction(
                this, keyStroke, descriptor.getName()));

            // The InputMap only names the action; the ActionMap entry stored just before is what
            // runs, so both puts are needed.
            component.getInputMap(condition).put(keyStroke, descriptor.getName());
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Register keyboard action");
        }
    }

    /**
     * Removes the name's action, then the first stroke bound to that name in the condition's
     * InputMap; any other strokes bound to the same name stay.
     */
    public void unregisterAction(KeyActionDescriptor descriptor, int condition)
    {
        try
        {
            if (descriptor == null || this.component == null)
            {
                return;
            }
            ActionMap actionMap = component.getActionMap();
            if (actionMap != null)
            {
                actionMap.remove(descriptor.getName());
            }
            InputMap inputMap = component.getInputMap(condition);
            if (inputMap != null)
            {
                KeyStroke[] keyStrokes = inputMap.allKeys();
                for (int i = 0; i < keyStrokes.length; i++)
                {
                    if (((String) inputMap.get(keyStrokes[i])).equals(descriptor.getName()))
                    {
                        inputMap.remove(keyStrokes[i]);
                        // Stops after one removal.
                        return;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Unregister keyboard action");
        }
    }

    /**
     * Clears the whole ActionMap and all three InputMaps, including bindings not made through this
     * manager; clear affects only these maps, not their parents.
     */
    public void unregisterAll()
    {
        try
        {
            if (this.component == null)
            {
                return;
            }
            // Clear all action registrations associated with this instance.
            ActionMap actionMap = component.getActionMap();
            if (actionMap != null)
            {
                actionMap.clear();
            }
            // Clear all keyboard input registrations associated with this instance.
            InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            if (inputMap != null)
            {
                inputMap.clear();
            }
            inputMap = component.getInputMap(JComponent.WHEN_FOCUSED);
            if (inputMap != null)
            {
                inputMap.clear();
            }
            inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            if (inputMap != null)
            {
                inputMap.clear();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Unregister all keyboard action");
        }
    }

    /**
     * Checks only whether keyStroke is a key of the condition's InputMap, using KeyStroke
     * equality; actionName is not consulted. A null stroke or a released manager gives true, and a
     * reported error gives false.
     */
    public boolean isKeyStrokeRegistered(String actionName, KeyStroke keyStroke, int condition)
    {
        if (keyStroke == null || this.component == null)
        {
            return true;
        }
        boolean result = false;
        try
        {
            InputMap inputMap = component.getInputMap(condition);

            if (inputMap != null)
            {
                KeyStroke[] keyStrokes = inputMap.allKeys();
                for (int i = 0; i < keyStrokes.length; i++)
                {
                    if (keyStrokes[i].equals(keyStroke))
                        return true;
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Is key stroke registered");
        }
        return result;
    }

    /**
     * True when the ActionMap, or one of its parents, holds an action under actionName, whether or
     * not any key is bound to it. A null name, a released manager or an error gives false.
     */
    public boolean isActionRegistered(String actionName)
    {
        if (actionName == null || this.component == null)
        {
            return false;
        }
        boolean result = false;
        try
        {
            ActionMap actionMap = component.getActionMap();
            if (actionMap == null)
            {
                return false;
            }
            result = (actionMap.get(actionName) != null);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(),
                    "Is Key Action - " + actionName + " - Registered?");
        }
        return result;
    }

}
