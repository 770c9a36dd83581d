package CVS.collections;

import CVS.LifecycleObject;

/**
 A read-only view into a LongList. Does not allow any non get accessors, and may use less elements than the LongList instance it
 is based upon has in total. This list view follows early binding mechanics. The only way to retrieve it is by getView(), which
 is kind of an implicit clone call. Only one view may be valid at a time. On changes of the original list, it is invalidated.
 <p/>
 This class is LifecycleObject.
 */
public class LongListView
        extends LifecycleObject {

    // ------------------------------------- state -----------------------------
    private LongList list;
    private int offset;
    private int end;


    // ------------------------------------- constructors ----------------------


    /**
     Constructor. Must not be called from clients. Use LongList.getView() to create.

     @param vector  the list to view
     */
    protected LongListView( LongList vector ) {
        // The view spans the list's size when the view is created.
        this( vector, 0, vector.size() );
    }


    /**
     Constructor. Must not be called from clients. Use LongList.getView() to create.

     @param vector  the list to view
     @param offset  the first index of the view
     @param length  the end index of the view, exclusive
     */
    protected LongListView( LongList vector, int offset, int length ) {
        this.list = vector;
        this.offset = offset;
        this.end = length;
        // end is clamped to at least offset, so size() is never negative.
        if ( this.end < offset ) this.end = offset;
    }


    // ------------------------------------- methods ---------------------------


    /**
     Release
     */
    @Override
    protected void release() {
        // After release, size() is 0 and get() returns Long.MIN_VALUE for any non-negative index.
        this.list = null;
        this.offset = -1;
        this.end = -1;
    }


    /**
     Returns number of elements

     @return  Returns number of elements
     */
    public int size() {
        return  this.end - this.offset;
    }


    /**
     Returns the given element

     @param index
     @return     the given element, or Long.MIN_VALUE if out of range or on error
     */
    public long get( int index ) {
        // Indices past the view return Long.MIN_VALUE. A negative index falls through to the list,
        // whose get() returns the same value.
        if ( this.offset + index >= this.end) return Long.MIN_VALUE;

        long ret = Long.MIN_VALUE;
        try {
            ret = this.list.get(this.offset + index);
        } catch (Throwable r) {
            ret = Long.MIN_VALUE;
        }

        return ret;
    }


    @Override
    public String toString() {
        StringBuilder b = new StringBuilder( );
        b.append( getClass().getName( ) );
        b.append( ":[" );

        for( int i = 0; i < size(); i++ ) {
            b.append( get( i ) );
            if( i < size() -1 )
                b.append( ", " );
        }
        b.append( ']' );
        return b.toString();
    }

}
