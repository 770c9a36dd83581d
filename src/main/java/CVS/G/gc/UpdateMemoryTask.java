/*
 * Timer task that refreshes a GCPropertiesPane's memory readout on each run, reporting any failure
 * instead of letting it escape.
 */
package CVS.G.gc;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

class UpdateMemoryTask
extends ScheduledTask
{
  final GCPropertiesPane pane;
  UpdateMemoryTask(GCPropertiesPane pane)
  {
    super();
    // A null pane is rejected at construction.
    Objects.requireNonNull(pane);
    this.pane = pane;
  }

  @Override
  public void execute()
  {
    try
    {
      pane.updateMemoryText();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCPropertiesPane.UpdateMemoryTask.execute() - ");
    }
  }
}
