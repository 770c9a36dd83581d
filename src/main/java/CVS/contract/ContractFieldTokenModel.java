package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.LargeOperation;

import java.util.Objects;

// normalizes the given contracts and passes them to the contract field;
class ContractFieldTokenModel extends LargeOperation {

	private ObjectList tokens;
	final ContractField owner;

	ContractFieldTokenModel(ContractField owner, ObjectListView fields) {
		super(true);
		this.owner = Objects.requireNonNull(owner);
		tokens = new ObjectList(fields.size());
		tokens.addAll(fields);
	}

	@Override
	public void prepare() {
	}

	@Override
	public void doWork() {

		// normalize each contract;

		ContractFactory factory = ContractFactory.getInstance();
		// Each contract is replaced in place by its normalized form; a null result keeps the
		// original.
		for (int i = 0; i < tokens.size(); i++) {
			Contract next = factory.normalize((Contract)tokens.get(i));
			if (next == null) {
				// leave unchanged;
			} else {
				tokens.set(next, i);
			}
		}
	}

	@Override
	public void complete() {

		// apply results to the contract field;

		owner.updateText(owner.describeContracts(tokens.getView()));
		// Tokens are released only after the text is built, so the list must not be used
		// afterwards.
		tokens.release();
	}
}
