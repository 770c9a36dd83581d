package CVS.properties;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Stores the number editor value in the owning property when the editor fires.
 */
class EditorListener implements StringActionListener {

    final BoundedDoubleProperty owner;

    EditorListener(BoundedDoubleProperty owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command)
    {
        owner.syncFromComponent(command);
    }

}
