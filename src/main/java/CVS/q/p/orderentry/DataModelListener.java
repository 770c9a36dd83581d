/*
 * Callback the order entry data model invokes after its displayed values change.
 */
package CVS.q.p.orderentry;

interface DataModelListener {

    void onModelUpdated();
}
