/*
 * Holds the live curve series for the enabled descriptors of a descriptor list. The constructor
 * creates one CurveSeries per active descriptor and then runs a CurveInitTask for each through one
 * LoaderTask, whose tasks refresh their curves. The session owns the series and releases them on
 * release.
 */
package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.LoaderTask;

public class ForwardCurveSession extends LifecycleObject {

    private ForwardCurveDescriptorList descriptors;
    private ObjectList curves;

    public ForwardCurveSession( ForwardCurveDescriptorList descriptors ) {
        super();

        this.descriptors = descriptors;
        // Capacity is the total descriptor count, though only enabled descriptors become curves. A
        // null descriptor list throws a NullPointerException here.
        this.curves = new ObjectList( descriptors.getCurveCount() );

        ObjectListView descriptorsView = descriptors.getActiveCurves();
        for( CurveDescriptor descriptor : (Iterable<CurveDescriptor>)descriptorsView ) {
            CurveSeries curve = new CurveSeries( descriptor );
            curves.add( curve );
        }

        initCurves();
    }

    @Override
    public void release() {
        if( isReleased2() ) return;

        for( int i = 0; i < curves.size(); i++ ) {
            CurveSeries curve = (CurveSeries)curves.get( i );
            curve.release();
        }
        curves.release();

        // The descriptor list is not released here; the session only drops its reference.
        this.descriptors = null;

        super.release();
    }

    public ForwardCurveDescriptorList getDescriptors() {
        return descriptors;
    }

    public ObjectListView getCurves() {
        return curves.getView();
    }

    public int getCurveCount() {
        return curves.size();
    }

    private void initCurves() {

        LoaderTask tasks = new LoaderTask( "ExecForwardCurveInitData" );
        for( int i = 0; i < curves.size(); i++ ) {
            CurveSeries curve = (CurveSeries)curves.get( i );

            CurveInitTask initTask = new CurveInitTask( this, curve );
            tasks.addTask( initTask );
        }

        tasks.execute();

        ObjectListView results = tasks.getResults();
        // Each result task is released after the loader has run. This clears only the task's curve
        // reference, so the curves themselves stay owned by the session.
        for( int i = 0; i < results.size(); i++ ) {
            ( (CurveInitTask)results.get( i ) ).release();
        }

        tasks.release();
    }
}
