/*
 * Copies the text of the master price editor into the price editor of every preview row, so one
 * price applies to all listed orders; the three-argument update is ignored.
 */
package CVS.orderentry3;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

class PriceChangeListener implements UpdateListener {
    final OffsetReversePreview preview;

    PriceChangeListener(OffsetReversePreview outer) {
        this.preview = outer;
    }

    @Override
    public void onUpdate(PriceEditor source, String command) {
        for (int i = 0; i < this.preview.rows.size(); i++) {
            ((OrderRow) this.preview.rows.get(i)).priceField.setText(command);
        }
    }

    @Override
    public void onUpdate(PriceEditor source, String text, String format) {
    }
}
