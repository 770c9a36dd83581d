/*
 * Wraps a single TimeEditor in a panel as an InputField. Text reads back as the editor's time
 * text, text written is turned into a DateTime for the editor, and each editor action notifies
 * every ChangeListener2.
 */
package app.ui.input;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.DateTime;

import java.awt.Font;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TextPanel extends JPanel implements StringActionListener, InputField{

	/**
	 * Contains no nulls, because addListener skips them, which lets fireChanged cast each entry.
	 */
	private Vector listeners;
	private TimeEditor textField;

	public TextPanel() {
		Font f = FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
		textField = new TimeEditor("");
		textField.updateFontLayout(f);

		textField.addListener(this);

		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		this.add(textField);

		listeners = new Vector();
	}	


	public void addListener(ChangeListener2 cl) {
		if (cl != null) {
			listeners.add(cl);
		}
	}

	private void fireChanged() {
		for (int i = 0 ; i < listeners.size() ; i++) {
			((ChangeListener2)listeners.get(i)).changed();
		}
	}	

	public JComponent asComponent() {
		return this;
	}

	public String getText() {
		return textField.getTimeText();
	}

	public void setText(String txt) {
		textField.setTime(new DateTime(txt));
	}
	
	/**
	 * Fires on any editor action; the string passed in is not used.
	 */
	public void actionPerformed(String s) {
		fireChanged();
	}



}
