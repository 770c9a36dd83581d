package CVS.M.linked;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.Executable;
import CVS.util.LoaderTask;
import CVS.util.NamedRunner;

/**
 * Runs the account, order and contract requests of a linked frame group on the group's loader queue.
 * */
class GroupLoader 
	extends LifecycleObject {
	
	private final String name;
	/**
	 * One pending request per kind. Each is read and replaced only under this object's lock.
	 */
	private volatile FrameRequest accountRequest;	
	private volatile FrameRequest orderRequest;
	private volatile FrameRequest contractRequest;

	public GroupLoader(String name) {
		super();
		this.name = name;
		}
	
	
	@Override
	public void release() {
		if(isReleased2()) return;
		
		super.release();
		releaseAll();
		}

	
	/**
	 * Synchronized so teardown cannot interleave with a load that is replacing a request.
	 */
	private synchronized void releaseAll() {
		if(accountRequest != null) {
			accountRequest.release();
			accountRequest = null;
			}
		
		if(orderRequest != null) {
			orderRequest.release();
			orderRequest = null;
			}
		
		if(contractRequest != null) {
			contractRequest.release();
			contractRequest = null;
			}
		}
	
	
	public synchronized void loadAccount(AccountRequest request) {
		// do not repeat same load request if we already placed for this window and not evicted yet
		if(accountRequest != null) {
			// An equal request that is still pending is dropped. Otherwise the previous one is
			// released, so its queued detach tasks skip.
			if(accountRequest.equals(request) && !accountRequest.isReleased()) return;
			accountRequest.release();
			}
		
		accountRequest = request;
		// Logged before queueing, while getFrame() is still set.
		request.logChange();
		getTaskQueue().execute(new LoadRequestTask(this, request));
		}
	
	
	public synchronized void loadOrder(OrderRequest request) {
		// do not repeat same load request if we already placed for this window and not evicted yet
		if(orderRequest != null) {
			if(orderRequest.equals(request) && !orderRequest.isReleased()) return;
			orderRequest.release();
			}
		
		orderRequest = request;
		request.logChange();
		getTaskQueue().execute(new LoadRequestTask(this, request));
		}

	
	public synchronized void loadContract(ContractRequest request) {
		// do not repeat same load request if we already placed for this window and not evicted yet
		if(contractRequest != null) {
			if(contractRequest.equals(request) && !contractRequest.isReleased()) return;
			contractRequest.release();
			}
		
		contractRequest = request;
		request.logChange();
		getTaskQueue().execute(new LoadRequestTask(this, request));
		}
	
	/**
	 * Get task queue to run group loader
	 * */
	private NamedRunner getTaskQueue() {
		// One loader context per group name, separate from the schedule context.
		return ContextRegistry.getOrCreateInstance().getContext("IFG[" +name + "] Loader");
		}
	

	void runRequest(FrameRequest request) {
		if(isReleased2()) return;
		
		try {
			LoaderTask task = createLoadTask(request);
			if(request.isReleased()) {
				task.release();
				return;
				}
			
			task.execute();
			task.release();
			request.release();
			} 
		catch (Exception e) {
			ErrorReporter.report(e, getClass());
			}
		}

	
	private LoaderTask createLoadTask(FrameRequest request) {
		LoaderTask task = new LoaderTask("ExecGroupContractLoader");
		ObjectList actions = request.buildActions();
		
		if(actions != null) {
			for (Object action : actions) task.add((Executable) action);
			}
		
		return task;
		}
	}
