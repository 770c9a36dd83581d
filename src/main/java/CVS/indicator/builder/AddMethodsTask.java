/*
 * Appends every entry of a list view to the owner panel's message list as a task, then refreshes
 * the list once after the whole batch; each element must be a Diagnostic or the cast throws.
 */
package CVS.indicator.builder;

import CVS.formula.validation.Diagnostic;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

class AddMethodsTask extends RunnableTask {

    final ObjectListView items;
    final MessageListPanel owner;

    AddMethodsTask(MessageListPanel owner, ObjectListView items) {
        this.items = items;
        this.owner = owner;
    }

    @Override
    public void execute() {
        for (int i = 0; i < items.size(); i++) {
			Diagnostic entry = (Diagnostic) items.get(i);
            owner.messages.add(entry);
        }
        owner.refreshList();
    }
}
