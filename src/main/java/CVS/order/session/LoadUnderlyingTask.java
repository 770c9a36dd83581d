/*
 * Operation that loads an UnderlyingPriceEditor's underlying price and then steps its value in the
 * requested direction. prepare disables the editor and shows its loading overlay. doWork runs
 * initComponents to read the quote, and complete re-enables the editor, repaints its field, clears
 * the overlay, and steps.
 */
package CVS.order.session;

import CVS.ComponentsV2.watermark.Overlay;
import CVS.util.LargeOperation;
import CVS.util.ThreadSupport;

import java.util.Objects;

/**
 * Loads the underlying price in the background, then steps the editor's value.
 */
class LoadUnderlyingTask extends LargeOperation {
    final UnderlyingPriceEditor   owner;

    private boolean enable;

    public LoadUnderlyingTask(UnderlyingPriceEditor owner, boolean enable) {
        this.owner = Objects.requireNonNull(owner);
        this.enable = enable;
    }

    @Override
    public void prepare() {
        owner.setEnabled(false);
        // When the owner has hidden its overlay, loadingLabel is null and null is passed here.
        owner.setDecoration(owner.loadingLabel);
    }

    @Override
    public void doWork() {
        owner.initComponents();
    }

    @Override
    public void complete() {
        owner.setEnabled(true);
        // A repaint after enabling makes the field redraw before the overlay is cleared and the
        // value is stepped.
        owner.field.repaint();
        owner.setDecoration((Overlay)null);

        if (enable) {
            owner.superIncreaseValue();
        } else {
            owner.superDecreaseValue();
        }
    }

    public void runWorkOnThread() {
        ThreadSupport.runLargeOperation(this);
    }
}
