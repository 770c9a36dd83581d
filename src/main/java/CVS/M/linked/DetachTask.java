/*
 * One queued step that registers a descriptor on one slave pane unless its owning request has been
 * released. After registering, it drops its references.
 */
package CVS.M.linked;

import load.descriptors.Descriptor;
import CVS.util.Executable;
import CVS.workspace.ComponentRegistrar;

class DetachTask
	implements Executable {
	
	private Activeable owner;
	private ComponentRegistrar frame;
	private Descriptor action;
	
	public DetachTask(Activeable owner, ComponentRegistrar frame, Descriptor action) {
		this.owner = owner;
		this.frame = frame;
		this.action = action;
		}
	
	
	private void clear() {
		owner = null;
		frame = null;
		action = null;
		}
	
	
	@Override
	public void execute() {
		if(owner.isReleased()) return;

		frame.register(action);
		clear();		
		}
	}
