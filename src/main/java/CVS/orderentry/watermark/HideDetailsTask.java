/*
 * Carries a PriceSettingsPanel so that hideDetails, when called off the event thread, can be
 * queued through SwingUtils.invokeLater; execute calls hideDetails again.
 */
package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to hide preloader panel
 */
class HideDetailsTask extends RunnableTask
  {

  HideDetailsTask(final PriceSettingsPanel owner)
    {
    Objects.requireNonNull(owner);
    this.owner = owner;
    }

  @Override
  protected void execute()
    {
    owner.hideDetails();
    }
  
  final PriceSettingsPanel owner;
  }
