package CVS.workspace;

import javax.swing.KeyStroke;

/**
 * Keystrokes are registered per action name; consumeKeyStroke checks one name and keystroke pair.
 */
public interface KeyBindingRegistry
{
    void addKeyStroke(String actionName, KeyStroke keyStroke);

    void removeKeyStroke(String actionName, KeyStroke keyStroke);

    boolean consumeKeyStroke(String actionName, KeyStroke keyStroke);

    boolean hasAction(String actionName);
}
