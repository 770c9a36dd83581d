/*
 * Lays out, paints and edits a two-part fraction node whose child 0 is the numerator and child 1
 * the denominator. Layout must run before position, which must run before paint, because position
 * and paint read the width, height and line offset that layout sets. Text moves in through
 * parseText, which splits at the first top-level comma, and out through toExpressionString, which
 * joins the two parts with a comma. Up and down keys move the selection between the two parts.
 */
package CVS.autocomplete;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import CVS.util.ErrorReporter;

/**
  * A node for showing Fractions.
  */
class FractionBox
    extends BoxNode
{
  /**
    * Constructor
    */
  public FractionBox(
      MathContext context,
      FontMetricsProvider metricsProvider,
      HighlightBox caller
  ) {
    super(context, metricsProvider, caller);
    // Order matters: the first child added becomes the numerator and the second the denominator,
    // because the getters fetch them by index 0 and 1.
    addChild(new BoxNode(context, metricsProvider, caller));
    addChild(new BoxNode(context, metricsProvider, caller));
    getNumerator().setCaption("<Numerator>");
    getDenominator().setCaption("<Denominator>");
  }
  
  /**
   * Returns the name of this type of thing.
   */
  @Override
  public String getOperatorName() {
    return MathSymbol.FRACTION.getKeyword();
  }
  
  /**
    * Retrieves the numerator.
    */
  public BoxNode getNumerator() {
    return (BoxNode)getChild(0);
  }

  /**
    * Retrieves the denominator.
    */
  public BoxNode getDenominator() {
    return (BoxNode)getChild(1);
  }
  
  /**
   * Draws the box.
   */
  @Override
  public void paint(Graphics g) {
    super.paint(g);
    g.setColor(getColor());
    // The fraction line is drawn at the line offset and inset by the horizontal gap on each side;
    // with width 40 it spans x+5 to x+35.
    int base = getY() + getLineHeight();
    g.drawLine(
      getX() + getHorizontalGap(),
      base, getX() + getWidth() - getHorizontalGap(),
      base
    );
  }

  /**
    * Determine component dimensions.
    */
  @Override
  public void layout(Graphics g) {
    // Children are measured first, so the box size below can use their widths and heights.
    layoutChildren(g);
    int maxWidth = Math.max(
      getNumerator().getWidth(),
      getDenominator().getWidth()
    );
    // With a numerator of 30x12 and a denominator of 20x10, the width is 5+30+5 = 40 and the
    // height is 2+12+2+1+2+10+2 = 31.
    setSize(
      + getHorizontalGap()
      + maxWidth
      + getHorizontalGap()
      ,
      + getVerticalGap()
      + getNumerator().getHeight()
      + getVerticalGap()
      + 1 // for the line
      + getVerticalGap()
      + getDenominator().getHeight()
      + getVerticalGap()
    );
  }

  /**
    * Position children.
    */
  @Override
  public void position(Graphics g) {
    int x, y;
    // Each part is centered horizontally in the box; with the sizes above, the numerator goes to
    // (5, 2) inside the band above the line (height 17), and the denominator goes to (10, 19),
    // centered in the 14 rows below the line offset.
    x = (getWidth() - getNumerator().getWidth()) >> 1;
    y = (getLineHeight() - getNumerator().getHeight()) >> 1;
    getNumerator().setLocation(getX()+x, getY()+y);

    x = (getWidth() - getDenominator().getWidth()) >> 1;
    y = ((getHeight() - getLineHeight() - getDenominator().getHeight()) >> 1) + getLineHeight();
    getDenominator().setLocation(getX()+x, getY()+y);
    // Children are placed before their own positionChildren runs, so their descendants are laid
    // out from the new locations.
    positionChildren(g);
  }

  /**
    * Handle a click
    */
  @Override
  public void handleMouse(int x, int y) {
    // A click below the numerator that lands to the left of the denominator in the left half, or
    // to the right of it in the right half, selects the denominator and deselects the numerator.
    super.handleMouse(x, y);
    if (y > getNumerator().getY() + getNumerator().getHeight()
      && y < getY() + getHeight()
      && x < getDenominator().getX()
      && x < getX() + (getWidth() >> 1)
      && x > getX()
    ) {
      getNumerator().setSelected(false);
      getDenominator().setSelected(true);
    }
    else {
      if (y > getNumerator().getY() + getNumerator().getHeight()
        && y < getY() + getHeight()
        && x > getDenominator().getX() + getDenominator().getWidth()
        && x > getX() + (getWidth() >> 1)
        && x < getX() + getWidth()
      ) {
        getNumerator().setSelected(false);
        getDenominator().setSelected(true);
      }
    }
  }

  /**
    * Passes a selection on to the numerator.
    */
  @Override
  public void setSelected(boolean selected) {
    // Selecting the fraction puts the selection on the numerator; a false argument changes nothing
    // here.
    if (selected) {
      getNumerator().setSelected(selected);
    }
  }

  /**
   * Splits the text at the first top-level comma into numerator
   * and denominator.
   */
  @Override
  public void parseText(String text)
  {
    try{
      String num = "";
      String den = "";
      String str = "";
      int diff = 0;
      // diff counts open brackets of any of the three kinds, so commas inside them are skipped;
      // "(a,b),c" splits at the comma after ")" into "(a,b)" and "c".
      for(int i = 0; i < text.length(); i++)
      {
        str = ""+text.charAt(i);
        if(text.startsWith("{", i) ||
          text.startsWith("[", i) ||
          text.startsWith("(", i))
          diff++;
        else if(text.startsWith("}", i) ||
          text.startsWith("]", i) ||
          text.startsWith(")", i))
          diff--;
        else if(str.equals(",") && diff == 0)
        {
          num = text.substring(0, i);
          den = text.substring(i+1, text.length());
          break;
        }
      }
      // With no top-level comma, num and den stay empty and both parts receive an empty string.
      getNumerator().parseText(num);
      getDenominator().parseText(den);
    }catch(Throwable x)
    {
      // Any failure while parsing, including one from a child, is reported and not thrown further.
      ErrorReporter.report(x, getClass());
    }
  }

  @Override
  public String toExpressionString()
  {
    // Produces the operator keyword followed by the two parts in parentheses, joined by a comma:
    // the same split that parseText reads back.
    StringBuffer out = new StringBuffer();
    out.append(getOperatorName());
    out.append("(");
    out.append(getNumerator().toExpressionString());
    out.append(",");
    out.append(getDenominator().toExpressionString());
    out.append(")");
    return out.toString();
  }
  /**
   * Returns the offset of the fraction line.
   */
  public int getLineHeight() {
    // Equals the height above the fraction line: gap, numerator, gap and the one-pixel line; with
    // a 12-pixel numerator it is 17.
    return getVerticalGap() + getNumerator().getHeight() + getVerticalGap() + 1;
  }
  
  /**
   * Returns the horizontal gap.
   */
  @Override
  public int getHorizontalGap() {
    return 5;
  }
  
  /**
   * Returns the vertical gap.
   */
  @Override
  public int getVerticalGap() {
    return 2;
  }
  /**
   * Can edit.
   */
  public boolean isEditable() {
      return true;
  }

  /**
   * Numerator and denominator are reached with the up and down keys.
   */
  @Override
  public boolean isComposite() {
    return true;
  }
  @Override
  public boolean handleKey(KeyEvent e)
  {
    // Arrow keys are taken here only when something inside is selected and no modifier key is
    // held; all other keys go to the base class.
    if(findSelectedDeep(true) != null && e.getModifiers() == 0)
    {
      if(e.getKeyCode() == KeyEvent.VK_DOWN)
      {
        return selectNext();
      }
      else if(e.getKeyCode() == KeyEvent.VK_UP)
      {
        return selectPrevious();
      }
    }
    return super.handleKey(e);
  }
}
