package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

/**
 * watches position changes of an account (or of the accounts of an account group)
 * and notifies the trades recap listener through an AccountMonitorAdapter
 * 
 * @see AccountMonitorAdapter
 */
public class TradesRecapMonitor extends LifecycleObject{
	private AccountDescription account;
	private TradesRecapListener listener;
	private AccountMonitorAdapter monitor;

	public TradesRecapMonitor(TradesRecapListener listener, AccountDescription account)
	{
		this.account = account;
		this.listener = listener;

		// Failures while registering are reported, not thrown, so construction always completes.
		try
		{
			monitor= new AccountMonitorAdapter(this);
			OrderEntryAPI oea = OrderEntryAPI.getInstance();
			oea.addListener(monitor);
		}
		catch(Throwable th){
			ErrorReporter.report(th, getClass(), "TradesRecap - create account monitor");			
		}
			
	}
	
	/**
	 * clean up reference
	 */
	@Override
	public void release(){
		if(isReleased2()) return;
		
		try{
			OrderEntryAPI oea = OrderEntryAPI.getInstance();
			// Unregisters the adapter before the listener is cleared.
			oea.removeListener(monitor);
		}
		catch(Throwable th){
			ErrorReporter.report(th, getClass(), "TradesRecap - release the account monitor");			
		}
		
		listener=null;
		account=null;		
		super.release();
	}
	
	public AccountDescription getAccount(){
		return account;
	}
	
	
	/**
	 * Exceptions from the listener are reported here and are not passed back to the event source.
	 */
	final void notifyChanged(){
		try{
			// The local copy keeps a concurrent release, which nulls the field, from breaking the
			// call between the check and update.
			TradesRecapListener l= listener;
			if(l!=null) l.update();
		}
		catch(Throwable th){
			ErrorReporter.report(th, getClass(), "TradesRecap - notify account monitor adapter");			
		}
			
	}
	
}
