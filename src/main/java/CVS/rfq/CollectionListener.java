/*
 * Callback interface taking an RfqCollection; RfqCollection lets these listeners be added and
 * removed.
 */
package CVS.rfq;

interface CollectionListener {

    void onCollectionChanged( RfqCollection collection );
}
