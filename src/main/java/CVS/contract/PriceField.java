/*
 * A text field for entering and showing an order price that converts between text and a double
 * using a price code and a tick size. displayValue clamps a number into the min/max bounds,
 * formats it and sets the text. getValue works the other way: it passes the text through
 * formatText, which strips a leading plus, applies implied-decimal handling when enabled, snaps to
 * the tick and puts the plus back, and then it parses and clamps the result. setPriceAndValue
 * writes into the NumericInputDocument, so the document must exist before it is called. On focus
 * loss the text goes through getValue and displayValue and is re-rendered.
 */
package CVS.contract;

import CVS.ComponentsV2.editors.EditorDocument;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.tooltip.MultiLineToolTip;
import CVS.orderentry.PriceNormalizer;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.GeneralSettings;

import java.awt.event.FocusEvent;

import javax.swing.JToolTip;

/**
 * Used for editing the price of an order
 */
public class PriceField extends EditorField {

  // the model representing the content of the field
  private NumericInputDocument editorModel;

  /**
   * Format code handed to the formatter and the parser. It is a blank space until setPriceAndValue
   * supplies one.
   */
  private char priceCode;
  /**
   * Step that formatText uses to snap entries. setPriceAndValue never lets it drop below the unit
   * of the price code.
   */
  private double tickSize;

  /**
   * Bounds applied by both displayValue and getValue. A NaN passed to either setter becomes an
   * open bound.
   */
  private double maxValue, minValue;
  /**
   * normalizeInput gates implied-decimal handling in formatText, and roundToTick gates tick
   * snapping there.
   */
  private boolean normalizeInput;
  private boolean roundToTick;
  /**
   * When set, both displayValue and formatText put a leading plus on text that is unsigned and not
   * "0".
   */
  private boolean showPlusSign;

  public PriceField(String initData) {
    super(initData);

    setHorizontalAlignment(RIGHT);
    priceCode = ' ';
    // The tick starts as the unit of the blank code, so rounding works before any price code is
    // set.
    tickSize = PriceCodec.getUnit(priceCode);
    minValue = Double.NEGATIVE_INFINITY;
    maxValue =Double.POSITIVE_INFINITY;

    normalizeInput = true;
    roundToTick = true;
    showPlusSign = false;
    setToolTipText(Messages.getMessage("OrderEntry", "Enter price"));
  }

  @Override
  public void dispose() {
    // Calls after the first dispose do nothing.
    if(isDisposed()) return;
    if(editorModel != null) editorModel.dispose();
    super.dispose();
  }
  /**
   * creates the document model for the field
   */
  @Override
  protected EditorDocument createDocument() {
    // The model is created once and then reused, so every call returns the same model that
    // setPriceAndValue configures.
    if(editorModel == null){
      editorModel = new NumericInputDocument( );
    } 
    return editorModel;
  }

  /**
   * Sets the value to be displayed to the user
   * 
   * @param value
   *          value to format and display to the user
   */
  public void displayValue(double value) {
    // Clamps into [minValue, maxValue]: with min 100 and max 200, a value of 250 shows as 200. NaN
    // stays NaN through Math.max and Math.min, so it clears the text below.
    double tmpValue = Math.max(minValue, value);
    tmpValue = Math.min(maxValue, tmpValue);
    if (!Double.isNaN(tmpValue)) {
      String text = ValueFormatter.formatPrice(tmpValue, priceCode);
      
      if(showPlusSign && !text.isEmpty()) {
        char c = text.charAt(0);
        // only a text that does not already carry a sign and is not zero gets the plus
        if( c != '-' && c != '+' && ! text.equals("0")) { //$NON-NLS-1$
          text = "+" + text;//$NON-NLS-1$
        }
      }
      
      setText(text);
    } else {
      setText(null);
    }
  }

  /**
   * obtains the value entered by the user
   * 
   * @return
   */
  public double getValue() {
    // The result stays NaN for empty text, unparsable text or any exception. A null text also ends
    // here, because formatText returns null and trim then throws.
    double result = Double.NaN;

    try {
      String s = formatText().trim();
      if (s.length() > 0) {
    	// a leading plus sign is allowed
    	if(s.charAt(0) == '+')
    	  s = s.substring(1);
        // This strip removes the plus that formatText adds back when showPlusSign is set.
        result = PriceConverter.parsePrice(s, priceCode);
      }
      // Math.max and Math.min keep NaN, so an empty field returns NaN rather than a bound.
      result = Math.max(minValue, result);
      result = Math.min(maxValue, result);
    } catch (Throwable t) {
    }
    return result;
  }

  public void setPrice(final char priceCode, final double value) {
    setPriceAndValue(priceCode, value, getValue());
  }

  public void setPriceAndValue(
      final char priceCode, final double tickSize, final double value) {

    // The document gets the new code and tick before the early return, so it is updated even when
    // the shown value does not change.
    editorModel.setPriceFor(priceCode, tickSize);
    // Double.compare treats NaN as equal to NaN, so an unchanged empty field also returns here.
    if( this.priceCode == priceCode & this.tickSize == tickSize &&
    	Double.compare(getValue(), value) == 0) 
    		return;
    
    this.priceCode = priceCode;
    final double unit = PriceCodec.getUnit(priceCode);
    // Floors the tick at the unit of the code: with a unit of 0.01, a requested 0.005 becomes
    // 0.01.
    this.tickSize = tickSize < unit ? unit : tickSize;
    displayValue(value);
  }

  public char getPriceCode() {
    return priceCode;
  }

  public double getRoundedValue() {
    return getTickFor(getValue());
  }

  /**
   * Subclasses can override this to give a tick that depends on the price. This version ignores
   * the value and returns tickSize.
   */
  protected double getTickFor(double ignored) {
    return tickSize;
  }
  /**
   * Turns the raw text into the form that getValue parses and updateText shows. It returns null
   * when the field has no text.
   */
  private String formatText() {
    String text = getText();
    if (text == null)
      return text;

    // Drops a leading plus so the normalizers and the parser see an unsigned number.
    text = text.length() > 0 && text.charAt(0) == '+' ? text
        .substring(1) : text;

    if (normalizeInput
        && GeneralSettings.getInstance().isImpliedDecimalsEnabled()
        && text.trim().length() > 0) {

      // The global setting chooses between PriceNormalizer and DecimalFormatter for implied
      // decimals. Blank text skips both.
      if (GeneralSettings.getInstance().isImpliedDecimalsAppend()) {
        text = PriceNormalizer.normalizePrice(priceCode, text);
      } else {
        text = DecimalFormatter.formatByCode(priceCode, text);
      }
    }

    if (roundToTick) {
      double value = PriceConverter.parsePrice(text, priceCode);
      double tick = getTickFor(value);
      if (!(Double.isNaN(tick) || Double.isNaN(value))) {
        // Snaps to the nearest tick: with tick 0.25, an entry of 10.3 gives round(41.2) = 41, so
        // 10.25. If the parse or the tick gives NaN, the text is left as typed.
        value = Math.round(value / tick) * tick;
        text = ValueFormatter.formatPrice(value, priceCode);
      }
    }
    
    // The plus is applied again here because both the earlier strip and the reformat remove it.
    if(showPlusSign&& ! text.isEmpty()) {
       char c = text.charAt(0);
       // only a text that does not already carry a sign and is not zero gets the plus
       if( c != '-' && c != '+' && ! text.equals("0")) { //$NON-NLS-1$
         text = "+" + text;//$NON-NLS-1$
       }
    }

    return text;
  }

  public void updateText() {
    String tmpText = getText();
    String text = formatText();
    // setText runs only when the text actually changes.
    if (!sameText(text, tmpText))
      setText(text);
  }

  private boolean sameText(String t1, String t2) {
    // Null-safe equality: two nulls match, and a single null never matches.
    return t1 == t2 ? true : t1 != null && t2 != null ? t1.equals(t2) : false;
  }

  public void setNormalizeInput(boolean normalizeInput) {
    this.normalizeInput = normalizeInput;
  }

  public void setRoundToTick(boolean roundToTick) {
    this.roundToTick = roundToTick;
  }

  public void setMaxValue(double maxValue) {
    // NaN removes the upper bound.
    if(Double.isNaN(maxValue))
      maxValue = Double.POSITIVE_INFINITY;
    
    this.maxValue = maxValue;
    maxValue = Math.min(this.maxValue, this.getValue());
    if(Double.compare(maxValue, this.getValue()) != 0)
      displayValue(maxValue);
  }
  public double getMaxValue() {
    return this.maxValue;
  }
  public void setMinValue(double minValue) {
    // NaN removes the lower bound.
    if(Double.isNaN(minValue))
      minValue = Double.NEGATIVE_INFINITY;
    
    this.minValue = minValue;
    minValue = Math.max(this.minValue, getValue());
    if(Double.compare(minValue, getValue()) != 0){
      displayValue(minValue);
    }
  }
  public double getMinValue() {
    return this.minValue;
  }

  @Override
  public void focusLost(FocusEvent e) {
    // Re-renders the text from the parsed and clamped value before the superclass handles focus
    // loss.
    displayValue(getValue());
    super.focusLost(e);
  }
  
  @Override
  public JToolTip createToolTip() {
    // Uses a multi-line tooltip so the tooltip text can span several lines.
    MultiLineToolTip tt = new MultiLineToolTip();
    tt.setComponent(this);
    return tt;
  }
  public void setShowPlusSign(boolean showPlus) {
    // Nothing is redisplayed when the flag is unchanged.
    if(showPlusSign == showPlus)
      return;
    else
      showPlusSign = showPlus;
  
    // Redisplays so the sign is added to or removed from the current text.
    displayValue(getValue());
    
  }
}
