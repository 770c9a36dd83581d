/*
 * Task that sets its owner label's text to whatever the text field holds when it runs;
 * ClockLabel.setDisplayText writes that field before queueing it.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClockTextUpdater extends RunnableTask {
    String text;
    final ClockLabel owner;
    ClockTextUpdater(ClockLabel owner){
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.setText(text);
    }

};
