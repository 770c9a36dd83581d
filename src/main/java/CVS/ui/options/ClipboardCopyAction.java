/*
 * Wraps whichever of three table sources it was built with in an OptionsClipboardContent and
 * places that on the system clipboard. Copying is skipped when a provisioning feature check fails,
 * and release clears the sources, so copyToClipboard must run before release.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.Provisioning;

import java.awt.Toolkit;

public class ClipboardCopyAction extends LifecycleObject {
	private OptionsView orderSource;
	private OptionsTable bookSource;
	private StrikesTable quoteSource;

	public ClipboardCopyAction(OptionsView orderSource) {
		this.orderSource = orderSource;
	}
	public ClipboardCopyAction(OptionsTable bookSource) {
		this.bookSource = bookSource;
	}
	public ClipboardCopyAction(StrikesTable quoteSource) {
		this.quoteSource = quoteSource;
	}
	@Override
	public void release() {
		if (isReleased2()) return;
		orderSource = null; bookSource = null; quoteSource = null;
		super.release();
	}

	public void copyToClipboard() {
		// Returns without touching the clipboard when the provisioning feature is absent.
		if (!Provisioning.getInstance().hasFeature(4611686018427387905L)) return;
		OptionsClipboardContent contents = new OptionsClipboardContent(this, orderSource, bookSource, quoteSource);
		// The same content object is passed as both the transferable and the clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
	}
}
