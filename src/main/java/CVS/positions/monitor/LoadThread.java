/*
 * Named thread that unregisters the owner tooltip's contract field as it stands when the thread
 * runs, not when it was created.
 */
package CVS.positions.monitor;

import java.util.Objects;

/**
 * Helper thread that unregisters the tooltip contract
 * 
 */
class LoadThread extends Thread{
	final BidAskTooltip owner;
	
	LoadThread(BidAskTooltip owner, String threadName) {
		super(threadName);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void run(){
		owner.unregisterContract(owner.contract);
	}
}
