/*
 * Builds the tester dialog and stores it in ScenarioTesterWindow.window when run through
 * invokeAndWait from a non-event thread.
 */
package CVS.oe.scenario;

import CVS.util.RunnableTask;

class ScenarioTesterCreator extends RunnableTask
{
    @Override
    public void execute()
    {
        ScenarioTesterWindow.window = new ScenarioTesterDialog();
    }
}
