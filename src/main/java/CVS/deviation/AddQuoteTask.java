/*
 * Copies the given contracts at construction, then on execute hands that copy to
 * PriceRegistry.registerContracts and releases it, so the task owns its list.
 */
package CVS.deviation;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

class AddQuoteTask extends RunnableTask {
    private ObjectList quoteList;
    final PriceRegistry target;

    public AddQuoteTask(final PriceRegistry target, ObjectListView list) {
        this.target = target;
        quoteList = new ObjectList(list.size());
        quoteList.addAll(list);
    }

    @Override
    protected void execute() {
        target.registerContracts(quoteList.getView());
        quoteList.release();
    }
}
