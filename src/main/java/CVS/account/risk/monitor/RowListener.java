/*
 * Callbacks the table fires after a full rebuild or one row's update.
 */
package CVS.account.risk.monitor;

public interface RowListener {
    void onRowsReloaded();

    void onRowUpdated(DataRow row, int index);
}
