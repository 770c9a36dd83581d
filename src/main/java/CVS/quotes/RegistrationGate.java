package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.LongList;
import CVS.util.DeadlockDumper;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.LogManager2;

import java.io.File;

/**
 * Three mutually exclusive phases: any number of threads may share one phase, but entering waits
 * while either of the other two is active. owners gets this thread's id once per enter, and each
 * end call removes it again.
 */
public class RegistrationGate extends LifecycleObject
{
    private volatile int 	registrations;
    private volatile int 	unregistrations;
    private volatile int 	reloads;
    
    
    private LongList 		owners;
    
    
	public RegistrationGate()
	{
		this.registrations = 0;
        this.unregistrations = 0;
        this.reloads = 0;

		this.owners = new LongList(5);
	}

	/**
	 * Counters are zeroed under the lock, so waiting threads leave their polling loop, see the
	 * release and return without entering.
	 */
	public void release()
	{
		if (this.isReleased2())
			return;
		
		synchronized (this)
		{
			this.registrations = 0;
			this.unregistrations = 0;
			this.reloads = 0;
			
			this.owners.close();
			
			super.release();
		}
	}
	
	/*
	 * Enters the registration phase, waiting while unregistrations or reloads
	 * are active. A thread that already holds an entry enters at once.
	 */
	public void register()
	{
		if (this.isReleased2())
			return;
		
		long currentId = Thread.currentThread().getId();
		
		// A thread already in owners enters at once, even while it holds a different phase, so
		// nested calls by one thread never wait on themselves.
		if (this.owners.indexOf(currentId) >= 0)
		{
			synchronized(this)
			{
				this.registrations++;
				
				this.owners.add(currentId);
			}
			
			return;
		}
		
		boolean canEnter = false;
				
		while (!canEnter)
		{
			if (this.isReleased2())
				return;
			
				// The timer restarts on every outer pass, so the 10 s limit applies to each wait
				// rather than to the whole call.
				long enterStart = System.currentTimeMillis();
			
				// Polls every 10 ms without holding the lock; the locked recheck below decides
				// whether to enter.
				while (this.unregistrations > 0 || this.reloads > 0)
				{
					try
					{
						Thread.sleep(10);
					}
					catch(Throwable t)
					{
						// An interrupted sleep ends the wait early; entering still depends on the
						// locked recheck.
						break;
					}
					
					// Check for the timeout.
					if (System.currentTimeMillis() - enterStart > 10000)
					{
						// Dump the state to investigate later and enter anyway.
						new DeadlockDumper(LogManager2.getInstance().getCurrentDirectory() + File.separator + "RFC_wait_register.rep").dump();

						EventReporter.report("RFC - waiting to register timeouted", this.getClass(), LogDestination.LOCAL);

						// After the timeout the thread enters although a conflicting phase is
						// still counted, and it must still call endRegister.
						synchronized(this)
						{
							this.registrations++;
							
							// Add to the owners just in case for the correct end entering step.
							this.owners.add(Thread.currentThread().getId());
						}

						return;
					}
				}
			
			synchronized(this)
			{
				// If the gate was released while waiting, return without entering.
				if (!this.isReleased2())
				{
					// Enter only when no conflicting phase is active.
					if (this.unregistrations == 0 && this.reloads == 0)
					{
						canEnter = true;
						
						this.registrations++;
						
						this.owners.add(Thread.currentThread().getId());
					}
				}
				else
					return;
			}
		}
	}
	
	/*
	 * Enters the unregistration phase, waiting while registrations or reloads
	 * are active. A thread that already holds an entry enters at once.
	 */
	public void unregister()
	{
		// Same protocol as register, with registrations and reloads as the conflicting phases.
		if (this.isReleased2())
			return;
		
		long currentId = Thread.currentThread().getId();
		
		if (this.owners.indexOf(currentId) >= 0)
		{
			synchronized(this)
			{
				this.unregistrations++;
				
				this.owners.add(currentId);
			}
			
			return;
		}
		
		boolean canEnter = false;
				
		while (!canEnter)
		{
			if (this.isReleased2())
				return;
			
			long enterStart = System.currentTimeMillis();
			
			while (this.registrations > 0 || this.reloads > 0)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Throwable t)
				{
					break;
				}
				
				// Check for the timeout.
				if (System.currentTimeMillis() - enterStart > 10000)
				{
					// Dump the state to investigate later and enter anyway.
					new DeadlockDumper(LogManager2.getInstance().getCurrentDirectory() + File.separator + "RFC_wait_unregister.rep").dump();

					EventReporter.report("RFC - waiting to unregister timeouted", this.getClass(), LogDestination.LOCAL);

					synchronized(this)
					{
						this.unregistrations++;
						
						// Add to the owners just in case for the correct end entering step.
						this.owners.add(Thread.currentThread().getId());
					}

					return;
				}
			}
			
			synchronized(this)
			{
				if (!this.isReleased2())
				{
					// Enter only when no conflicting phase is active.
					if (this.registrations == 0 && this.reloads == 0)
					{
						canEnter = true;
						
						this.unregistrations++;
						
						this.owners.add(Thread.currentThread().getId()); 
					}
				}
				else
					return;
			}
		}
	}
	
	/*
	 * Enters the reload phase, waiting while registrations or unregistrations
	 * are active. A thread that already holds an entry enters at once.
	 */
	public void reload()
	{
		// Same protocol as register, with registrations and unregistrations as the conflicting
		// phases.
		if (this.isReleased2())
			return;
		
		long currentId = Thread.currentThread().getId();
		
		if (this.owners.indexOf(currentId) >= 0)
		{
			synchronized(this)
			{
				this.reloads++;
				
				this.owners.add(currentId);
			}
			
			return;
		}
		
		boolean canEnter = false;
				
		while (!canEnter)
		{
			if (this.isReleased2())
				return;
			
			long enterStart = System.currentTimeMillis();
			
			while (this.registrations > 0 || this.unregistrations > 0)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Throwable t)
				{
					break;
				}
				
				// Check for the timeout.
				if (System.currentTimeMillis() - enterStart > 10000)
				{
					// Dump the state to investigate later and enter anyway.
					new DeadlockDumper(LogManager2.getInstance().getCurrentDirectory() + File.separator + "RFC_wait_reload.rep").dump();

					EventReporter.report("RFC - waiting to reload timeouted", this.getClass(), LogDestination.LOCAL);

					synchronized(this)
					{
						this.reloads++;
						
						// Add to the owners just in case for the correct end entering step.
						this.owners.add(Thread.currentThread().getId());
					}

					return;
				}
			}
			
			synchronized(this)
			{
				if (!this.isReleased2())
				{
					// Enter only when no conflicting phase is active.
					if (this.registrations == 0 && this.unregistrations == 0)
					{
						canEnter = true;
						
						this.reloads++;
						
						this.owners.add(currentId);
					}
				}
				else 
					return;
			}
		}
	}
	
	/**
	 * Pairs with one register call; after release it does nothing.
	 */
	public void endRegister()
	{
		synchronized(this)
		{
			if (this.isReleased2())
				return;
			
			this.registrations--;

			// Exit the current entry at the momentary added owner.
			this.owners.remove(Thread.currentThread().getId());
		}
	}
	
	public void endUnregister()
	{
		synchronized(this)
		{
			if (this.isReleased2())
				return;
			
			this.unregistrations--;
	
			// Exit the current entry at the momentary added owner.
			this.owners.remove(Thread.currentThread().getId());
		}
	}
    
	public void endReload()
	{
		synchronized(this)
		{
			if (this.isReleased2())
				return;
			
			this.reloads--;
			
			// Exit the current entry at the momentary added owner.
			this.owners.remove(Thread.currentThread().getId());
		}
	}
}
