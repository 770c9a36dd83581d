package CVS.order.editors.instruction;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * An adapter class to handle action events of an {@link EditorField}.
 *
 */
class ActionForwarder implements StringActionListener {

    /**
     * Owner of this listener.
     */
    final EditorField owner;


    /**
     * Creates a new instance.
     * @param owner  Owner of this listener.
     *
     * @throws NullPointerException  if {@code owner} is {@code null}.
     */
    ActionForwarder(EditorField owner) {
        // This fails at construction instead of on the first action event.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }


    /*
     * Action event handler.
     */
    @Override public void actionPerformed(String actionCmd) {
        // The command is forwarded so that EditorField can push the field's new value into its
        // model.
        owner.onAction(actionCmd);
    }
}
