/*
 * Paints the curves of one forward-curve session inside its own bounds. setSession builds one
 * CurvePainter per session curve, all sharing the canvas's ViewRange and ValueMapper. paint then
 * asks each painter to draw in list order under a clip set to the canvas rectangle. The canvas
 * owns the painters and releases them when the session changes and on release.
 */
package CVS.forwardcurve;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class ForwardCurveCanvas extends HitBox {

    private ViewRange context;

    private ValueMapper options;

    private ForwardCurveSession session;

    private ObjectList curveViews;

    public ForwardCurveCanvas( ForwardCurveSettings settings, ViewRange context, ValueMapper options ) {
        super( 0, 0 );

        this.context = context;
        this.options = options;

        this.curveViews = new ObjectList( 1 );
    }

    @Override
    public void release() {
        if( isReleased2() ) return;

        for( int i = 0; i < curveViews.size(); i++ ) {
            CurvePainter curveView = (CurvePainter)curveViews.get( i );
            curveView.release();
        }
        curveViews.release();

        this.session = null;

        this.options = null;
        this.context = null;

        super.release();
    }

    public Iterator iterateCurveViews() {
        return curveViews.iterator();
    }

    public void applySettings( ForwardCurveSettings settings ) {
    }

    public void removeSettings( ForwardCurveSettings settings ) {
    }

    /**
     * Passing the same session again does nothing. Otherwise the old painters are released and
     * cleared before new ones are built, and a null session leaves the canvas with no painters.
     */
    public void setSession( ForwardCurveSession session ) {

        if( this.session == session ) return;

        if( this.session != null ) {

            for( int i = 0; i < curveViews.size(); i++ ) {
                CurvePainter curveView = (CurvePainter)curveViews.get( i );
                curveView.release();
            }

            curveViews.clear();
        }

        this.session = session;

        if( this.session != null ) {
            ObjectListView curves = session.getCurves();

            for( int i = 0; i < curves.size(); i++ ) {
                CurveSeries curve = (CurveSeries)curves.get( i );

                CurvePainter curveView = new CurvePainter( curve, context, options );
                curveViews.add( curveView );
            }
        }
    }

    public void paint( Graphics g ) {

        // The caller's clip is saved and restored after painting, so curves stay inside the canvas
        // and later painting keeps its original clip.
        Rectangle oldClip = g.getClipBounds();
        g.setClip( getX(), getY(), getWidth(), getHeight() );

        for( int i = 0; i < curveViews.size(); i++ ) {
            CurvePainter curveView = (CurvePainter)curveViews.get( i );
            curveView.paintCurve( g );
        }

        g.setClip( oldClip );
    }
}
