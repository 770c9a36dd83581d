/*
 * Empties the owner panel's message list as a task and then refreshes the display so the view
 * matches the emptied list.
 */
package CVS.indicator.builder;

import CVS.util.RunnableTask;

class ClearMethodsTask extends RunnableTask {

    final MessageListPanel owner;

    ClearMethodsTask(MessageListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.messages.removeAllElements();
        owner.refreshList();
    }
}
