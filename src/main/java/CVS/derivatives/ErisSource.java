package CVS.derivatives;

import CVS.contractdetails.dialog.Refreshable;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Loads the values of a details model on the "ContractDetails" context, then tells the model's
 * provider to refresh.
 */
class ErisSource extends RunnableTask {
	final DetailsModel owner;

	ErisSource(DetailsModel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.loadDefaultInfo();
		Refreshable provider = owner.provider;
		if (provider != null) {
			provider.refresh();
		}
	}
}
