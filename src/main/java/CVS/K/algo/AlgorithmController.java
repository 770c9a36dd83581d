/*
 * Drives one algorithm through its lifecycle on scheduler ticks. start, from any state other than
 * STARTING, INITING, RUNNING or STOPPING, enters STARTING and registers an AdvanceTask, whose runs
 * call advance. In advance, STARTING initializes the blocks and enters INITING, INITING waits
 * until no block is IDLE and then fires the "start" block and enters RUNNING, and RUNNING
 * processes every block each tick until the "stop" block completes or a block reports ERROR. Each
 * finishing path stores a result with changeStateWithResult and then calls cancelBlocks, which
 * cancels and unbinds the blocks, unregisters the task, logs the result and sends the stop notice.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.K.algo.basic.BroadcastSource;
import CVS.K.algo.basic.InputAlgo;

class AlgorithmController extends LifecycleObject
{
	/**
	 * Nulled by release; advance and initialize read it into a local and do nothing once it is
	 * null.
	 */
	private Algorithm algorithm;	
	private LifecycleState state;
	/**
	 * Result of the finishing path; cancelBlocks logs it, with the block name and cause when it
	 * reports a failure.
	 */
	private AlgorithmException lastResult;
	/**
	 * Non-null from a successful registration in start until cancelBlocks; stop uses it to choose
	 * between a deferred and an immediate stop.
	 */
	private AdvanceTask advanceTask;
	private AlgorithmLogger log;
	private BlockStatusListener blockListener;
	private AlgorithmNotifier statusDispatcher;
	
	public AlgorithmController(Algorithm algorithm)
	{
		this.algorithm = algorithm;
		this.state = LifecycleState.IDLE;	
		this.log = new AlgorithmLogger(algorithm);
		this.statusDispatcher = new AlgorithmNotifier(algorithm);
		this.blockListener = new BlockStatusListener(this, this.statusDispatcher);
	}
	
	@Override
	public void release()
	{
		if (isReleased2())
			return;
		LifecycleState state = getState();
		// An active run is finished first, while algorithm, log and statusDispatcher are still
		// set, because cancelBlocks uses all three; the helpers are released and algorithm is
		// nulled only afterwards.
		if (state == LifecycleState.STARTING || state == LifecycleState.INITING
			|| state == LifecycleState.RUNNING || state == LifecycleState.STOPPING)
		{
			this.changeStateWithResult(LifecycleState.STOPPED, new AlgorithmException(true));
			this.cancelBlocks();
		}
		this.blockListener.release();
		this.statusDispatcher.release();
		this.log.release();
		this.algorithm = null;
		super.release();
	}
	
	public LifecycleState getState()
	{
		return this.state;
	}
	
	void setState(LifecycleState status)
	{
		// Repeating the current state is ignored, so no duplicate log entry or notification is
		// sent.
		if (this.state == status)
			return;
		LifecycleState oldStatus = this.state;
		this.state = status;
		this.log.logStatusChange(oldStatus, status);
		this.statusDispatcher.notifyStatusChanged(oldStatus, status);
	}
	
	void changeStateWithResult(LifecycleState status, AlgorithmException result)
	{
		// The result is stored before the state changes, so it is already in place when listeners
		// are told and when cancelBlocks logs it.
		this.lastResult = result;
		this.setState(status);
	}
	
	public void start()
	{
		LifecycleState state = getState();
		// Calling start in STARTING, INITING, RUNNING or STOPPING does nothing.
		if (state == LifecycleState.STARTING || state == LifecycleState.RUNNING
			|| state == LifecycleState.STOPPING || state == LifecycleState.INITING)
		{
			return;
		}
		// Listeners get the start notice before the STARTING state change.
		this.statusDispatcher.notifyStarted();
		this.setState(LifecycleState.STARTING);
		try
		{
			this.advanceTask = new AdvanceTask(this);
			// From here the scheduler drives progress by calling advance; if registering fails,
			// the run ends in ERROR and cancelBlocks removes any task that was created.
			Scheduler.getInstance().addListener(this.advanceTask);
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - starting algorithm");
			this.changeStateWithResult(LifecycleState.ERROR, new AlgorithmException(t));
			this.cancelBlocks();
		}
	}
	
	public void stop()
	{
		LifecycleState state = getState();
		// Only an active run can be stopped; a second stop while STOPPING, or a stop when idle or
		// finished, is ignored.
		if (state != LifecycleState.STARTING && state != LifecycleState.INITING
			&& state != LifecycleState.RUNNING)
		{
			return;
		}
		if (this.advanceTask != null)
		{	// wait for next phase
			// The next advance tick sees STOPPING and finishes with STOPPED and cancelBlocks.
			this.setState(LifecycleState.STOPPING);
		} else
		{	//bypass the waiting time
			this.changeStateWithResult(LifecycleState.STOPPED, new AlgorithmException(true));
			this.cancelBlocks();
		}
	}
	
	/**
	 * Runs on the first tick after start. Every block is bound to blockListener in one pass before
	 * any block is initialized in a second pass, so each block already has the listener when init
	 * runs on any of them. A failure records ERROR and cancels the blocks.
	 */
	private void initialize()
	{
		Algorithm algorithm = this.algorithm;
		if (algorithm == null)
			return;
		try
		{
			ObjectListView blocks = algorithm.getSignals().getProvider();
			// INITING is set before binding, so the next tick checks block readiness instead of
			// initializing again.
			this.setState(LifecycleState.INITING);
			//bind to the blocks to receive status updates
			synchronized (blocks.getList())
			{
				for (int i = 0; i < blocks.size(); i++)
				{
					AlgoBlock block = (AlgoBlock)blocks.get(i);
					block.getContext().addListener(this.blockListener);
				}
			}
			//initialize blocks
			synchronized (blocks.getList())
			{
				for (int i = 0; i < blocks.size(); i++)
				{
					AlgoBlock block = (AlgoBlock)blocks.get(i);
					block.getContext().init();
				}
			}	
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - initialize");
			this.changeStateWithResult(LifecycleState.ERROR, new AlgorithmException(t));
			this.cancelBlocks();
		}
	}
	
	/**
	 * Common finish for every stop, error and completion path. A failure while cancelling or
	 * unbinding is only reported; unregistering the task, logging the result and the stop notice
	 * still follow.
	 */
	private void cancelBlocks()
	{
		try
		{
			ObjectListView blocks = this.algorithm.getSignals().getProvider();
			synchronized (blocks.getList())
			{
				for (int i = 0; i < blocks.size(); i++)
				{
					AlgoBlock block = (AlgoBlock)blocks.get(i);
					block.getContext().cancel();
				}
			}
			//unbind from blocks
			synchronized (blocks.getList())
			{
				for (int i = 0; i < blocks.size(); i++)
				{
					AlgoBlock block = (AlgoBlock)blocks.get(i);
					block.getContext().removeListener(this.blockListener);
				}
			}
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - cancel blocks execution");
		}
		//stop scheduled advance task
		if (this.advanceTask != null)
		{
			// Cleared after unregistering, so a later start creates a fresh task.
			Scheduler.getInstance().removeListener(this.advanceTask);
			this.advanceTask = null;
		}
		//log the result
		this.log.logSeparator();
		if (this.lastResult != null)
		{
			this.log.log("Result: " + this.lastResult.toString());
			if (this.lastResult.isFailure())
			{
				this.log.log("Failed: block - " + this.lastResult.getBlockName());
				this.log.log("Reason: " + this.lastResult.getCause());
			}
		}
		this.log.logSeparator();
		//notify the final result
		this.statusDispatcher.notifyStopped();
	}
	
	/**
	 * One scheduler tick of the state machine; IDLE, STOPPED and COMPLETED match no branch either.
	 * Any exception ends the run in ERROR.
	 */
	final void advance()
	{
		Algorithm algorithm = this.algorithm;
		if (algorithm == null)
			return;
		try
		{
			LifecycleState state = this.getState();
			if (state == LifecycleState.STARTING)
			{
				// initialize sets INITING; the readiness check waits for the next tick.
				this.initialize();
			} else if (state == LifecycleState.INITING)
			{
				boolean allBlocksInitialized = true;
				AlgoBlock blockWithError = null;
				ObjectListView blocks = algorithm.getSignals().getProvider();
				synchronized (blocks.getList())
				{	//attention to possible <FINISHING ERROR> status (block invalid)
					// The scan stops at the first block in ERROR or IDLE, so order matters: with
					// block A in IDLE before block B in ERROR, the tick breaks at A, leaves
					// allBlocksInitialized false and reports nothing; B's error is found on a
					// later tick once A leaves IDLE.
					for (int i = 0; i < blocks.size(); i++)
					{
						AlgoBlock block = (AlgoBlock)blocks.get(i);
						ExecutionState blockStatus = block.getContext().getState();
						if (blockStatus == ExecutionState.ERROR)
						{
							blockWithError = block;
							break;
						} 
						if (blockStatus == ExecutionState.IDLE)
						{
							allBlocksInitialized = false;
							break;
						}
					}
				}
				/** 
				 * possible <FINISHING ERROR> status (block invalid)
				 */
				if (blockWithError != null)
				{
					String blockName = blockWithError.getLabel();
					ActionResult blockResult = blockWithError.getContext().getResult();
					this.changeStateWithResult(LifecycleState.ERROR, 
						new AlgorithmException(blockName, blockResult));
					this.cancelBlocks();
				} else if (allBlocksInitialized)
				{	// all blocks are initialized; start execution
					// The start block is looked up by the name "start" and cast to
					// BroadcastSource; RUNNING is set before it processes, so the next tick enters
					// the running branch.
					BroadcastSource startSingal = (BroadcastSource)
						algorithm.getSignals().findBlock("start");
					if (startSingal != null)
					{	// start the execution from the start signal
						this.setState(LifecycleState.RUNNING);
						startSingal.getContext().process();
					} else
					{
						// Without a start block the run cannot begin and ends in ERROR.
						this.changeStateWithResult(LifecycleState.ERROR, 
							new AlgorithmException("No start block found!"));
						this.cancelBlocks();
					}
				}
			} else if (state == LifecycleState.RUNNING)
			{
				AlgoBlock blockWithError = null;
				ObjectListView blocks = algorithm.getSignals().getProvider();
				synchronized (blocks.getList())
				{
					// Every block is processed on each tick in list order; the first block left in
					// ERROR ends the loop, so blocks after it are not processed that tick.
					for (int i = 0; i < blocks.size(); i++)
					{
						AlgoBlock block = (AlgoBlock)blocks.get(i);
						Algorithm3 context = block.getContext();
						context.process();
						if (context.getState() == ExecutionState.ERROR)
						{
							blockWithError = block;
							break;		
						}
					}
				}
				/**
				 * finish with error - algorithm invalid
				 */
				if (blockWithError != null)
				{
					String blockName = blockWithError.getLabel();
					ActionResult blockResult = blockWithError.getContext().getResult();
					this.changeStateWithResult(LifecycleState.ERROR, 
						new AlgorithmException(blockName, blockResult));
					this.cancelBlocks();
				} else
				{	// check if the execution has completed
					InputAlgo stopSignal = 
						(InputAlgo)algorithm.getSignals().findBlock("stop");
					// The stop block is checked on every tick; until its context reports COMPLETED
					// the run stays RUNNING, and a missing stop block ends the run in ERROR on the
					// first running tick.
					if (stopSignal != null)
					{
						if (stopSignal.getContext().getState() == ExecutionState.COMPLETED)
						{	// finish with success
							// Success stores the no-argument result and moves to COMPLETED.
							this.changeStateWithResult(LifecycleState.COMPLETED, 
								new AlgorithmException());
							this.cancelBlocks();
						}
					} else
					{	// the algorithm is missing a stop signal
						this.changeStateWithResult(LifecycleState.ERROR, 
							new AlgorithmException("No stop block found!"));
						this.cancelBlocks();
					}
				}
			} else if (state == LifecycleState.STOPPING)
			{
				// Deferred stop that stop requested while a task was registered.
				this.changeStateWithResult(LifecycleState.STOPPED, new AlgorithmException(true));
				this.cancelBlocks();
			}
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - runtime - advance");
			// This path records ERROR and cancels the blocks. Later ticks match no branch
			// for ERROR and do nothing.
			this.changeStateWithResult(LifecycleState.ERROR, 
				new AlgorithmException(t));
			this.cancelBlocks();
		}
	}
	
	public AlgorithmLogger getLog()
	{
		return this.log;
	}

	/**
	 * Listeners are held by statusDispatcher, which also receives the block status changes
	 * forwarded by blockListener.
	 */
	void addListener(AlgoListener listener)
	{
		this.statusDispatcher.addListener(listener);
	}

	void removeListener(AlgoListener listener)
	{
		this.statusDispatcher.removeListener(listener);
	}
}
