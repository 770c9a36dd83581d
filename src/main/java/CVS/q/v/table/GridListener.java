/*
 * Callback GridModel calls on each registered listener after replacing its columns.
 */
package CVS.q.v.table;

public interface GridListener {
    void onDataChanged();
}
