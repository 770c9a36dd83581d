package CVS.chainpanel.model;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to load a model's items.
 */
class ModelSelectTask extends RunnableTask
{
    private Contract request;

    final DropdownModel model;

    public ModelSelectTask(DropdownModel model, Contract request)
    {
        Objects.requireNonNull(model);
        this.model = model;
        this.request = request;

        // Fired on the creating thread before submission, so listeners see the start before the
        // completion.
        model.notifyUpdateStarted();
    }

    @Override
    public void execute()
    {
        // call into the implementation class so
        // it can populate its items
        model.onLoadComplete(this.request);
        // Sent after onLoadComplete() returns, even if it added no items.
        model.notifyUpdateCompleted();
    }

}
