/*
 * Combines a NumericField for the amount with a combo box of all CurrencyCode values, read and
 * written as one CurrencyAmount string. A change of unit reaches listeners through UnitBoxListener
 * and fireChanged. Typing reaches them because addListener also registers each listener on the
 * inner field.
 */
package app.ui.input;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;
import CVS.contract.CurrencyCode;
import CVS.util.filter.common.values.CurrencyAmount;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class UnitField extends JPanel implements InputField {

	private NumericField textField;
	private JComboBox unitBox;
	private Vector listeners;


	public UnitField() {

		Font f = FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
		FontMetrics fm = CachedFont.getMetrics(f);
		int height = Math.max(fm.getHeight()+5,20);
		// Eight W characters wide, at least 140 pixels; a 10-pixel W gives 80, so 140 is used.
		int width = Math.max(8*fm.stringWidth("W"),140);
		Dimension dim = new Dimension(width,height);
		textField = new NumericField();
		textField.setFont(f);
		textField.setPreferredSize(dim);
		textField.setMaximumSize(dim);

		// Seventeen W characters, at least 140 pixels, plus 30: a 10-pixel W gives 170 + 30 = 200.
		int w2 = Math.max(17*fm.stringWidth("W"),140)+30;
		Dimension dim2 = new Dimension(w2,height);
		unitBox = new JComboBox();
		unitBox.setFont(f);
		unitBox.setPreferredSize(dim2);
		unitBox.setMaximumSize(dim2);
		unitBox.addActionListener(new UnitBoxListener(this));

		DefaultComboBoxModel aModel = new DefaultComboBoxModel( CurrencyCode.values() );
		unitBox.setModel( aModel );

		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

		listeners = new Vector();
		this.add(textField);
		this.add(Box.createHorizontalStrut(5));
		this.add(unitBox);
	}	


	public void addListener(ChangeListener2 cl) {
		if (cl != null) {
			listeners.add(cl);
			// Registering on the inner field as well means unit changes and amount edits both call
			// the same listener.
			this.textField.addListener(cl);
		}
	}

	final void fireChanged() {
		for (int i = 0 ; i < listeners.size() ; i++) {
			((ChangeListener2)listeners.get(i)).changed();
		}
	}	
	
	public JComponent asComponent() {
		return this;
	}

	public String getText() {
		String s = textField.getText();
		double value = 0;
		try {
			// Text that does not parse, such as an empty field, counts as 0 instead of failing.
			value = Double.parseDouble(s);
		} catch (Throwable aT) {
			value = 0;
		}
		CurrencyCode unit = (CurrencyCode) unitBox.getSelectedItem();
		return new CurrencyAmount( unit,value).toString(); 

	}

	/**
	 * Only the amount field is restyled. The null check covers calls made while the JPanel
	 * constructor installs look-and-feel defaults, before textField exists.
	 */
	public void setFont(Font f) {
		if (textField != null) textField.setFont(f);
	}

	public void setText(String txt) {
		try {
			CurrencyAmount value = new CurrencyAmount(txt);
			textField.setText(String.valueOf(value.getAmount()));
			unitBox.setSelectedItem(value.getCurrency());
		} catch (Exception aT) {
			textField.setText("");
		}
	}
	
	public NumericField getTextField() {
		return textField;
	}

}
