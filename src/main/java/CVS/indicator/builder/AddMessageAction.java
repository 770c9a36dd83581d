/*
 * Wraps one Diagnostic in a task that, when run, appends it to the owning MessageListPanel's
 * message vector and then pushes the updated vector into the list.
 */
package CVS.indicator.builder;

import CVS.formula.validation.Diagnostic;
import CVS.util.RunnableTask;

import java.util.Objects;

class AddMessageAction extends RunnableTask {
    //-------------------------------------------------------------------------
    final Diagnostic diagnostic;
    final MessageListPanel panel;

    //-------------------------------------------------------------------------
    AddMessageAction(MessageListPanel owner, Diagnostic mi) {
        diagnostic = mi;
        panel = Objects.requireNonNull(owner);
    }

    //-------------------------------------------------------------------------
    public void execute() {
        panel.messages.addElement(diagnostic);
        // Runs after the append because refreshList hands the whole vector to the list, so the new
        // entry appears only once both steps are done.
        panel.refreshList();
    }
}
