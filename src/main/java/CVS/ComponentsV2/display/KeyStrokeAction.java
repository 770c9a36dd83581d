package CVS.ComponentsV2.display;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * The action bound to a keystroke: tells the keyboard manager's listeners of the keystroke and its
 * action name.
 */
class KeyStrokeAction extends AbstractAction
{
    final KeyboardManager manager;
    final KeyStroke keyStroke;
    final String actionName;

    KeyStrokeAction(KeyboardManager manager, KeyStroke keyStroke, String actionName)
    {
        super(actionName);
        this.manager = Objects.requireNonNull(manager);
        this.keyStroke = keyStroke;
        this.actionName = actionName;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        manager.notifyListeners(keyStroke, actionName);
    }
}
