/*
 * Carries a PriceSettingsPanel so that showDetails, when called off the event thread, can be
 * queued through SwingUtils.invokeLater; execute calls showDetails again.
 */
package CVS.orderentry.watermark;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to display preloader panel
 */
class ShowDetailsTask extends RunnableTask
  {
  ShowDetailsTask(final PriceSettingsPanel owner)
    {
    Objects.requireNonNull(owner);
    this.owner = owner;
    }

  @Override
  protected void execute()
    {
    owner.showDetails();
    }

  final PriceSettingsPanel owner;
  }
