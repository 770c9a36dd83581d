/*
 * A WorkerThread task that, when run, calls refreshSymbol on the ContractField behind the given
 * focus listener.
 */
package CVS.contract;

import CVS.util.WorkerThread;

import java.util.Objects;

class ErrorLogTask extends WorkerThread{

 final ContractFieldFocusListener owner;

	ErrorLogTask(ContractFieldFocusListener owner, String name) {
		super(name);
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void doWork() {
		owner.owner.refreshSymbol();
	}
}
