package CVS.workspace;

import javax.swing.KeyStroke;

/**
 * Keystrokes are registered per frame name; isBound checks one name and keystroke pair.
 */
public interface KeyBindingRegistry
{
    void registerKey(String frameName, KeyStroke keyStroke);

    void unregisterKey(String frameName, KeyStroke keyStroke);

    boolean isBound(String frameName, KeyStroke keyStroke);

    boolean isKeyRegistered(String frameName);
}
