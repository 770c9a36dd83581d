/*
 * Wraps a currency text field with increase and decrease buttons, laid out either side by side or
 * stacked, and steps the amount by one cent. Key, wheel and focus listeners registered on the
 * field call back into this editor. increaseValue and decreaseValue set the stepped amount on the
 * field and then call fireActions, which runs the superclass actions and then passes the field's
 * amount to each registered SliderListener. destroy removes those same listener instances from the
 * field before disposing it.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.SliderListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.collections.ObjectList;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

/**
 * <code>CurrencyField</code> is an increase / decrease pad for currency
 * values.
 * 
 * @see CVS.contract.CurrencyCode
 */

public class CurrencyField extends AbstractIncreaseDecreaseEditor {
	protected CurrencyTextField field;

	private ObjectList listeners20 = new ObjectList(1);

	private FocusCommitListener focusListener;
	private WheelListener wheelListener;
	private ArrowKeyListener keyListener;

	public CurrencyField(String text, ButtonStyle editorFactory) {
		// construct the pad
		super(text, editorFactory);
		// The field must exist before rebuildLayout runs, because both layouts read its font and
		// add it to the panel.
		field = new CurrencyTextField("Field");
		StringActionListener listener = getActionListener();
		// Edits in the field reach onAction through this shared listener; onAction handles the
		// "Field" command, which matches the name given above, by firing actions.
		field.addChangeListener(listener);
		
		// The listener instances are kept in fields so that destroy can remove exactly these
		// objects later.
		focusListener = new FocusCommitListener(this);
		field.addFocusListener(focusListener);
		
		wheelListener = new WheelListener(this);
		field.addMouseWheelListener(wheelListener);
		
		keyListener = new ArrowKeyListener(this);
		field.addKeyListener(keyListener);
		rebuildLayout();
		editorFactory.attachTo(this);
	}

	public CurrencyField(String text) {
		this(text, new DefaultButtonStyle());
	}

	public CurrencyField(String text, CurrencyCode currency) {
		this(text);
		setCurrencyValue(new Money(currency));
	}

	public CurrencyField(String text, CurrencyCode currency, double defaultAmount) {
		this(text, currency);
		setAmount(defaultAmount);
	}

	public CurrencyField(String text, CurrencyOptions options) {
		// The options' formatter becomes the button style; getFormatter supplies a
		// DefaultButtonStyle when none was set.
		this(text, options.getFormatter());
		setCurrencyValue(new Money(options.getCurrency(), options.getValue()));
	}
	
	@Override
	public void destroy(){
		if(canClose()) return;
		field.removeKeyListener(keyListener);
		field.removeFocusListener(focusListener);
		StringActionListener listener = getActionListener();
		field.removeChangeListener(listener);
		field.removeMouseWheelListener(wheelListener);
		field.dispose();
		listeners20.release();
		super.destroy();
	}

	@Override
	protected void rebuildLayout() {
		if (getEditorLayout() == ButtonLayout.SPINNING_BUTTONS)
			layoutSpinningButtons();
		else
			layoutSideButtons();
		// Re-applies the current enabled state so the newly added buttons and field match it; the
		// setEnabled override also passes the state on to the field.
		setEnabled(isEnabled());
	}

	private void layoutSideButtons() {
		removeAll();
		setIcons(editorFactory.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS,
				field.getFont()), editorFactory.getDecreaseIcon(
				ButtonLayout.SIDE_BUTTONS, field.getFont()));
		setButtonSize(20, 20);
		field.setSize(80, 20);
		setLayout(new BorderLayout());
		add(decreaseButton, BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		add(increaseButton, BorderLayout.EAST);
		updateUI();
	}

	private void layoutSpinningButtons() {
		removeAll();
		setIcons(editorFactory.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS,
				field.getFont()), editorFactory.getDecreaseIcon(
				ButtonLayout.SPINNING_BUTTONS, field.getFont()));
		// The buttons are half height here because the 2x1 grid stacks increase above decrease
		// beside the 20-pixel-high field.
		setButtonSize(20, 10);
		field.setSize(80, 20);
		ComponentPanel pad = new TransparentPanel();
		pad.setLayout(new GridLayout(2, 1));
		pad.add(increaseButton);
		pad.add(decreaseButton);
		pad.setOpaque(false);
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		add(pad, BorderLayout.EAST);
		updateUI();
	}

	@Override
	protected void onAction(String cmd) {
		if (cmd.equals("Field")) {
			fireActions();
		} else {
			super.onAction(cmd);
		}
	}

	// increase and decrease amount by penny
	@Override
	protected void increaseValue() {
		// Failures are reported rather than thrown, since key and wheel listeners call this method
		// directly.
		try {
			field.setAmount(roundUp(field.getAmount()));
			fireActions();
		} catch (Exception ee) {
			ErrorReporter.report(ee, getClass());
		}
	}

	@Override
	protected void decreaseValue() {
		try {
			field.setAmount(roundDown(field.getAmount()));
			fireActions();
		} catch (Exception ee) {
			ErrorReporter.report(ee, getClass());
		}
	}

	@Override
	public EditorField getTextEditor() {
		return field;
	}

	/**
	 * Sizes the amount field, and the editor to the field plus its buttons and insets (as
	 * IntegerEditor.setFieldSize does).
	 */
	public void setFieldSize(int width, int height) {
		try {
			field.setFixedSize(width, height);
			// With side buttons both widths count, but in the stacked layout only one does.
			// Example: width 80, height 20, two 20-pixel buttons and 2-pixel insets all round give
			// moveBy(124, 24).
			int buttonsWidth = increaseButton.getPreferredSize().width;
			if (getEditorLayout() == ButtonLayout.SIDE_BUTTONS)
				buttonsWidth += decreaseButton.getPreferredSize().width;
			java.awt.Insets insets = getInsets();
			moveBy(width + buttonsWidth + insets.left + insets.right, height + insets.top + insets.bottom);
		} catch (Throwable x) {
			ErrorReporter.report(x, getClass(), "CurrencyField - setFieldSize() - " + width + " " + height);
		}
	}

	/**
	 * Works in whole cents: 1.234 becomes 123.4, which rounds to 123, increments to 124 and is
	 * returned as 1.24. NaN counts as 0, giving 0.01.
	 */
	protected double roundUp(double value) {

		if (Double.isNaN(value))
			value = 0;

		long tmp = Math.round(value * 100.0);
		tmp++;
		return ((double) tmp / 100.0);
	}

	/**
	 * Exactly 0 stays 0, while 0.01 steps to 0 and -0.01 steps to -0.02. Example: 2.50 becomes
	 * 250, then 249, and is returned as 2.49.
	 */
	protected double roundDown(double value) {

		if (Double.isNaN(value))
			value = 0;
		if (value == 0)
			return 0;

		long tmp = Math.round(value * 100.0);
		tmp--;
		return ((double) tmp / 100.0);
	}

	/**
	 * Sets the amount of this component
	 * 
	 * @param amount
	 *            value to be displayed by this currency display
	 */
	public void setAmount(double amount) {
		field.setAmount(amount);
		field.formatAmount();
	}

	/**
	 * Gets the amount described by text in pad
	 * 
	 * @return the amount, or NaN if the text holds no number
	 */
	public double getAmount() {
		return field.getAmount();
	}

	/**
	 * Sets the currency and amount used by this increase / decrease pad
	 * 
	 * @param money
	 *            the currency and amount to display
	 */
	public void setCurrencyValue(Money money) {
		field.setCurrency(money.getCurrency());
		field.setAmount(money.getAmount());
	}

	/**
	 * Gets the currency represented by the underlying pad
	 * 
	 * @return the currency
	 */
	public Money getCurrencyValue() {
		return new Money(field.getCurrency(), field.getAmount());
	}

	@Override
	public Font getFont() {
		// getFont can run while field is still null, for example from the superclass constructor,
		// so it falls back to the panel's own font.
		if (field == null)
			return super.getFont();
		return field.getFont();
	}

	@Override
	public void setFont(Font f) {
		if (field == null)
			super.setFont(f);
		else
			field.setFont(f);
	}

	private void notifyQuotes(double fvalue) {
		int i = 0;
		SliderListener sl = null;
		// A null entry is skipped, and a listener that throws is reported without stopping the
		// rest of the loop.
		while (i < listeners20.size()) {
			sl = (SliderListener) listeners20.get(i);
			if (sl != null)
				try {
					sl.onValueChanged(this, fvalue);
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(),
							"Quotes / CVSCurrencyEditor - valueChanged"+fvalue);
				}
			i++;
		}
	}

	@Override
	protected void fireActions() {
		super.fireActions();
		// The amount is read after the superclass actions run and may be NaN if the text holds no
		// number.
		notifyQuotes(field.getAmount());

	}

	@Override
	public void setDecoration(Overlay decoration) {
		field.setPainter(decoration);
	}

	@Override
	public void setEnabled(boolean b){
		super.setEnabled(b);
		if(field!=null) field.setEnabled(b);
	}

	@Override
	public boolean hasFocus(){
		// The editor counts as focused when the field or either of its buttons holds focus.
		if(field.hasFocus()) return true;
		if(increaseButton.hasFocus()) return true;
		if(decreaseButton.hasFocus()) return true;
		return false;
	}
	

}
