package CVS.chart;

import app.chart.pad2.PadTargetResolver;

/**
 * Base of a chart host whose boxes and layers may be taken over by pads: the resolver tells which
 * ones a pad handles.
 */
abstract class PadBase {

    /** Accepts the boxes and layers that a pad paints and handles in place of the host. */
    protected final PadTargetResolver padTargets;

    protected PadBase(PadTargetResolver padTargets) {
        this.padTargets = padTargets;
    } // ()

} // class
