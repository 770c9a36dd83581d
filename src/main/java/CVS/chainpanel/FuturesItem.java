package CVS.chainpanel;

import CVS.collections.ObjectList;
import CVS.contract.Contract;

import java.util.Objects;

/**
 * Asynchronous task, which creates the futures items for OTC products.
 */
class FuturesItem extends ContractItem {

	/**
	 * The futures contract.
	 */
	private Contract contract;
	
	/**
	 * Model of contract items.
	 */
	final ContractsModel model;
	
	/**
	 * Constructor.
	 * @param model ContractsModel the model to which the items are appended.
	 * @param contract Contract the futures contract.
	 */
	public FuturesItem(ContractsModel model, Contract contract) {
		super(model);
		Objects.requireNonNull(model);
		this.model = model;
		this.contract = contract;
	}
	
	/**
	 * Create the items for futures contracts of the OTC market. Returns futures items, if possible for the outright.
	 * @return ObjectList the list of ContractNode objects. The list is not null, it contains zero items,
	 * if there are no OTC products for the contract's instrument.
	 */
	@Override
	protected ObjectList createItems() {
		// Never null; the list is empty when no OTC contract can be created for the futures
		// contract or creation fails.
		ObjectList optionItems  = model.createOtcFuturesItems(contract);
		return optionItems;
	}

}
