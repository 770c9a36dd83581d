package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.quotes.ServiceLocator;
import CVS.util.LargeOperation;
import CVS.util.SwingUtils;

/**
 * Operation that loads the contracts matching a query.
 * Once loaded, operation passes them, wrapped as strip options, to the item which is passed into.
 */
class ContractLoadTask extends LargeOperation {
	/** Original query. */
	private Security query;
	/** Result. */
	private ObjectList result;
	/** Receives the loaded items. */
	private StripOptionModel sink;
	/** Invocation trigger, also used to hold current ID request. */
	private ActiveKey trigger;
	/** Key identifying the search. */
	private String key;
	/** Owning selector. */
	final StripSelectorPanel owner;
	/**
	 * Constructs a load task.
	 * @param trigger holds request value
	 * @param contract the query to be run
	 * @param sink container to store instruments into
	*/
	 public ContractLoadTask(StripSelectorPanel owner, ActiveKey trigger, Security contract, StripOptionModel sink) {
		super(true);
		this.owner = owner;
		this.trigger = trigger;
		this.query = contract;
		this.sink = sink;
		// Each task claims a fresh key on the shared trigger, so any older task on the same
		// trigger stops being current.
		this.key = trigger.nextId();
		trigger.setValue(key);
	}
    
     /**
      * Runs the command.
     */
    @Override
    public void doWork() {
    	// Checked before and after the query because a newer task may take over while it runs.
    	if(!trigger.isCurrent(key)) return;
	    ObjectListView contracts = ServiceLocator.getInstance().getContractsHandler().getTradingMonths(query, false); 
	    if(!trigger.isCurrent(key)) return;
	    // A null answer becomes an empty list, so the sink is still cleared with no items.
	    if(contracts == null) result = new ObjectList(0);
	    else {
	    	result = new ObjectList(contracts.size());
	    	for(int i = 0; i < contracts.size(); i++) {
	    		Contract curr = (Contract)contracts.get(i);
	    		StripOption opt = new StripOption(owner, curr);
	    		result.add(opt);
	    	}
	    }
   }
 	
 	/**
 	 * Does nothing.
	*/
 	@Override
 	public void prepare() {
 		
 	}
 	
 	/**
 	 * Passes results to the original caller (container).
 	*/
 	@Override
 	public void complete() {
 		// Only the current task publishes and clears the marker; superseded tasks just release
 		// their result.
 		if(trigger.isCurrent(key)) {
	 		if(result != null) sink.setItems(result.getView());
	 		//unmark the load operation searched by this task
	 		trigger.clearIfCurrent(key);
		}
 		if(result != null) result.release();
 		// References are dropped, so a task runs to completion only once.
 		sink = null;
 		query = null;
 		trigger = null;
 	}
 	
 	/**
 	 * Starts the operation.
 	*/
 	public void start() {
 		SwingUtils.runLargeOperation(this);
 	}
}
