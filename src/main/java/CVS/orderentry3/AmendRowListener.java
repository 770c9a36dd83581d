/*
 * Forwards each check box toggle to its row, enabling the row when checked and disabling it when
 * cleared.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class AmendRowListener implements CheckListener {

    final AmendRow row;

    AmendRowListener(AmendRow parent) {
        this.row = Objects.requireNonNull(parent);
    }

    @Override
    public void checkPerformed(String s, boolean b) {
        row.setEnabled(b);
    }
}
