/*
 * Mirrors horizontal scrolling: it listens to the source pane's horizontal scrollbar and copies
 * each new value to the target's scrollbar. It stays registered until release, which removes the
 * listener and drops both panes.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

/**
 * Keeps one scroll pane horizontally aligned with another.
 */
class ScrollSynchronizer extends LifecycleObject implements AdjustmentListener {
    
    private JScrollPane source;
    private JScrollPane target;

    public ScrollSynchronizer( SummaryPanel panel, JScrollPane source, JScrollPane target ) {
        super();
        // The panel is only checked for null; it is not kept.
        if( panel == null ) {
            throw new NullPointerException();
        }
        this.source = source;
        this.target = target;
        
        this.source.getHorizontalScrollBar().addAdjustmentListener(this);
    }

    /* (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    public void release() {
        if( super.isReleased2() ) {
            return;
        }
        // The listener is removed before the fields are cleared, so no further events reach this
        // object after its panes are gone.
        this.source.getHorizontalScrollBar().removeAdjustmentListener(this);
        
        this.source = null;
        this.target = null;
        super.release();
    }

    
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        target.getHorizontalScrollBar().setValue( source.getHorizontalScrollBar().getValue() );
    }
}
