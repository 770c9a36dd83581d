/*
 * Enables or disables its row whenever the row's select checkbox changes, using the reported
 * checked state.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.CheckListener;

class RowEnableListener implements CheckListener {
    final OrderRow row;

    RowEnableListener(OrderRow outer) {
        this.row = outer;
    }

    @Override
    public void checkPerformed(String element, boolean feedback) {
        this.row.setEnabled(feedback);
    }
}
