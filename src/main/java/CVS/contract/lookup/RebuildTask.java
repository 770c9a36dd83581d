/*
 * Runnable that calls EntryList.rebuild with the contract captured at submission; rebuild ignores
 * it if the list's source has changed since.
 */
package CVS.contract.lookup;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

class RebuildTask extends RunnableTask {

	final EntryList owner;

	private Contract source;

	public RebuildTask( EntryList owner0, Contract source0 ) {
		super();
		owner = owner0;
		source = source0;
	}

	@Override
	public void execute() {
		owner.rebuild( source );
	}

}
