/*
 * Reacts to PricePanel's three check options by updating the owner's spinners, mode flags and
 * price font. It then recomputes the fractional font and refreshes, and it does this for any
 * command, including one it does not recognise.
 */
package CVS.test;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class StateListener implements CheckListener {
    final PricePanel owner;

    StateListener(PricePanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void checkPerformed(String command, boolean checked) {
        if (command.equals(PricePanel.predefinedFontKey)) {
            // Checking locks the size controls and turns on syncing. Unchecking re-enables the
            // fractional spinner only when manualMode is false.
            boolean fractEnabled = !checked && !this.owner.manualMode;
            this.owner.fractSizeSpinner.setEnabled(fractEnabled);
            this.owner.relativeSizeSpinner.setEnabled(!checked);
            this.owner.manualRadio.setEnabled(!checked);
            this.owner.fontSynced = checked;
        } else if (command.equals(PricePanel.manualAdjustKey)) {
            // manualMode takes the opposite of the check state, and unchecking also sets the
            // whole-size minimum to 10.
            this.owner.fractSizeSpinner.setEnabled(checked);
            if (!checked) {
                this.owner.wholeSizeSpinner.setMinimum(10);
            }

            this.owner.relativeSizeSpinner.setEnabled(!checked);
            this.owner.manualMode = !checked;
        }
        else if(command.equals(PricePanel.boldFontKey)){
            if(checked)
                this.owner.priceFont = FontFactory.deriveFontByStyle(this.owner.priceFont, FontStyle.STYLE_BOLD);
            else
                this.owner.priceFont = FontFactory.deriveFontByStyle(this.owner.priceFont, FontStyle.STYLE_PLAIN);
        }

        if (this.owner.fontSynced) {
            this.owner.applyMappedSize();
        } else {
            // With syncing off, the size is the price size minus the relative spinner, floored at
            // minFontSize, so 14 minus 4 gives 10. That value is used only in manualMode;
            // otherwise the fractional spinner's value is used.
            int fractSize = Math.max(this.owner.priceFont.getSize() - this.owner.relativeSizeSpinner.getValue(), PricePanel.minFontSize);
            if (this.owner.manualMode) {
                this.owner.fractFont = FontFactory.deriveFontBySize(this.owner.priceFont, fractSize);
            } else {
                this.owner.fractFont = FontFactory.deriveFontBySize(this.owner.priceFont, this.owner.fractSizeSpinner.getValue());
            }
        }

        this.owner.refreshFonts();
    }
}
