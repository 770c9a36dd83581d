package CVS.quotes.monitor;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.quotes.ServerAPI;
import CVS.i18n.Messages;

import java.util.Iterator;
import java.util.Vector;

/**
 * Loads the options of a contract in a waiting thread and lets the user pick the ones to add to the monitor.
 * When the contract has no options, a message is shown instead.
 */
class QuotesOptionsLoader extends WaitingThread
{
	/**
	 * Constructor.
	 * @param owner The enclosing monitor panel instance.
	 * @param contract The quoted contract instance.
	 * @param monitorId Needed as an argument for proper add options' processing.
	 */
	public QuotesOptionsLoader(QuoteMonitorPanel owner, QuoteModel contract, int monitorId){
		super(owner, Messages.getMessage("QuotesMonitor", "Loading options"));
		// The null check must follow the super call. The contract is not checked here and is first
		// dereferenced in doWork.
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
		this.contract = contract;
		this.monitorId = monitorId;		
	}
	
	/**
	 * Enables direct access to the outer class instance.
	 */
	final QuoteMonitorPanel owner;
	private QuoteModel contract;
	private int monitorId;
	
	@Override
	public void doWork()
	 {
	 	// Every contract returned for the underlying is offered, listed by its toString text.
	 	ObjectListView ol = ServerAPI.getInstance().getContractsHandler().getLinkedContracts(contract.getUnderlying());				

	 	if (ol.size() > 0)
	 	{

	 		final Vector options = new Vector(ol.size());
	 		for (Iterator iter = ol.iterator(); iter.hasNext();)
	 		{
	 			ContractDetails cd = (ContractDetails) iter.next();
	 		
	 			options.addElement(cd.toString());
	 		}
	 		final AddOptionsDialog aod = new AddOptionsDialog(options);
	 		// The dialog's values and confirmation are read as soon as show returns.
	 		aod.showPopupOnTop(owner, true);			
	 		final Vector selectedOptions = aod.getValues();
	 		// Contracts are added only when the dialog was confirmed and at least one option was
	 		// selected. monitorId picks the monitor that receives them.
	 		if (aod.isConfirmed() && selectedOptions.size() > 0)
	 		{
	 			owner.quoteModel.addContracts(selectedOptions, monitorId);	 			
	 		}
	 		// The dialog is closed in every case after its values were read.
	 		aod.closeWindow();						
	 	}
	 	else
	 	{
	 		// The warning puts the underlying between two localized fragments.
	 		String message = 
	 			Messages.getMessage("QuotesMonitor","The contract") + 
	 			" " + 
	 			contract.getUnderlying() + 
	 			" " + 
	 			Messages.getMessage("QuotesMonitor", "has no option.");
	 		String title = Messages.getMessage("QuotesMonitor","Add Options");
	 		MessageWindow mw = new MessageWindow ( message, MessageWindow.warningLevel );
	 		mw.showPopupTitled(owner, title, true);
	 		mw.closeWindow();
	 	}				
	}
} //class
