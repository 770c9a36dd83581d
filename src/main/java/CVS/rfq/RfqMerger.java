/*
 * Single operation that merges a source RfqCollection into a destination RfqCollection.
 */
package CVS.rfq;

interface RfqMerger {

    void merge( RfqCollection source, RfqCollection dest );
}
