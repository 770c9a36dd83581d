/*
 * Worker thread that saves the row-filter choices as defaults: doWork asks the panel for its XML
 * node and passes it to the service locator under a key naming OPMRowFiltersDefaultSettings.xml,
 * reporting failures instead of throwing.
 */
package CVS.positions.monitor;

import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

import java.util.Objects;

class SaveDefaultSettingsTask extends WorkerThread
{
    final RowFiltersPanel parent;
    
    SaveDefaultSettingsTask(RowFiltersPanel parent, String name)
    {
        super(name);
        
        Objects.requireNonNull(parent);
        this.parent = parent;
    }
    
    @Override
    protected void doWork()
    {
        try
        {
            // The node reflects the panel's controls when the task runs, not when it was created.
            XmlNode xmlNode = parent.buildDefaultNode();
            ServiceLocator.getInstance().saveNode(
                    new LoadKey("OPMRowFiltersDefaultSettings.xml",
                            false, true), xmlNode);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Row filters - save default settings");
        }
    }
}
