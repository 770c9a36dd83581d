/*
 * Carries one text for LabelPanel.setText, which wraps it in this task when called off the event
 * thread; execute calls setText again with that text.
 */
package CVS.crashreport;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Set Text label.
 * @see LabelPanel#setText(String)
 * */
class SetTextTask extends RunnableTask {
    final String text;
    final LabelPanel owner;

    SetTextTask(LabelPanel owner,String text) {
        this.text = text;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
       owner.setText(text);
    }
}
