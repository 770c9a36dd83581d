/*
 * Deferred task that VolComponent.refresh queues with SwingUtils.invokeLater when the strike axis
 * has no panel yet; on execute it builds that panel from the captured surface list.
 */
package CVS.volskew;

import CVS.collections.ObjectListView;
import CVS.util.MonitorTask;

// Creates the strike axis panel for the given surface.
class SkewRefreshTask extends MonitorTask
{

    final ObjectListView skew;
    
    final VolComponent owner;
    
    SkewRefreshTask(VolComponent owner, ObjectListView skew) {
        
        this.skew = skew;
        this.owner = owner;
    }
    
    @Override
    protected void execute()
    {
        owner.strikeAxis.createPanel(skew);
    }
}
