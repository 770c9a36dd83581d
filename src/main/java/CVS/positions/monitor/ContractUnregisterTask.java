package CVS.positions.monitor;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Task that unregisters the tooltip contract, 
 * once the owner is hidden for more than 5 seconds
 */
class ContractUnregisterTask extends ScheduledTask{
	final BidAskTooltip owner;
	
	ContractUnregisterTask(BidAskTooltip owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		try{
			// Unregisters only when the owner's owner has been hidden for more than 5000 ms and a
			// contract is still set.
			if(owner != null 
					&& owner.owner.hidden 
					&& (System.currentTimeMillis() - owner.owner.hiddenAt) > 5000L 
					&& owner.getContract() != null){
				owner.unregisterContract(owner.getContract());
			}
		}catch(Throwable t){
			// Failures are reported and not rethrown, so a later scheduled run is still made.
			ErrorReporter.report(t, getClass(), "Exception while unregistering contracts");
		}
	}

}
