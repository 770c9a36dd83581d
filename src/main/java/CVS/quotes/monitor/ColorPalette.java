/*
 * Caches colors copied from a ColorScheme and hands them out by a small level code and by sign.
 * The constructor and setColors both first push value colors into the scheme. They then copy its
 * odd-positive, odd-negative, even-positive and even-negative blends and its four value text
 * colors into fields. The getters read only those copies, so a change to the scheme shows up here
 * only after setColors runs again. Unknown level codes fall back to a fixed green or red.
 */
package CVS.quotes.monitor;

import java.awt.Color;

public class ColorPalette
{
  // color scheme
  private ColorScheme colors;

  // colors for the values
  private Color highlightBlend75;
  private Color highlightBlend50;
  private Color highlightBlend25;

  // odd
  private Color oddNegBlend25;
  private Color oddNegBlend50;
  private Color oddNegBlend75;

  // value text 1/2
  private Color valueText1;
  private Color valueText2;

  // even
  private Color evenPosBlend25;
  private Color evenPosBlend50;
  private Color evenPosBlend75;

  private Color evenNegBlend25;
  private Color evenNegBlend50;
  private Color evenNegBlend75;

  // valud text 3/4
  private Color valueText3;
  private Color valueText4;

  // constructor
  public ColorPalette(ColorScheme colors)
  {
    // save color scheme
    this.colors = colors;

    // Four nulls make the scheme set all four value text colors to white before they are copied
    // below.
    colors.setValueColors(null,null,null,null);
    
    // highlight blends
    highlightBlend75 = colors.getOddPosBlend25();
    highlightBlend50 = colors.getOddPosBlend50();
    highlightBlend25 = colors.getOddPosBlend75();

    // value text 1/2
    valueText1 = colors.getValueText1();

    // odd negative blend
    oddNegBlend25 = colors.getOddNegBlend25();
    oddNegBlend50 = colors.getOddNegBlend50();
    oddNegBlend75 = colors.getOddNegBlend75();
    valueText2    = colors.getValueText2();

    // even positive blend
    evenPosBlend25 = colors.getEvenPosBlend25();
    evenPosBlend50 = colors.getEvenPosBlend50();
    evenPosBlend75 = colors.getEvenPosBlend75();
    valueText3     = colors.getValueText3();

    // even negative blend
    evenNegBlend25 = colors.getEvenNegBlend25();
    evenNegBlend50 = colors.getEvenNegBlend50();
    evenNegBlend75 = colors.getEvenNegBlend75();
    valueText4     = colors.getValueText4();
  }

  // color
  public Color getHighlightBlendColor(byte cp)
  {
    // Levels 1 and -1 yield the scheme's odd-positive 25 blend, 2 the 50 blend and 3 the 75 blend;
    // any other byte, such as 0, yields Color.GREEN.
    switch (cp)
    {
      case -1:
      case 1:
        return highlightBlend75;

      case 2:
        return highlightBlend50;

      case 3:
        return highlightBlend25;

      default:
        return Color.GREEN;
    }
  }
  
  // color
  public Color getEvenPosBlendColor(byte cp)
  {
    // Levels 1 and -1 give the even-positive 25 blend, 2 the 50 blend, 3 the 75 blend; other
    // levels give Color.GREEN.
    switch (cp)
    {
      case -1:
      case 1:
        return evenPosBlend25;

      case 2:
        return evenPosBlend50;

      case 3:
        return evenPosBlend75;

      default:
        return Color.GREEN;
    }
  }
  
  // color
  public Color getOddNegBlendColor(byte cp)
  {
    // Same level mapping over the odd-negative blends, but unknown levels fall back to Color.RED.
    switch (cp)
    {
      case -1:
      case 1:
        return oddNegBlend25;

      case 2:
        return oddNegBlend50;

      case 3:
        return oddNegBlend75;

      default:
        return Color.RED;
    }
  }
  
  // color
  public Color getEvenNegBlendColor(byte cp)
  {
    switch (cp)
    {
      case -1:
      case 1:
        return evenNegBlend25;

      case 2:
        return evenNegBlend50;

      case 3:
        return evenNegBlend75;

      // Red, not green, is the fallback for both negative getters.
      default:
        return Color.RED;
    }
  }
  
  // color
  public Color getValueTextColor(boolean positive)
  {
    // After the constructor alone, valueText1 and valueText3 are both white.
    if (positive)
      return valueText1;
    else
      return valueText3;
  }

  /**
   * Same split over the second pair: valueText2 when positive, valueText4 otherwise.
   */
  public Color getAltValueTextColor(boolean positive)
  {
    if (positive)
      return valueText2;
    else
      return valueText4;
  }

  // set colors
  public void setColors(Color c1, Color c2, Color c3, Color c4)
  {
    // new set values
    colors.setValueColors(c1, c2, c3, c4);

    // highlight blends
    highlightBlend75 = colors.getOddPosBlend25();
    // Blends are re-read as well, so a scheme refresh since construction is picked up here.
    highlightBlend50 = colors.getOddPosBlend50();
    highlightBlend25 = colors.getOddPosBlend75();

    // value text 1/2
    valueText1 = colors.getValueText1();

    // odd negative blend
    oddNegBlend25 = colors.getOddNegBlend25();
    oddNegBlend50 = colors.getOddNegBlend50();
    oddNegBlend75 = colors.getOddNegBlend75();
    // If only some of c1 to c4 are null, the scheme keeps its previous value text colors, so these
    // copies repeat the old ones.
    valueText2    = colors.getValueText2();

    // even positive blend
    evenPosBlend25 = colors.getEvenPosBlend25();
    evenPosBlend50 = colors.getEvenPosBlend50();
    evenPosBlend75 = colors.getEvenPosBlend75();
    valueText3     = colors.getValueText3();

    // even negative blend
    evenNegBlend25 = colors.getEvenNegBlend25();
    evenNegBlend50 = colors.getEvenNegBlend50();
    evenNegBlend75 = colors.getEvenNegBlend75();
    valueText4     = colors.getValueText4();
  }
}
