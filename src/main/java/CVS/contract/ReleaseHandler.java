/*
 * Scheduled task that first waits on the owner's awaitCompletion, then clears the owner's page
 * builder and current page when they are present.
 */
package CVS.contract;

import CVS.util.ScheduledTask;

class ReleaseHandler extends ScheduledTask 
{
	final SymbolPrintable owner ;
	
	ReleaseHandler(SymbolPrintable owner)
	{
		if(owner == null)
			throw new NullPointerException() ;
		
		this.owner = owner ;
	}
	
	@Override
	public void execute()
	{
		owner.awaitCompletion() ;
		
		if(owner.pageBuilder != null)
		{
			owner.pageBuilder.clear() ;
		}
		
		
		if(owner.currentPage != null)
		{
			owner.currentPage.clear() ;
				
		}
	}
}
