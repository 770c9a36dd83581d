package CVS.editor.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The caret and delete keys of a condition editor: Home/End go to the visible line start and end,
 * Ctrl+Home/Ctrl+End to the start and end of the text, Shift extends the selection, and
 * Ctrl+Delete deletes to the end of the word.
 */
public class KeyBindings {

    private final Map<KeyStroke, ActionListener> bindings = new LinkedHashMap<KeyStroke, ActionListener>();

    public KeyBindings() {
        bind(KeyEvent.VK_HOME, 0, new VisibleLineStartAction(false));
        bind(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK, new VisibleLineStartAction(true));
        bind(KeyEvent.VK_END, 0, new VisibleLineEndAction(false));
        bind(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK, new VisibleLineEndAction(true));
        bind(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK, new HomeAction(false));
        bind(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, new HomeAction(true));
        bind(KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK, new EndOfLineAction(false));
        bind(KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, new EndOfLineAction(true));
        bind(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK, new DeleteWordBackAction());
    }

    private void bind(int keyCode, int modifiers, ActionListener action) {
        bindings.put(KeyStroke.getKeyStroke(keyCode, modifiers), action);
    }

    /**
     * Puts the bindings into the editor's focused input map. A read-only editor beeps on the
     * delete key instead of deleting.
     */
    public void install(final ConditionOwner owner) {
        InputMap input = owner.getInputMap(JComponent.WHEN_FOCUSED);
        for (final Map.Entry<KeyStroke, ActionListener> e : bindings.entrySet()) {
            final String name = "condition." + e.getKey();
            final ActionListener action = e.getValue();
            input.put(e.getKey(), name);
            owner.getActionMap().put(name, new AbstractAction(name) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (action instanceof DeleteWordBackAction && !owner.isWritable()) {
                        new EnabledCheckAction().actionPerformed(evt);
                        return;
                    }
                    action.actionPerformed(evt);
                }
            });
        }
    }

    public void uninstall(ConditionOwner owner) {
        InputMap input = owner.getInputMap(JComponent.WHEN_FOCUSED);
        for (KeyStroke key : bindings.keySet()) {
            String name = "condition." + key;
            input.remove(key);
            owner.getActionMap().remove(name);
        }
    }
}
