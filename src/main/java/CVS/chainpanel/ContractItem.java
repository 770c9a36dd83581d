package CVS.chainpanel;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.Executable;

import java.util.Objects;

/**
 * Base class for the asynchronous tasks, which create the contract items.
 */
abstract class ContractItem implements Executable {

	/**
	 * List of items.
	 */
	private ObjectList items;

	/**
	 * Constructor.
	 * @param model ContractsModel the model on which a contract item is build.
	 */
	public ContractItem(ContractsModel model) {
		// The model is only checked for null here; subclasses keep their own reference to it.
		Objects.requireNonNull(model);
		items = null;
	}
	
	/**
	 * Clear the task's resources.
	 */
	public void clear() {
		// Does nothing when execute never ran.
		if (items != null) {
			items.release();
		}
	}

	/**
	 * Method executed by the Executor.
	 */
	@Override
	public void execute() {
		// getItems returns null until this has run.
		items = createItems();
	}
	
	/**
	 * Create and return the items.
	 * @return ObjectList the list of ContractNode objects.
	 */
	protected abstract ObjectList createItems();
	
	/**
	 * Get the items. 
	 * @return ObjectListView the list of ContractNode objects. Null if the items are not built.
	 */
	public ObjectListView getItems() {
		return (items != null) ? items.getView() : null;
	}
	
}
