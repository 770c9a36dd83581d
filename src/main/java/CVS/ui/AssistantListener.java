/*
 * The shared listener that Assistant attaches to registered components and group buttons. An
 * ancestor event on the current item's component starts a repeating AssistantTask unless an
 * unfinished one exists, so only one poll runs at a time. A button action marks its group's item
 * as changed, so the next poll moves on to the following item.
 */
package CVS.ui;

import CVS.util.TimerRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AssistantListener implements ActionListener, AncestorListener
{
    final Assistant owner;
    AssistantListener(Assistant owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void ancestorAdded(AncestorEvent event)
    {
        // Events from anything other than the current item's component are ignored; a group item
        // has no entry here, so group buttons never start polling.
        if (owner.componentByItem.get(owner.current()) != event.getSource())
            {
                return;
            }
        if ((owner.task == null) || (owner.task.isFinished()))
            {
                owner.task = new AssistantTask(owner);
                // Both timing arguments are 100, under the timer group named "assistant".
                TimerRegistry.getInstance().getGroup("assistant").attachRepeating(owner.task, 100L, 100L);
            }
    }

    @Override
    public void ancestorMoved(AncestorEvent event)
    {
    }

    @Override
    public void ancestorRemoved(AncestorEvent event)
    {
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() instanceof AbstractButton)
            {
                AbstractButton button=(AbstractButton)event.getSource();
                AssistantItem item=(AssistantItem)owner.itemByComponent.get(button);
                // Any non-null marker differs from a group item's null snapshot, so
                // hasValueChanged then returns true.
                owner.valueByItem.put(item, "value_changed");
            }
    }
}
