/*
 * A queued task that deletes every listed diagnostic whose text equals the given name, then pushes
 * the shortened vector into the list.
 */
package CVS.indicator.builder;

import CVS.formula.validation.Diagnostic;
import CVS.util.RunnableTask;

import java.util.Objects;

class RemoveMessagesAction extends RunnableTask {
    // ------------------------------------------------------------------------
    final String name;
    final MessageListPanel panel;

    // ------------------------------------------------------------------------
    RemoveMessagesAction(MessageListPanel owner, String s) {
        name = s;
        panel = Objects.requireNonNull(owner);
    }

    // ------------------------------------------------------------------------

    protected void execute() {
        // Iterates from the end so a removal does not shift entries that have not been checked
        // yet.
        for (int s = panel.messages.size() - 1; s >= 0; s--) {
            Diagnostic mi = (Diagnostic) panel.messages.get(s);
            // Uses an exact, case-sensitive match on the message text; null entries are kept.
            if ((mi != null) && (mi.getMessage().equals(name))) {
                panel.messages.remove(mi);
            }
        }
        panel.refreshList();
    }
}
