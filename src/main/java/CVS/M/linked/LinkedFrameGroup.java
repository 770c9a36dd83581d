/*
 * Holds one named group of linked workspace frames: a master frame, a list of slave frames, a
 * color and a GroupLoader. It listens to the master pane's contract, account and order events and
 * wraps each in a schedule task on the group's "Schedule" context. Those tasks hand requests to
 * the loader, which runs them on a separate "Loader" context. Member panes that implement
 * GroupFrameListener are attached or detached as frames join or leave. notifyChange passes a
 * change to the master and the slaves only while the master pane reports master mode.
 */
package CVS.M.linked;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.NamedRunner;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameEventListener2;
import CVS.workspace.ObservableBase;
import CVS.workspace.PlaceOrderRequest;
import CVS.workspace.WorkspaceFrame;

import java.awt.Color;

public class LinkedFrameGroup 
	extends LifecycleObject
	implements LinkedGroup, GroupChangeSource, FrameEventListener2 {
	
	private final String name;
	private Color color;
	
	private WorkspaceFrame masterFrame;
	/**
	 * Package-visible so the schedule tasks can read the current slaves and reach the loader.
	 */
	ObjectList slaves;
	GroupLoader loader;

	
	public LinkedFrameGroup(String name) {
		this.name = name;
		
		this.slaves = new ObjectList(1);
		this.loader = new GroupLoader(name);
		}
	
	
	@Override
	public void release() {
		if(isReleased2()) return;
		
		super.release();
		
		// The loader is released first, so pending requests are marked released and their queued
		// tasks skip before the slave panes are detached.
		loader.release();
		for (int i1 = 0; i1 < slaves.size(); i1++) {
			unregisterSlave((WorkspaceFrame)slaves.get(i1));
		}
		slaves.release();
		
		unregisterMaster(masterFrame);
		masterFrame = null;
		}
	
	
	@Override
	public String getName() {
		return name;
		}
	
	
	@Override
	public Color getColor() {
		return color;
		}
	
	
	@Override
	public void setColor(Color color) {
		this.color = color;
		}
	
	
	@Override
	public WorkspaceFrame getMasterFrame() {
		return masterFrame;
		}

	
	@Override
	public void setMasterFrame(WorkspaceFrame masterFrame) {
		// Detaches the old master's listeners before attaching the new one; passing null only
		// detaches.
		unregisterMaster(this.masterFrame);
		
		this.masterFrame = masterFrame;
		
		registerMaster(this.masterFrame);
		}
	
	
	@Override
	public ObjectListView getSlaves() {
		return slaves.getView();
		}
	
	
	@Override
	public boolean hasSlaves() {
		if(isReleased2()) return false;
		return slaves.size() > 0;
		}
	
	
	@Override
	public void addSlave(WorkspaceFrame frame) {
		// A frame already in the list, found by indexOf, is ignored, so its pane is attached only
		// once.
		if(containsSlave(frame)) return;
		slaves.add(frame);
		
		registerSlave(frame);
		}
	
	
	@Override
	public void removeSlave(WorkspaceFrame frame) {
		unregisterSlave(frame);
		slaves.removeIdentity(frame);
		}
	
	
	@Override
	public boolean containsSlave(WorkspaceFrame frame) {
		int i1 = slaves.indexOf(frame);
		return i1 >= 0;
		}
	
	
	private void registerMaster(WorkspaceFrame wsFrame) {
		try {
			if(wsFrame == null) return;
			AbstractContentPane contentPane = wsFrame.getContent();
			
			// A master pane may be an event source, a group listener, both or neither; each role
			// is wired separately.
			if(contentPane instanceof ObservableBase) {
				ObservableBase frame = (ObservableBase)contentPane;
				frame.addListener(this);
				}
			
			if(contentPane instanceof GroupFrameListener) {
				GroupFrameListener listener = (GroupFrameListener)contentPane;
				listener.attachGroup(this);
				}
			} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Linked Frames - register master frame");
			}		
		}

	
	private void unregisterMaster(WorkspaceFrame wsFrame) {
		try {
			if(wsFrame == null) return;
			AbstractContentPane contentPane = wsFrame.getContent();
			
			if(contentPane instanceof ObservableBase) {
				ObservableBase frame = (ObservableBase)contentPane;
				frame.removeListener(this);
				}
			
			if(contentPane instanceof GroupFrameListener) {
				GroupFrameListener listener = (GroupFrameListener)contentPane;
				listener.detachGroup(this);
				}
			} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Linked Frames - unregister master frame");
			}
		}
	
	
	private void registerSlave(WorkspaceFrame wsFrame) {
		try {
			if(wsFrame == null) return;
			AbstractContentPane contentPane = wsFrame.getContent();
			
			// Slaves only get attachGroup and are not added as event listeners, so only the
			// master's events are forwarded.
			if(contentPane instanceof GroupFrameListener) {
				GroupFrameListener listener = (GroupFrameListener)contentPane;
				listener.attachGroup(this);
				}
			} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Linked Frames - register slave frame");
			}		
		}

	
	private void unregisterSlave(WorkspaceFrame wsFrame) {
		try {
			if(wsFrame == null) return;
			AbstractContentPane contentPane = wsFrame.getContent();
			
			if(contentPane instanceof GroupFrameListener) {
				GroupFrameListener listener = (GroupFrameListener)contentPane;
				listener.detachGroup(this);
				}
			} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Linked Frames - unregister slave frame");
			}		
		}
	
	
	@Override
	public void onContractChanged(ObservableBase frame, Contract contract, String frameTitle) {
		if(contract == null) return;
		// Each event only schedules work. The request is built later on the "Schedule" context,
		// which is looked up by group name on every call.
		NamedRunner context = ContextRegistry.getOrCreateInstance().getContext("IFG[" + name + "] Schedule");
		ContractScheduleTask task = new ContractScheduleTask(this, frame, contract, frameTitle);
		context.execute(task);
		}

	
	@Override
	public void onAccountChanged(ObservableBase frame, AccountDescription account) {
		if(account == null) return;
		NamedRunner context = ContextRegistry.getOrCreateInstance().getContext("IFG[" + name + "] Schedule");
		AccountScheduleTask task = new AccountScheduleTask(this, frame, account);
		context.execute(task);		
		}

	
	@Override
	public void onOrderRequested(ObservableBase frame, PlaceOrderRequest order) {
		if(order == null) return;
		NamedRunner context = ContextRegistry.getOrCreateInstance().getContext("IFG[" + name + "] Schedule");
		OrderScheduleTask task = new OrderScheduleTask(this, frame, order);
		context.execute(task);		
		}

	
	@Override
	public void notifyChange(GroupFrameListener listener, GroupChange change) {
		try {
			// the change is spread only while the master pane reports master mode
			boolean isMaster = false;
			// With no master, or a master pane that is not a MasterListener, isMaster stays false
			// and the change is dropped.
			if(masterFrame != null && masterFrame.getContent() instanceof MasterListener masterListener) {
				isMaster = masterListener.isMaster();
				}
			
			if(!isMaster) return;

			// The listener that raised the change gets no special treatment; the master and every
			// non-null slave pane that is a GroupFrameListener receive it.
			if(masterFrame != null && masterFrame.getContent() instanceof GroupFrameListener frame) {
				frame.subscribeChange(change);
				}
			
			for (int i1 = 0; i1 < slaves.size(); i1++) {
				WorkspaceFrame wsFrame = (WorkspaceFrame)slaves.get(i1);
				if(wsFrame == null) continue;
				
				if(wsFrame.getContent() instanceof GroupFrameListener frame) {
					frame.subscribeChange(change);
					}
				}
			} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Linked Frames - change performed");
			}
		}

	}
