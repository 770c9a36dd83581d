/*
 * Worker job that, when run, passes the name captured at construction to the owning dialog's
 * deleteTemplate.
 */
package CVS.chart;

import CVS.util.WorkerThread;

import java.util.Objects;

class RenameTask extends WorkerThread {
	private String name; //Value of the name variable
	final IndicatorsDialog owner; //This reference
	
	RenameTask(IndicatorsDialog owner, String name) {
		super();
		this.owner = Objects.requireNonNull(owner);
		this.name = name;
	}
	
	@Override
	protected void doWork() {
		owner.deleteTemplate(name);
	}
}
