/*
 * A text field for numbers in the caret exponent form, filtered by a ScientificDocument and
 * reporting edits to ChangeListener2s through a ScientificFieldListener.
 */
package app.ui.input;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * klasse für numerische Eingaben
 */
public class ScientificField  extends JTextField implements InputField{

	private Vector listeners;
	/**
	 * Set by ScientificDocument after each edit, from its isNumeric result on the whole text.
	 */
	boolean valid = true;

	public ScientificField() {

		Font f = FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
		FontMetrics fm = CachedFont.getMetrics(f);
		int width = Math.max(12*fm.stringWidth("W"),160);
		int height = Math.max(fm.getHeight()+5,20);
		Dimension dim = new Dimension(width,height);
		this.setFont(f);
		this.setPreferredSize(dim);
		this.setMaximumSize(dim);
		// Replaces the default document before the listener is attached, so the listener observes
		// this one; 50 and true are the length cap and the negative flag.
		this.setDocument(new ScientificDocument(this,50,true));
		ScientificFieldListener listener = new ScientificFieldListener(this);
		this.getDocument().addDocumentListener(listener);
		listeners = new Vector();
	}	

	public void addListener(ChangeListener2 cl) {
		if (cl != null) {
			listeners.add(cl);
		}
	}

	public JComponent asComponent() {
		return this;
	}

	final void fireChanged() {
		for (int i = 0 ; i < listeners.size() ; i++) {
			((ChangeListener2)listeners.get(i)).changed();
		}
	}
}
