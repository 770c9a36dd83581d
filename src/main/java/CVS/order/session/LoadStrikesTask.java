/*
 * Background operation that loads a StrikePriceEditor's strikes and then steps its value. prepare
 * disables the editor and shows its loading overlay. doWork runs initComponents, and complete
 * removes the overlay, re-enables the editor, and steps it.
 */
package CVS.order.session;

import CVS.ComponentsV2.watermark.Overlay;
import CVS.util.LargeOperation;
import CVS.util.ThreadSupport;

import java.util.Objects;

class LoadStrikesTask extends LargeOperation {
	final StrikePriceEditor owner;

	private boolean enable;

	public LoadStrikesTask(StrikePriceEditor owner, boolean enable) {
		this.owner = Objects.requireNonNull(owner);
		this.enable = enable;
	}

	@Override
	public void prepare() {
		owner.setEnabled(false);
		owner.setDecoration(owner.loadingLabel);
	}

	@Override
	public void doWork() {
		owner.initComponents();
	}

	@Override
	public void complete() {
		owner.setDecoration((Overlay) null);
		owner.setEnabled(true);

		// True steps up through superIncreaseValue and false steps down. Both bypass the editor's
		// own pending-refresh check.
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
