/*
 * Popup that edits an interest rate held as a fraction and shown in a percent editor. The
 * constructor stores the rate, resetFields creates the editor (set to rate × 100), the "%" label
 * and one DialogKeyListener, and buildLayout arranges them above an OK/Close bar. buildLayout also
 * attaches that listener to the bar, the editor, each child of the editor and the popup itself.
 * resetFields must run before buildLayout, because the layout uses what it creates. destroy
 * detaches the listener from the same places, and getRate divides by 100 again.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.util.DoubleStrings;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for choosing the interest rate.
 *
 */

public class InterestRateDialog
    extends PopupContent {



	private OkCancelPane buttonBar;
	private PriceEditor rateField;
	/**
	 * Rate as a fraction, so 0.05 appears in the editor as 5.
	 */
	private double rate = 0.0;
	/**
	 * Set back to false by resetFields and reported by isConfirmed.
	 */
	boolean confirmed = false;
	private JLabel percentLabel = null;
	private DialogKeyListener keyHandler;

	public InterestRateDialog(double interestRate) {
		super();
		this.setTitle(Messages.getMessage("General","Rate Of Interest"));
		this.rate = interestRate;
		resetFields();
		buildLayout();
	}

	public void resetFields() {
            confirmed = false;
            percentLabel = new JLabel("%");
            keyHandler = new DialogKeyListener(this);
            rateField = new PriceEditor("",'2');
            rateField.setValue(rate * 100);
	}  // resetFields


        @Override
        public void destroy() {
          // buttonBar is only assigned in buildLayout, so destroy expects the layout to have been
          // built.
          buttonBar.removeListener(keyHandler);
          rateField.removeKeyListener(keyHandler);
          // Mirrors buildLayout, which also attached the listener to each child of the editor.
          Component[] editors = rateField.getComponents();
          for (int i = 0; i < editors.length; i++) {
            editors[i].removeKeyListener(keyHandler);
          }
          removeKeyListener(keyHandler);
          super.destroy();
        }



	public void buildLayout() {
          Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
          FontMetrics  fontMetrics = FallbackFont.getMetrics(font);

		JPanel fieldPanel = new JPanel();
		JLabel label = new JLabel(Messages.getMessage("General","Rate Of Interest"));
                label.setFont(font);
                rateField.setFont(font);
                // The editor is at least 20 px high and 100 px wide. A 'W' 12 px wide gives 6 × 12
                // = 72, raised to 100, while 18 px gives 108.
                int itemHeight = Math.max(fontMetrics.getHeight(), 20);
                int textLength = Math.max(fontMetrics.stringWidth("W")*6, 100);
                rateField.setFixedSize(textLength, itemHeight);
                fieldPanel.setLayout(new BoxLayout( fieldPanel, BoxLayout.X_AXIS));
                fieldPanel.add(label);
                fieldPanel.add(rateField);
                fieldPanel.add(percentLabel);
                fieldPanel.setFont(font);

		buttonBar = new OkCancelPane(0, 10,  Messages.getMessage("General","Ok"), Messages.getMessage("General","Close"));
		buttonBar.addListener(keyHandler);

		this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		this.add(fieldPanel);
		this.add(Box.createVerticalStrut(10));
		this.add(buttonBar);

		rateField.addKeyListener(keyHandler);
                // Children of the editor receive key events themselves, so each one needs the
                // listener as well.
                Component[] editors = rateField.getComponents();
                for (int i = 0; i < editors.length; i++) {
                  editors[i].addKeyListener(keyHandler);
                }
		this.addKeyListener(keyHandler);

	}


	public boolean isConfirmed() {
		return confirmed;
	}

	public double getRate() {
            // Turns the percent back into a fraction, so an entry of 4.25 becomes 0.0425. That
            // value goes through formatDecimal with a precision argument of 5 and is parsed back
            // into a double.
            String rateAsString=DoubleStrings.formatDecimal(rateField.getValue() / 100.0, 5);
            return Double.parseDouble(rateAsString);
        }


}
