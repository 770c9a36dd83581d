/*
 * Task that calls refreshTradesRecap on the owning content pane each time it runs; the owner must
 * be non-null.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResetTask extends RunnableTask{
	final OpmContentPane owner;
	
	ResetTask(OpmContentPane owner){
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	protected void execute(){
		owner.refreshTradesRecap();
	}
}
