/*
 * Worker thread that calls TemplatePanel.loadTemplates; it is started from the event thread so
 * that the template document is read in the background.
 */
package CVS.whatif;

import CVS.util.WorkerThread;

class SimulationsLoadTask extends WorkerThread
{
  final TemplatePanel panel;

  SimulationsLoadTask(final TemplatePanel panel, final String name)
  {
    super(name);

    if (panel == null)
    {
      throw new NullPointerException();
    }

    this.panel = panel;
  } /* <init> */

  @Override
  public void doWork()
  {
    this.panel.loadTemplates();
  } /* doWork */
}
