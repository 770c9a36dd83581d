package CVS.accounts.combo;

import CVS.FeatureGate;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

import java.util.Objects;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A text editor whose getItem also filters the owner's model and opens or closes the popup.
 */
class AccountEditor extends BasicComboBoxEditor {
	final AccountComboBox owner;

	// / <summary>
	// / Initialize a AccountEditor instance
	// / </summary>
	// / <param name="owner">Value of owner</param>
	// / <param name="aligT">Value of aligT</param>
	public AccountEditor(final AccountComboBox argOwner, final int aligT) {
		super();
		Objects.requireNonNull(argOwner);
		owner = argOwner;

		editor.setHorizontalAlignment(aligT);

		// Avoid issues with keyboard shortcut = SHIFT+DEL
		if (FeatureGate.isBuildAllowedAT()) {
			// Binding SHIFT+DEL to "none" disables the text field's own action for that key, but
			// only in builds where the gate allows it.
			editor.getInputMap().put(KeyStrokes.shiftDelete, "none");
		}

		editor.addFocusListener(new EditorFocusListener(this));

	}

	// / <summary>
	// / Sets the editor item.
	// / </summary>
	// / <param name="anItem">The anItem.</param>
	public void setEditorItem(Object anItem) {
		// set the item
		super.setItem(anItem);

		// The text is cleared explicitly for a null item.
		if (anItem == null) {
			editor.setText(null);
		}

		// select text if focus
		if (editor.hasFocus()) {
			editor.selectAll();
		}
	}

	// / <summary>
	// / Sets the item.
	// / </summary>
	// / <param name="anItem">The anItem.</param>
	@Override
	public void setItem(Object anItem) {
		// Null is always applied. A non-null item is ignored while the editor has focus, so typed
		// text is not overwritten.
		if (anItem == null) {
			super.setItem(null);
			return;
		}
		// keep the typed text while the editor has the focus
		if (editor.hasFocus()) {
			return;
		}
		// set the item
		super.setItem(anItem);

	}

	@Override
	public Object getItem() {
		// The item is captured before the filter below may change the selection, and it is
		// returned even if a later step fails.
		Object item = null;
		try {
			item = super.getItem();
			String text = editor.getText();

			// Don't popup list if ENTER key pressed, or conditional delete action occurs
			boolean isPopupVisible = false;
			// The popup opens only for non-empty text in a focused editor. It never opens right
			// after Enter, or after gated Shift+Delete.
			if (owner.isEnterKey()) {
				isPopupVisible = false;
			} else if (FeatureGate.isBuildAllowedAT() && owner.isShiftDelete()) {
				isPopupVisible = false;
			} else {
				isPopupVisible = text.length() > 0 && editor.hasFocus();
			}

			owner.model.setFilter(text, true);
			owner.setModel(owner.model);
			owner.setPopupVisible(isPopupVisible);
		} catch (Throwable th) {
			ErrorReporter.report(th, this.getClass(), "Get text editor item");
		}
		return item;
	}

	// / <summary>
	// / Gets the editor text.
	// / </summary>
	// / <param >Returns the Text of the editor</param>
	public String getText() {
		return editor.getText();
	}
}
