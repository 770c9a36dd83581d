package CVS.positions.monitor;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

/**
 * Hands the monitor's current selection, in selection order, to its listeners on the Swing
 * thread. After stop, updates do nothing.
 */
class SelectionUpdater implements Runnable
{
    private volatile SelectionMonitor monitor;
    
    SelectionUpdater(SelectionMonitor monitor)
    {
        this.monitor = monitor;
    }
    
    public void update()
    {
        if (monitor != null)
            SwingUtils.invokeLater(this);
    }
    
    public void stop()
    {
        monitor = null;
    }
    
    @Override
    public void run()
    {
        SelectionMonitor m = monitor;
        if (m == null)
            return;
        
        try
        {
            int[] selectedRows = m.getSelectedRows();
            if (selectedRows != null)
                m.notifyListeners(selectedRows);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - selection monitor - notify listeners");
        }
    }
}
