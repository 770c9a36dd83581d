package CVS.contra.orders;

import CVS.util.ScheduledTask;

/**
 * Periodic task that schedules a refresh of the model on the COM context, at most once every ten seconds.
 */
class ThrottledRefreshTask extends ScheduledTask {
  
  /**
   * The time of the last submission, we need at least ten secs between submissions to COM.
   */
  private long lastRunMillis;

  /**
   * The model that is getting scheduled for refreshes.
   */
  final ContraOrderModel owner;

  /**
   * Allocate a new task that triggers the refresh of the given model.
   */
  ThrottledRefreshTask ( ContraOrderModel o )  {
    if ( o == null ) {
      throw new NullPointerException();
    }
    owner = o;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute () { 
    //
    //  We are too early, wait for the next run
    if ( System.currentTimeMillis() - lastRunMillis < 1000 *10 ) { 
      return;
    }

    //
    //  Push the refresh task to the queue
    owner.scheduleRefresh( ); 
    // The time is stored only after submitting, so skipped ticks do not move the window.
    lastRunMillis = System.currentTimeMillis( );
  }
}
