/*
 * Task that calls refreshTradesSummary on the owning content pane each time it runs.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask{
	final OpmContentPane owner;
	
	RefreshTask(OpmContentPane owner){
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	protected void execute(){
		owner.refreshTradesSummary();
	}
}
