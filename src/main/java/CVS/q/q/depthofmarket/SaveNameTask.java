/*
 * Worker that reads the owner table's current name and saves it through the table; the
 * constructor's name argument goes only to the superclass.
 */
package CVS.q.q.depthofmarket;

import CVS.util.WorkerThread;

import java.util.Objects;

class SaveNameTask extends WorkerThread {
	final DepthOfMarketPanel owner;
	SaveNameTask(DepthOfMarketPanel owner, String name)
	{
		super(name);
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void doWork() {
        String name = owner.table.getName();
        owner.table.saveName(name);
    }
}
