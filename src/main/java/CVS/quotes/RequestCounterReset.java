/*
 * Timer task that zeroes the api's hourly request count on each run, locking counterLock as
 * postRequest does.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RequestCounterReset extends ScheduledTask
{
  final DdfHistoricalApi api;

  RequestCounterReset(DdfHistoricalApi api)
  {
    Objects.requireNonNull(api);
    this.api = api;
  }

  public @Override void execute()
  {
    synchronized (api.counterLock)
    {
      api.hourlyRequestCount = 0;
    }
  }

}
