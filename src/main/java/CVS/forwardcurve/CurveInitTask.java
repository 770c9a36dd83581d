/*
 * Wraps one curve series as an executable task whose execute() refreshes that curve. release()
 * drops the curve reference once, and the session argument is only checked for null.
 */
package CVS.forwardcurve;

import java.util.Objects;

import CVS.LifecycleObject;
import CVS.util.Executable;

class CurveInitTask extends LifecycleObject implements Executable {

    private CurveSeries curve;

    public CurveInitTask( ForwardCurveSession session, CurveSeries curve ) {
        super();

        Objects.requireNonNull( session );

        this.curve = curve;
    }

    @Override
    public void release() {
        if( isReleased2() ) return;

        this.curve = null;

        super.release();
    }

    @Override
    public void execute() {
        curve.refresh();
    }
}
