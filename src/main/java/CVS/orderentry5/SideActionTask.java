/*
 * Task that, when run, sends the fixed command string "Side" to its string action listener; a null
 * listener fails at construction.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.RunnableTask;

import java.util.Objects;

class SideActionTask extends RunnableTask {

    final StringActionListener owner;

    SideActionTask(StringActionListener owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.actionPerformed("Side");
    }
}
