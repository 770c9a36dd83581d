package CVS.order.entry3;

import CVS.util.RunnableTask;

/**
 * The <code>ShowEntryTask</code> class adds an entry to the
 * <code>AssertWindow</code> when run on the event thread.
 */
class ShowEntryTask extends RunnableTask {

    final AssertEntry entry;
    final AssertWindow owner;

    ShowEntryTask(AssertWindow owner, AssertEntry entry) {
        this.entry = entry;
        this.owner = owner;
    }

    @Override
    public void execute() {
        // This runs on the event thread, so addEntry takes its direct branch and does not repost.
        owner.addEntry(entry);
    }

}
