/*
 * Scheduled task that, each time it runs, asks the non-null WhatIfModel3 it holds to recalculate.
 */
package CVS.whatif;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ModelRefreshTask extends ScheduledTask
{

   final WhatIfModel3 model;

   ModelRefreshTask(WhatIfModel3 paramWhatIfModel3)
   {
      super();
      Objects.requireNonNull(paramWhatIfModel3);
      model = paramWhatIfModel3;
   }

   @Override
   public void execute()
   {
      model.recalculate();
   }
}
