/*
 * Text field for int values kept between a minimum and a maximum, with optional zero padding, a
 * leading plus sign and wrap-around stepping. setValue and getValue clamp to the range. formatText
 * rewrites the text into canonical form and tells the ValueChangeListener when the text changed.
 * focusLost and commit both turn a lone "-" into 0 before formatting. Its EnterIntegerDocument
 * reports actions through IntegerFieldActionHandler, and handleAction answers by moving focus
 * onward.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.document.EnterIntegerDocument;
import CVS.util.ErrorReporter;

import java.awt.event.FocusEvent;
import java.util.Objects;

public class IntegerField2 extends EditorField
{
	private ValueChangeListener valueListener;
	private int minimum;
	private int maximum;
	private boolean padWithZeros;
	private boolean wrapAround;
	private boolean showPlusSign;
	private IntegerFieldActionHandler actionHandler;
    private IntegerFieldKeyHandler keyHandler;
	
	public IntegerField2(String name)
	{
		this(name, Alignment2.RIGHT);
	}

	public IntegerField2(String name, Alignment2 alignValue)
	{
		super(name);
		setHorizontalAlignment(alignValue.getValue());
		padWithZeros = false;
		wrapAround = false;
		showPlusSign = false;
		// The default range is Integer.MIN_VALUE + 1 through Integer.MAX_VALUE.
		minimum = Integer.MIN_VALUE + 1;
		maximum = Integer.MAX_VALUE;
		actionHandler = new IntegerFieldActionHandler(this);		 
		// The document comes from createDocument, so it is an EnterIntegerDocument whose action
		// command is "Document".
		EnterIntegerDocument d = (EnterIntegerDocument)getFieldDocument();
		if (d != null) {
			d.addActionListener(actionHandler);
		}
	}

	public void dispose()
	{
		if (isDisposed()) {
			return;
		}
		EnterIntegerDocument d = (EnterIntegerDocument)getFieldDocument();
		if (d != null) {
			d.removeActionListener(actionHandler);
		}
		actionHandler = null;
		removeKeyHandler();
		super.dispose();
	}
	
	protected EditorDocument createDocument()
	{
		return new EnterIntegerDocument("Document");
	}
	
	protected void handleAction(String action)
	{
		// Only the command given to the document in createDocument moves focus; other commands are
		// ignored.
		if (action.equals("Document")) {
			transferFocus();
		}
	}
	
	// Adjust Format To Defaults When Leaving Field
	public void focusLost(FocusEvent e)
	{
		try {
			if (isUserEditable()) {
				// A field holding only the minus sign becomes 0 first, since formatText leaves a
				// lone "-" untouched.
				if (getText().trim().equals("-")) {
					setText("0");
				}
				formatText();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Integer Field - focus lost - format text");
		}
		super.focusLost(e);
	}
			
	/**
	 * Ends the edit as leaving the field does: formats the text into range and tells the change
	 * listeners.
	 */
	public void commit()
	{
		if (getText().trim().equals("-")) {
			setText("0");
		}
		formatText();
		fireChange();
	}

	/////////////
	// Options //
	/////////////
	// Option = steps past a limit continue from the other limit
	public void setWrapAround(boolean wrap)
	{
		// Only increment and decrement read this flag.
		wrapAround = wrap;
	}
		
	public boolean isWrapAround()
	{
		return wrapAround;
	}
					
	// Option = adds zeros to the front of the field
	public void setPadWithZeros(boolean addZeros)
	{
		padWithZeros = addZeros;
		// The text is reformatted at once so it gains or loses its zeros.
		formatText();
	}
	
	// Maximum
	public void setMaximum(int max)
	{
		EnterIntegerDocument d;
		String num;
		// The old value is read before the limit changes, so the clamp below compares the value as
		// it was against the new limit.
		int val = getValue();
		maximum = max;
		num = String.valueOf(maximum);
		d = (EnterIntegerDocument)getFieldDocument();
		// The document's length limit only ever grows here, to fit the new limit's digits; for
		// example, maximum 12345 needs 5 characters.
		if (d != null && num.length() > d.getMaxLength()) {
			d.setMaxLength(num.length());
		}	
		if (val > max) {
			setValue(max);
		}
	}
	
	public int getMaximum()
	{
		return maximum;
	}
	
	// Minimum
	public void setMinimum(int min)
	{
		EnterIntegerDocument d;
		String num;
		int val = getValue();
		minimum = min;
		num = String.valueOf(minimum);
		d = (EnterIntegerDocument)getFieldDocument();
		// The minimum's digits are counted with the sign included, so -1000 needs 5 characters.
		if (d != null && num.length() > d.getMaxLength()) {
			d.setMaxLength(num.length());
		}
		if (val < min) {
			setValue(min);
		}
	}
	
	public int getMinimum()
	{
		return minimum;
	}
		
	// Value
	public void setValue(int val)
	{
		// The value is clamped to the range before the text is written; formatText then pads or
		// signs it.
		if (val > maximum) {
			val = maximum;
		}
		if (val < minimum) {
			val = minimum;
		}
		setText(String.valueOf(val));
		formatText();
	}
	
	public int getValue()
	{
		String text = getText();
		int val = 0;
		if (text.length() > 0) {
			// A lone "-" reads as 0 without clamping, whereas empty text reads as 0 and is then
			// clamped, so with minimum 5 empty text gives 5.
			if (text.equals("-")) {
				return 0;
			} else {
				val = parseValue(text);
			}
		}
		if (val < minimum) {
			val = minimum;
		}
		if (val > maximum) {
			val = maximum;
		}
		return val;
	}

	/**
	 * True when the text reads as a whole number.
	 */
	public boolean isValueValid()
	{
		try {
			// Unlike getValue, this trims the text and neither clamps nor repairs it: "+7" parses,
			// while "-" and "" do not.
			Integer.parseInt(getText().trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	// increment value
	public void increment()
	{
		int val = getValue();
		// At a limit the value stays where it is unless wrap-around is on; with range 0..9, 9
		// steps to 0 when wrapping and stays 9 otherwise.
		if (val == maximum) {
			if (wrapAround) {
				val = minimum;
			}
		} else {
			val++;
		}
		setValue(val);
	}

	// decrement value
	public void decrement()
	{
		int val = getValue();
		if (val == minimum) {
			if (wrapAround) {
				val = maximum;
			}
		} else {
			val--;
		}
		setValue(val);
	}

    /**
     * The handler is nulled after removal, so a second call does nothing.
     */
    public void removeKeyHandler()
	{
		if (keyHandler != null) {
			removeKeyListener(keyHandler);
			keyHandler = null;
		}
	}

	///////////////////////////
	// Format Text & Support //
	///////////////////////////
	private int parseValue(String num)
	{
		int val = 0;
		try {
			val = Integer.parseInt(num);
		} catch (Throwable ex) {
			// drop the last character and try again
			try {
				val = 0;
				// Trailing characters are dropped one at a time until the rest parses: "12a" gives
				// 12, and the too-large "9999999999" gives 999999999. Empty text ends the
				// recursion at 0.
				if (num.length() > 0) {
					num = num.substring(0,num.length()-1);
					val = parseValue(num);
				}
				// Each failing level writes the recovered value back into the field through
				// setValue, which clamps and reformats it.
				setValue(val);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "CVSIntegerField - parseIntFromString");
			}
		}
		return val;
	}
			
	protected void formatText()
	{
		int maxChars;
		int val;
		String oldText = getText();
		String newText = oldText == null ? String.valueOf(0) : oldText.trim();
		if (newText.length() == 0) {
			// Set Default
			newText = String.valueOf(0);
		}
		if (newText.equals("-")) {
			// Return when field is negative only
			return;
		}
		val = parseValue(newText);
		// Check Min and Max
		if (val < minimum) {
			newText = String.valueOf(minimum);
		}
		if (val > maximum) {
			newText = String.valueOf(maximum);
		}
		if (padWithZeros) {
			// Pads to the document's length limit and keeps a minus sign in front; with limit 4,
			// "7" becomes "0007" and "-7" becomes "-007".
			maxChars = ((EnterIntegerDocument)getFieldDocument()).getMaxLength();
			for (int i = newText.length(); i < maxChars; i++) {
				newText = newText.startsWith("-") ? "-0" + newText.substring(1) : "0" + newText;
			}
		}
		if (showPlusSign) {
			// A plus sign is added only when the text has no sign yet; padding runs first, so
			// "0007" becomes "+0007".
			char firstChar = newText.charAt(0);
			if (firstChar != '-' && firstChar != '+') {
				newText = "+" + newText;
			}
		}
		setText(newText);
		// The listener fires only when the text really changed. It receives the parsed value
		// before clamping and the value read back from the new text.
		if (!Objects.equals(oldText, newText) && valueListener != null) {
			valueListener.valueChanged(val, getValue());
		}
	}

	public void setValueListener(ValueChangeListener l)
	{
		valueListener = l;
	}
	
	public void setShowPlusSign(boolean b)
	{
		if(showPlusSign == b) {
			return;
		}
		showPlusSign = b;
		// Reformat
		int v = getValue();
		setValue(v);
	}		
}
