package CVS;

import CVS.orderentry.OrderEntryAPI;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Requests the paper book from the order entry API.
 *

 */

class SessionRefreshTask extends WorkerThread
{

	SessionRefreshTask( CVSApplication cvsa, String name )
	{
		super( name );
		// The application is only null-checked. The paper book returned below is not used here.
		Objects.requireNonNull(cvsa);
	}


	@Override
	public void doWork()
	{
		OrderEntryAPI.getInstance().getPaperBook();
	}

}
