/*
 * Shows a read-only value in a fixed 100×20 raised etched box, pushed right by leading glue. The
 * currency is read from the instrument once, at construction. setValue then shows quantity × ratio
 * as Money in that currency, or just the quantity when no currency was found. Failures in reading
 * the currency or formatting the value are reported, not thrown.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.CurrencyCode;
import CVS.contract.Instrument2;
import CVS.contract.Money;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

class MonetaryValueLabel extends TransparentPanel {

	private JLabel valueLabel;
	private CurrencyCode monetaryType;

	public MonetaryValueLabel(Instrument2 instr) {
		super();
		valueLabel = new JLabel();
		monetaryType = parseMonetaryType(instr);
		setFixedSize(100,20);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());
		add(valueLabel);
		add(Box.createHorizontalStrut(3));
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		super.destroy();
	}

	/**
	 * Any failure, including a null instrument, yields null, which makes setValue show the plain
	 * quantity.
	 */
	private CurrencyCode parseMonetaryType(Instrument2 instr) {
		CurrencyCode monetaryType=null;
		try {
			monetaryType = instr.getCurrency().getCurrency();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - EQT - parse type for quantity monetary value");
		}
		return monetaryType;
	}

	public void setValue(int quantity, double monetaryRatio) {
		if (monetaryType != null) {
			try {
				// For example, quantity 200 at ratio 1.5 formats Money of 300.0.
				String value = new Money(monetaryType, quantity*monetaryRatio).toString();
				valueLabel.setText(value);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "OP - EQT - update quantity monetary value");
			}
		} else {
			valueLabel.setText(String.valueOf(quantity));
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Guards calls made before valueLabel is assigned.
		if (valueLabel != null) {
			valueLabel.setFont(font);
		}
	}
}
