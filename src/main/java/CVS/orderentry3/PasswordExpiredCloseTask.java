package CVS.orderentry3;

import java.util.Objects;

/**
 * This is the runnable to handle off to the UI thread a close call on the Message.
 */
class PasswordExpiredCloseTask extends CVS.util.RunnableTask  
{
  final PasswordExpiredListener owner;

  /**
   * constructor
   * @param owner The PasswordExpiredListener that is managing this task
   */
  PasswordExpiredCloseTask(PasswordExpiredListener owner) 
  {
    super();
    Objects.requireNonNull(owner);
      // initialize local
    this.owner = owner;
  }

	/**
	 * Runs on the UI thread and closes the window through the listener's owner, which also
	 * unregisters the listener.
	 */
	@Override
	public void execute()
	{
		// just close it
		owner.owner.close();	
	}
  
}
