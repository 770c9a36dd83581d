package CVS.M.linked;

import CVS.util.RunnableTask;

/* Runs one queued account, order or contract request of a group loader on the loader's context */
class LoadRequestTask 
	extends RunnableTask {
	
	final GroupLoader loader;
	final FrameRequest request;
	
	
	LoadRequestTask(GroupLoader loader, FrameRequest request) {
		super();
		
		this.loader = loader;
		this.request = request;
		}

	
	@Override
	protected void execute() {
		loader.runRequest(request);
		}
	}
