/*
 * Base for a change that a master frame pushes to its slave frames. buildActions turns the request
 * into one DetachTask per slave pane that can register a descriptor. Subclasses supply that
 * descriptor and a log text. release sets a flag that those tasks check, so a superseded request
 * stops acting.
 */
package CVS.M.linked;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import load.descriptors.Descriptor;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.ObservableBase;
import CVS.workspace.WorkspaceFrame;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class FrameRequest
	extends LifecycleObject
	implements Activeable {

	/**
	 * Set once by release and read through isReleased by the DetachTasks this request built.
	 */
	private final AtomicBoolean released2;
	private ObservableBase frame;
	private ObjectListView frames;
	
	public FrameRequest(ObservableBase frame, ObjectListView frames) {
		this.frame = frame;
		this.frames = frames;
		released2 = new AtomicBoolean();
		}
	
	
	@Override
	protected void release() {
		if(isReleased2()) return;
		
		super.release();
		markReleased();
		
		frame = null;
		frames = null;
		}
	
	
	@Override
	public boolean isReleased() {
		return released2.get(); 
		}

	
	private void markReleased() {
		released2.set(true);
		}
	
	
	protected ObservableBase getFrame() {
		return frame;
		}
	
	
	public ObjectList buildActions() {
		// Returns null, not an empty list, when released or when there are no frames; GroupLoader
		// then runs an empty task.
		if(isReleased2()) return null;
		
		ObjectListView frameList = frames;
		if(frameList == null || frameList.size() == 0) return null;
		
		// one task for every slave frame whose content pane is a registrar
		ObjectList actions = new ObjectList(frameList.size());
		
		for (WorkspaceFrame wsFrame: (Iterable<WorkspaceFrame>)frameList) {
			AbstractContentPane contentPane = wsFrame.getContent();
			// Panes that are not ComponentRegistrars get no task, so the list can be shorter than
			// the frame list or empty.
			if( !(contentPane instanceof ComponentRegistrar)) continue;
						
			ComponentRegistrar registrar = (ComponentRegistrar)contentPane;
			Descriptor descriptor = createAction(contentPane);
						
			DetachTask task = new DetachTask(this, registrar, descriptor);
			actions.add(task);
			}
		
		return actions;		
		}
	
	
	abstract Descriptor createAction(AbstractContentPane contentPane);
	
	
	abstract String describe();
	
	
	public void logChange() {
		String msg = describe();
		EventReporter.report(msg, getClass(), LogDestination.LOCAL);
		}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		
		FrameRequest that = (FrameRequest) obj;
		return Objects.equals(frame, that.frame)
				&& Objects.equals(frames, that.frames);
		}
	}
