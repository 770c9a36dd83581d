/*
 * Builds and owns the mouse overlays for one group: a MasterFrameOverlay on the group's master
 * frame, a SlaveFrameOverlay per slave frame and a NeutralFrameOverlay per neutral frame. release
 * tears them down in the reverse order of creation and then releases the object itself.
 */
package CVS.M.linked;

import CVS.LifecycleObject;
import CVS.M.b.mouse.MasterFrameOverlay;
import CVS.M.b.mouse.NeutralFrameOverlay;
import CVS.M.b.mouse.SlaveFrameOverlay;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.workspace.WorkspaceFrame;

class FrameLinks 
	extends LifecycleObject {
	
	private MasterFrameOverlay binding;
	/**
	 * masterHandlers holds one SlaveFrameOverlay per slave frame, and slaveHandlers one
	 * NeutralFrameOverlay per neutral frame.
	 */
	private ObjectList masterHandlers, slaveHandlers;
	

	public FrameLinks(LinkedFrameGroup group, ObjectListView slaveFrames, ObjectListView neutralFrames, Refreshable refreshable) {
		binding = new MasterFrameOverlay(group.getMasterFrame(), refreshable);

		masterHandlers = new ObjectList(slaveFrames.size());
		// Each element of slaveFrames is cast to WorkspaceFrame, so the view must hold only
		// frames.
		for (int i1 = 0; i1 < slaveFrames.size(); i1++) {
			WorkspaceFrame frame = (WorkspaceFrame)slaveFrames.get(i1);
			SlaveFrameOverlay overlay = new SlaveFrameOverlay(group, frame);
			masterHandlers.add(overlay);
			}
		
		slaveHandlers = new ObjectList(neutralFrames.size());
		for (int i1 = 0; i1 < neutralFrames.size(); i1++) {
			WorkspaceFrame frame = (WorkspaceFrame)neutralFrames.get(i1);
			NeutralFrameOverlay overlay = new NeutralFrameOverlay(frame);
			slaveHandlers.add(overlay);
			}
		}
	
	
	@Override
	public void release() {
		// A second release returns here, so each overlay is released at most once.
		if(isReleased2()) return;
		
		if(slaveHandlers != null) {
			for (int i1 = 0; i1 < slaveHandlers.size(); i1++) {
				NeutralFrameOverlay handler = (NeutralFrameOverlay)slaveHandlers.get(i1);
				handler.release();
				}
			
			slaveHandlers.release();
			slaveHandlers = null;
			}
			
		if(masterHandlers != null) {
			for (int i1 = 0; i1 < masterHandlers.size(); i1++) {
				SlaveFrameOverlay handler = (SlaveFrameOverlay)masterHandlers.get(i1);
				handler.release();
				}
			
			masterHandlers.release();
			masterHandlers = null;
			}
		
		if(binding != null) {
			binding.release();
			binding = null;
			}
				
		super.release();
		}
	}
