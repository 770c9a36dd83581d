/*
 * Wraps a single DateEditor in a panel as an InputField. Its text is the DateTime value's date
 * string, and each action of the editor notifies every ChangeListener2.
 */
package app.ui.input;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.DateTime;

import java.awt.Font;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TextFieldPanel extends JPanel implements StringActionListener, InputField{

	private Vector listeners;
	private DateEditor valueField;

	public TextFieldPanel() {
		Font f = FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
		
		valueField = new DateEditor("");
		valueField.updateFont(f);
		valueField.addListener(this);

		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		this.add(valueField);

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
		// Uses the DateTime's own date string, not a locale pattern as DateTimePanel does.
		return valueField.getValue().getDateString();
	}

	public void setText(String txt) {
		// The text goes straight to the DateTime constructor; the repaint makes the new date show
		// at once.
		valueField.setDate(new DateTime(txt));
		valueField.repaint();
	}
	
	public void actionPerformed(String s) {
		fireChanged();
	}



}
