/*
 * Timer task whose every run calls the shared cache's expiry sweep, reached through getInstance;
 * the constructor argument is only null-checked.
 */
package CVS.pricing2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ExpiryTask extends ScheduledTask
{
	ExpiryTask(ComputerCache computerCache)
	{
		super();
		
		Objects.requireNonNull(computerCache);
	}

	@Override
	public void execute() 
	{
		ComputerCache.getInstance().clearExpiredComputers();
	}
}
