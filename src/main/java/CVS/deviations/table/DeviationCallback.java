/*
 * Passes each object the worker owner hands over to a DeviationsUpdater, cast from Object, and
 * asks it to refresh its source.
 */
package CVS.deviations.table;

import CVS.util.UpdateConsumer;

import java.util.Objects;

class DeviationCallback implements UpdateConsumer {
  /**
   * Only rejects a null updater; no reference is kept.
   */
  DeviationCallback (DeviationsUpdater2 updater2)
  {Objects.requireNonNull(updater2);}

  public void handleDeviation (DeviationsUpdater deviation)
  {deviation.refreshSource ();}

  @Override
  public void accept (Object deviation) {
    handleDeviation ((DeviationsUpdater) deviation);
  }
}
