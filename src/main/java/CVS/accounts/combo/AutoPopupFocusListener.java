package CVS.accounts.combo;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Shows the character count while the field has focus and hides it on focus loss, but only when
 * owner.showLabel is set.
 */
class AutoPopupFocusListener implements FocusListener {
	final SpecialInstructionsField owner;

	// / <summary>
	// / Initialize a AutoPopupFocusListener instance
	// / </summary>
	// / <param name="owner">Value of owner</param>
	AutoPopupFocusListener(final SpecialInstructionsField argOwner) {
		super();
		Objects.requireNonNull(argOwner);
		owner = argOwner;
	}

	// / <summary>
	// / Called when [focus lost].
	// / </summary>
	// / <param name="oFE">The o fe.</param>
	@Override
	public void focusLost(FocusEvent oFE) {
		// The label may be absent.
		if (owner.showLabel && owner.countLabel != null) {
			owner.countLabel.setVisible(false);
		}
	}

	// / <summary>
	// / Shows the character count label when focus is gained
	// / </summary>
	// / <param name="oFE">Value of oFE</param>
	@Override
	public void focusGained(FocusEvent oFE) {
		if (owner.showLabel) {
			owner.showCharsCount();
		}
	}
}
