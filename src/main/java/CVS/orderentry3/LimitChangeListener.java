/*
 * Copies the text of the master limit editor into the limit editor of every preview row, so one
 * limit applies to all listed orders; the three-argument update is ignored.
 */
package CVS.orderentry3;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

class LimitChangeListener implements UpdateListener {
    final OffsetReversePreview preview;

    LimitChangeListener(OffsetReversePreview outer) {
        this.preview = outer;
    }

    @Override
    public void onUpdate(PriceEditor source, String command) {
        for (int i = 0; i < this.preview.rows.size(); i++) {
            ((OrderRow) this.preview.rows.get(i)).limitField.setText(command);
        }
    }

    @Override
    public void onUpdate(PriceEditor source, String text, String format) {
    }
}
