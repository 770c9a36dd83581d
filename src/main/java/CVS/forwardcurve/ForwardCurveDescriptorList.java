/*
 * Ordered collection of curve descriptors with conversion to and from an XmlNode tree. The first
 * descriptor supplies the current price symbol and value, and getActiveCurves filters to enabled
 * descriptors. toXml writes one child node per convertible descriptor under a "data" node, and
 * fromXml reads the children back in order.
 */
package CVS.forwardcurve;

import java.util.Vector;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class ForwardCurveDescriptorList extends LifecycleObject {

    private ObjectList curves;

    public ForwardCurveDescriptorList() {
        this.curves = new ObjectList( 1 );
    }

    @Override
    public void release() {
        if( isReleased2() ) return;

        curves.release();

        super.release();
    }

    public void addCurve( CurveDescriptor curve ) {
        curves.add( curve );
    }

    public ObjectListView getCurves() {
        return curves.getView();
    }

    /**
     * Builds a new list on every call, holding only descriptors whose isEnabled() is true, in
     * their original order. Later addCurve calls do not show up in a view already returned.
     */
    public ObjectListView getActiveCurves() {

        ObjectList activeCurves = new ObjectList();

        for( CurveDescriptor curve : (Iterable<CurveDescriptor>)curves.getView() ) {
            if( curve.isEnabled() ) {
                activeCurves.add( curve );
            }
        }

        return activeCurves.getView();
    }

    public int getCurveCount() {
        return curves.size();
    }

    /**
     * Only the first descriptor is consulted, and a blank character is returned when the list is
     * empty or that descriptor has no security.
     */
    public char getCurrentSymbol() {
        CurveDescriptor curve = (CurveDescriptor)curves.first();
        if( curve == null ) return ' ';

        if( curve.getSecurity() == null ) return ' ';

        return curve.getSecurity().getPriceCode();
    }

    /**
     * Uses the same fallback rule as getCurrentSymbol, returning the unit PriceCodec gives for the
     * blank code.
     */
    public double getCurrentValue() {
        CurveDescriptor curve = (CurveDescriptor)curves.first();
        if( curve == null ) return PriceCodec.getUnit( ' ' );

        if( curve.getSecurity() == null ) return PriceCodec.getUnit( ' ' );

        return curve.getSecurity().getPriceValue();
    }

    public static XmlNode toXml( ForwardCurveDescriptorList data ) {

        try {
            if( data == null ) return null;

            XmlNode dataNode = new XmlNode( "data" );

            ObjectListView curves = data.getCurves();
            for( int i = 0; i < curves.size(); i++ ) {
                CurveDescriptor curve = (CurveDescriptor)curves.get( i );

                XmlNode curveNode = CurveDescriptor.toXml( curve );
                // Descriptors whose conversion yields null are left out, so the node can hold
                // fewer children than the list has curves.
                if( curveNode != null ) {
                    dataNode.addChild( curveNode );
                }
            }

            return dataNode;
        }
        catch( Throwable tr ) {
            ErrorReporter.report( tr, ForwardCurveDescriptorList.class, "FC: from data descriptor to xml" );
            return null;
        }
    }

    public static ForwardCurveDescriptorList fromXml( XmlNode dataNode ) {

        // Any throwable, including the one from a null node, is reported through ErrorReporter and
        // turns into a null result rather than a partial list.
        try {
            ForwardCurveDescriptorList data = new ForwardCurveDescriptorList();

            Vector curves = dataNode.getChildren();
            for( XmlNode curveNode: (Vector<XmlNode>)curves ) {
                CurveDescriptor curve = CurveDescriptor.fromXml( curveNode );
                data.addCurve( curve );
            }

            return data;
        }
        catch( Throwable tr ) {
            ErrorReporter.report( tr, ForwardCurveDescriptorList.class, "FC: from xml to data descriptor" );
            return null;
        }
    }

    @Override
    public String toString() {

        StringBuilder text = new StringBuilder();
        // Each descriptor's security is followed by a comma and a space, so non-empty text ends
        // with that separator.
        for( CurveDescriptor curve : (Iterable<CurveDescriptor>)curves ) {
            text.append( curve.getSecurity() );
            text.append( ", " );
        }
        return text.toString();
    }
}
