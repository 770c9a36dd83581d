/*
 * Makes the target scroll pane follow the horizontal position of the source: each adjustment of
 * the source's horizontal bar copies its value to the target's bar. Only that one direction is
 * linked. release() removes the listener and drops both panes; until it runs, the source bar keeps
 * driving the target.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

class ScrollSynchronizer extends LifecycleObject 
    implements AdjustmentListener 
{

    public ScrollSynchronizer(SummaryPanel owner, JScrollPane source, JScrollPane target) {
        super();
        
        if (owner == null) throw new NullPointerException();
        
        this.source = source;
        this.target = target;
        
        source.getHorizontalScrollBar().addAdjustmentListener(this);
    }
    
    @Override
    public void release() {
        if (isReleased2())
            return;

        source.getHorizontalScrollBar().removeAdjustmentListener(this);

        // cleanup
        source = null;
        target = null;
        
        super.release();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        target.getHorizontalScrollBar().setValue(source.getHorizontalScrollBar().getValue());
    }

    
///////////////////////////////////////////////////////////////////////
// data fields
    
    private JScrollPane source;
    private JScrollPane target;
}
