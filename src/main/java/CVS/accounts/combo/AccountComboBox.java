package CVS.accounts.combo;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.EmptyThemeListener;
import CVS.ComponentsV2.FontStylable;
import CVS.ComponentsV2.TextComboBox;
import CVS.r.i.renderers.ListItemRenderer;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;

// / <summary>
// / A combo box that is intended to manage account data specifically
// / </summary>
public class AccountComboBox extends TextComboBox {

	AccountEditor editor;
	/**
	 * The model is created before the constructor body runs, so setModel and the listeners below
	 * share this instance.
	 */
	AccountComboModel model = new AccountComboModel();

	private int lastKeyCode;
	private int lastModifiers;

	// / <summary>
	// / Initialize a AccountComboBox instance
	// / </summary>
	// / <param name="argToolTipResourceKey">Value of argToolTipResourceKey</param>
	public AccountComboBox(final String argToolTipResourceKey) {
		this(argToolTipResourceKey, Alignment2.LEFT, new EmptyThemeListener());
	}

	// / <summary>
	// / Initialize a AccountComboBox instance
	// / </summary>
	// / <param name="argToolTipResourceKey">The argToolTipResourceKey.</param>
	// / <param name="aligT">The aligT.</param>
	// / <param name="argThemeListener">The argThemeListener.</param>
	public AccountComboBox(final String argToolTipResourceKey, final Alignment2 aligT,
			final FontStylable argThemeListener) {
		super(argToolTipResourceKey, aligT, argThemeListener);
		setModel(model);
		setEditable(true);
		editor = new AccountEditor(this, aligT.getValue());
		setEditor(editor);
		setRenderer(new ListItemRenderer(aligT.getValue()));
		// Selecting an account pushes it into the editor, and a key action resets the editor text
		// from the selection.
		addComboListener(new AccountSelectionListener(this));// updates editor upon account selection
		addKeyActionListener(new AccountComboRefresher(this));
	}

	// / <summary>
	// / Sets the accounts.
	// / </summary>
	// / <param name="accounts">The accounts.</param>
	public void setAccounts(final ObjectListView accounts) {
		model.setAccounts(accounts);
	}

	// / <summary>
	// / Gets the editor text.
	// / </summary>
	public String getText() {
		return editor.getText();
	}

	// / <summary>
	// / Checks whether the model contains the account.
	// / </summary>
	// / <param name="aItem">aItem</param>
	public boolean containsAccount(final Object aItem) {
		return model.containsAccount(aItem);
	}

	/**
	 * Closing the popup re-applies the current selection to the model and fires an action event,
	 * even when the selection did not change, before the normal close handling.
	 */
	@Override
	public void firePopupMenuWillBecomeInvisible() {
		Object currentAction = this.getSelectedItem();
		this.dataModel.setSelectedItem(currentAction);
		this.selectedItemChanged();
		this.fireActionEvent();
		super.firePopupMenuWillBecomeInvisible();
	}

	/**
	 * Stores the keycode and key modifiers
	 * 
	 * @param e Key event
	 */
	@Override
	protected void handleKey(KeyEvent e) {
		// The key is recorded after the superclass handles it. AccountEditor.getItem reads it to
		// decide whether the popup opens.
		super.handleKey(e);

		if (e != null) {
			lastKeyCode = e.getKeyCode();
			lastModifiers = e.getModifiers();
		}
	}

	/**
	 * This reflects the most recent key, not the current event. Both fields stay 0 until the first
	 * key arrives.
	 */
	final boolean isEnterKey() {
		return (lastKeyCode == KeyEvent.VK_ENTER);
	}

	final boolean isShiftDelete() {
		return (lastKeyCode == KeyEvent.VK_DELETE) && ((lastModifiers & KeyEvent.SHIFT_MASK) != 0);
	}

	// / <summary>
	// / Scales to desired font size
	// / </summary>
	public void refreshLayout() {
		try {
			if (renderer != null && renderer instanceof ListItemRenderer) {
				((ListItemRenderer) renderer).refreshFonts();
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "updateFont - method");
		}
	}

}
