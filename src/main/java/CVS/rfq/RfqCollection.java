package CVS.rfq;

import CVS.collections.ObjectListView;
import CVS.quotes.Rfq;

import java.util.Iterator;

/**
 * Extends raw Iterable, so loops over it see Object and must cast each element to Rfq.
 */
interface RfqCollection extends Iterable {

    int size();

    Rfq get( int i );

    void attach( RfqSortComparator comparator );

    @Override
    Iterator iterator();

    /**
     * Adds collection listener.
     * @param l Listener.
     */
    void addCollectionListener( CollectionListener l );

    /**
     * Removes collection listener.
     * @param l Listener.
     */
    void removeCollectionListener( CollectionListener l );

    void add( Rfq rfq );

    ObjectListView snapshot();
}
