/*
 * Scheduled task that, on each run, asks its owning WhatIfRoiPanel to resync from its source; the
 * owner must be non-null.
 */
package CVS.whatif;

import CVS.util.ScheduledTask;

class ResetAction extends ScheduledTask
{
  final WhatIfRoiPanel owner;

  ResetAction(final WhatIfRoiPanel owner)
  {
    super();

    if (owner == null)
    {
      throw new NullPointerException();
    }

    this.owner = owner;
  }

  @Override
  public void execute()
  {
    this.owner.syncFromSource();
  }
}
