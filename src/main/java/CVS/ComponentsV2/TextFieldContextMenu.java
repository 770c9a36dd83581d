/*
 * Attaches a Copy/Paste popup menu and Ctrl+C/Ctrl+V bindings to a JTextField. The constructor
 * runs initMenu, which builds localized actions with icons, creates menu items with the language
 * font and accelerators, binds the keys and registers a mouse listener that opens the menu. The
 * two actions call back into copySelection and pasteClipboard. release removes that listener and
 * drops the field; after that, isTextEmpty returns true.
 */
package CVS.ComponentsV2;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.i18n.Messages;
import CVS.util.ClipboardHelper;
import CVS.workspace.KeyStrokes;

import java.awt.Font;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class TextFieldContextMenu extends LifecycleObject {
	/**
	 * Package-visible so that the mouse listener can use it as the popup's invoker.
	 */
	JTextField textField;
	JPopupMenu popupMenu;
	private AbstractAction copyAction;
	private AbstractAction pasteAction;
	JMenuItem copyItem;
	JMenuItem pasteItem;
	private KeyStroke copyKey = KeyStrokes.ctrlC;
	private KeyStroke pasteKey = KeyStrokes.ctrlV; 
	private MouseListenerAdapter mouseHandler;

	/**
	 * textField must not be null, since initMenu uses it straight away.
	 */
	public TextFieldContextMenu(JTextField textField) {
		this.textField = textField;
		initMenu();
	}

	/**
	 * Only the first call has an effect; isReleased2 makes later calls return at once.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		super.release();
		textField.removeMouseListener(mouseHandler);
		textField = null;
		return;
	}

	private void initMenu() {
		String copyMessage = Messages.getMessage("General", "Copy to clipboard");
		String pasteMessage = Messages.getMessage("General", "Paste from clipboard");
		copyAction = new CopyAction(this, copyMessage, IconLoader.loadIcon("Copy to clipboard"));
		pasteAction = new PasteAction(this, pasteMessage, IconLoader.loadIcon("Paste"));

		//setup font
		Font f = FontFactory.getLanguageFont(ProductConfig.getLanguage(), FontStyle.STYLE_PLAIN);
		//create menu
		popupMenu = new JPopupMenu();
		popupMenu.setFont(f);
		this.copyItem = new JMenuItem(copyAction);
		copyItem.setFont(f);
		copyItem.setAccelerator(copyKey);
		this.pasteItem = new JMenuItem(pasteAction);
		pasteItem.setFont(f);
		pasteItem.setAccelerator(pasteKey);
		popupMenu.add(copyItem);
		popupMenu.add(pasteItem);

		bindKeys();

		mouseHandler = new ContextMenuMouseListener(this);
		textField.addMouseListener(mouseHandler);
	}

	private void bindKeys() {
		// getInputMap() is the map used while the field has focus, so these bindings apply only
		// when the field is focused.
		InputMap inputMap = textField.getInputMap();

		KeyStroke key = copyKey;
		Object anObject = inputMap.get(key);
		inputMap.put(key, "none");

		key = pasteKey;
		anObject = inputMap.get(key);
		inputMap.put(key, "none");

		// These puts replace the "none" entries written above, so each keystroke ends up mapped to
		// its action object.
		inputMap.put(copyKey, copyAction);
		inputMap.put(pasteKey, pasteAction);
	}

	/**
	 * With no selection, the whole text is copied; for example, "abc" with nothing selected copies
	 * "abc".
	 */
	final void copySelection() {
		if (textField.getSelectedText() == null) {
			ClipboardHelper.setString(textField.getText());
		}
		else ClipboardHelper.setString(textField.getSelectedText());
	}

	/**
	 * Replaces the whole field content instead of inserting at the caret.
	 */
	final void pasteClipboard() {
		textField.setText(ClipboardHelper.getString());
	}

	final boolean isTextEmpty() {
		if (textField != null) {
			if (textField.getText() == null || textField.getText().equals("")) {
				return true;
			}
			else return false;
		}
		else return true;
	}
}
