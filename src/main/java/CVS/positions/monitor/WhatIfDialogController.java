/*
 * Opens a What-If frame fed with net positions from a WorkItemNotifier and keeps it current. show
 * opens the frame, registers this controller as a listener on both the frame and the source, and
 * gives the frame a handle built from the source's positions. onDataUpdated rebuilds that handle
 * on each data change. onDisposed and release both drop the two listener registrations, and
 * release also releases the frame.
 */
package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.orderentry.watermark.DataSourceHandle;
import CVS.orderentry.watermark.DataSourceListener;
import CVS.orderentry.watermark.DataSourceView;
import CVS.orderentry.watermark.FrameManager;
import CVS.q.u.v.opm.DataListener;
import CVS.q.u.v.opm.WorkItemNotifier;
import CVS.orderentry2.NetPosition;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class WhatIfDialogController extends LifecycleObject 
        implements DataSourceListener, DataListener
{
    private WorkItemNotifier dataSource = null;
    private DataSourceView whatIfDialog = null;
    
    public WhatIfDialogController()
    {
    }
    
    @Override
    public void release()
    {
        if (isReleased2())
            return;
        
        // Only the frame is released here; the data source is detached but not released.
        if (whatIfDialog != null)
        {
            whatIfDialog.removeListener(this);
            whatIfDialog.release();
            whatIfDialog = null;
        }
        
        if (dataSource != null)
        {
            dataSource.removeListener(this);
            dataSource = null;
        }
            
        super.release();
    }
    
    public void show(final String targetCurrency, final WorkItemNotifier source)
    {
        try
        {
            // A null frame leaves the controller's fields and registrations unchanged.
            var dialog = FrameManager.getInstance().openFrameWithPositions();
            if (dialog != null)
            {
                whatIfDialog = dialog;
                whatIfDialog.addListener(this);
                dataSource = source;
                dataSource.addListener(this);
                
                var handle = buildNetPositions(source);
                dialog.setSource(targetCurrency, handle);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - show the What-If dialog");
        }
    }
    
    /**
     * Keeps only the positions whose instrument is among the source's symbols and wraps them, with
     * the source's getSource(), in a new handle. E.g. symbols {A} with positions on A and B keeps
     * only the A position. It returns null when source is null or when any step throws.
     */
    private DataSourceHandle buildNetPositions(final WorkItemNotifier source)
    {
        DataSourceHandle handle = null;
        
        try
        {
            if (source != null)
            {
                var symbols = source.getSymbols();
                
                var filtered = new ObjectList();
                var allPositions = (Iterable<NetPosition>) source.getPositions();
            
                for(NetPosition position : allPositions)                    
                    if (symbols.contains(position.getInstrument()))
                        filtered.add(position);
            
                handle = new DataSourceHandle(source.getSource(), filtered.getView());
                filtered.release();
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - build net positions for the What-If");
        }
            
        return handle;
    }

    @Override
    public void onInited() {}

    @Override
    public void onUpdated() {}

    @Override
    public void onDataUpdated() 
    {
        try
        {
            // Copies the fields into locals so the null check and the calls below use the same
            // references even if onDisposed clears the fields meanwhile.
            var view = whatIfDialog;
            var source = dataSource;
            if (view != null && source != null)
            {
                var handle = buildNetPositions(source);
                view.setSourceHandle(handle);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), 
                    "OPM - event: data for What-If updated");
        }
    }

    /**
     * Detaches without releasing the frame, so a later release finds both fields null and only
     * calls super.release.
     */
    @Override
    public void onDisposed() 
    {
        try
        {
            var dialog = whatIfDialog;
            if (dialog != null)
            {
                dialog.removeListener(this);
                whatIfDialog = null;
            }
        
            var source = dataSource;
            if (source != null)
            {
                source.removeListener(this);
                dataSource = null;
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), 
                    "OPM - event: data source for What-If disposed");
        }
    }
}
