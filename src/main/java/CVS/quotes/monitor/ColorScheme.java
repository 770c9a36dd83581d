package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ColorUtils;
import CVS.util.ColorUtil;

import java.awt.Color;

/**
 * Builds blend and text colors from the table properties. The constructor only loads the base
 * colors, so every blend and text getter returns null until refresh() has run once.
 */
public class ColorScheme extends LifecycleObject
{
  // color source
  private TableProperties source;

  // highlight blends
  private Color highlightBlend75;
  private Color highlightBlend50;
  private Color highlightBlend25;

  // text according to the highligh color
  private Color highlightText1;
  private Color highlightText2;
  private Color highlightText3;

  // last blends
  private Color lastBlend75;
  private Color lastBlend50;
  private Color lastBlend25;

  // text according to the last color
  private Color lastText1;
  private Color lastText2;
  private Color lastText3;

  // odd negative
  private Color oddNegBlend75;
  private Color oddNegBlend50;
  private Color oddNegBlend25;

  // odd positive
  private Color oddPosBlend75;
  private Color oddPosBlend50;
  private Color oddPosBlend25;

  // even negative
  private Color evenNegBlend75;
  private Color evenNegBlend50;
  private Color evenNegBlend25;

  // even positive
  private Color evenPosBlend75;
  private Color evenPosBlend50;
  private Color evenPosBlend25;

  // text according to the color blend of the first cell
  private Color valueText1;
  private Color valueText2;

  // text according to the color blend of the second cell
  private Color valueText3;
  private Color valueText4;

  // highlight color
  private Color highlightBackground = null;
  private Color highlightText = null;
  private Color oddBackground = null;

  // even background color
  private Color evenBackground = null;

  // odd text color
  private Color oddText = null;

  // highlight last color
  private Color lastBackground = null;
  private Color lastText = null;

  // odd negative
  private Color oddNegative = null;

  // odd positive
  private Color oddPositive = null;

  // even negative
  private Color evenNegative = null;

  // even positive
  private Color evenPositive = null;

  // constructor
  public ColorScheme(TableProperties source)
  {
    // save source
    this.source = source;
    
    // load colors
    loadColors();
  }

  // refresh
  public void refresh()
  {
    // load colors
    loadColors();
    
    // compute the blends
    computeHighlightBlends();
    // Blends must be computed before texts. computeHighlightTexts and computeLastTexts read the 50
    // and 75 blends, so running them first would test stale or null colors.
    computeLastBlends();
    computeOddNegBlends();
    computeOddPosBlends();
    computeEvenNegBlends();
    computeEvenPosBlends();

    // compute the texts
    computeHighlightTexts();
    computeLastTexts();
  }

  // compute color blends
  private void computeHighlightBlends()
  {
    // The third argument is a percentage step. Highlight, last and odd sign colors always blend
    // against oddBackground, never evenBackground.
    highlightBlend25 = ColorUtil.blend(highlightBackground, oddBackground, 25);
    highlightBlend50 = ColorUtil.blend(highlightBackground, oddBackground, 50);
    highlightBlend75 = ColorUtil.blend(highlightBackground, oddBackground, 75);
  }
  
  // compute color blends
  private void computeLastBlends()
  {
    lastBlend25 = ColorUtil.blend(lastBackground, oddBackground, 25);
    lastBlend50 = ColorUtil.blend(lastBackground, oddBackground, 50);
    lastBlend75 = ColorUtil.blend(lastBackground, oddBackground, 75);
  }

  // compute color blends
  private void computeOddNegBlends()
  {
    oddNegBlend25 = ColorUtil.blend(oddNegative, oddBackground, 25);
    oddNegBlend50 = ColorUtil.blend(oddNegative, oddBackground, 50);
    oddNegBlend75 = ColorUtil.blend(oddNegative, oddBackground, 75);
  }
  
  // compute color blends
  private void computeOddPosBlends()
  {
    oddPosBlend25 = ColorUtil.blend(oddPositive, oddBackground, 25);
    oddPosBlend50 = ColorUtil.blend(oddPositive, oddBackground, 50);
    oddPosBlend75 = ColorUtil.blend(oddPositive, oddBackground, 75);
  }
  
  // compute color blends
  private void computeEvenNegBlends()
  {
    // Even sign colors are the only blends taken against evenBackground.
    evenNegBlend25 = ColorUtil.blend(evenNegative, evenBackground, 25);
    evenNegBlend50 = ColorUtil.blend(evenNegative, evenBackground, 50);
    evenNegBlend75 = ColorUtil.blend(evenNegative, evenBackground, 75);
  }
  
  // compute color blends
  private void computeEvenPosBlends()
  {
    evenPosBlend25 = ColorUtil.blend(evenPositive, evenBackground, 25);
    evenPosBlend50 = ColorUtil.blend(evenPositive, evenBackground, 50);
    evenPosBlend75 = ColorUtil.blend(evenPositive, evenBackground, 75);
  }
  
  // compute text for cells - highlight color
  private void computeHighlightTexts()
  {
    // When both ends are equally dark or light, every blend is taken to match them, so
    // highlightText serves all three. Otherwise each blend is tested, and the text of the end
    // whose darkness it shares is used. Text1 follows blend 75, text2 follows blend 50, and text3
    // is always highlightText.
    boolean highlightDark = ColorUtil.isDark(highlightBackground);
    boolean oddDark       = ColorUtil.isDark(oddBackground);

    // dark highlight, dark odd
    if (highlightDark && oddDark)
    {
      highlightText3 = highlightText;
      highlightText2 = highlightText;
      highlightText1 = highlightText;
    }

	// light highlight, light odd
    else if (!highlightDark && !oddDark)
    {
      highlightText3 = highlightText;
      highlightText2 = highlightText;
      highlightText1 = highlightText;
    }

    // dark highlight, light odd
    else if (highlightDark )
    {
      // highlight color
      highlightText3 = highlightText;

      // case blend 50 and highlight is light, then odd color
      if (ColorUtil.isDark(highlightBlend50))
        highlightText2 = highlightText;
      else
        highlightText2 = oddText;

      // case blend 75 and highlight is light, then odd color
      if (ColorUtil.isDark(highlightBlend75))
        highlightText1 = highlightText;
      else
        highlightText1 = oddText;
      }

    // light highlight, dark odd
    else if (oddDark)
	{
      // highlight color
      highlightText3 = highlightText;

      // case blend 50 and highlight is dark, then odd color
      if (ColorUtil.isDark(highlightBlend50))
        highlightText2 = oddText;
      else
        highlightText2 = highlightText;

      // case blend 75 and highlight is dark, then odd color
      if (ColorUtil.isDark(highlightBlend75))
        highlightText1 = oddText;
      else
        highlightText1 = highlightText;
	}
  }
  
  // compute text for cells - highlight last color
  private void computeLastTexts()
  {
	// Same rule as computeHighlightTexts, with lastBackground and lastText in place of the
	// highlight pair. Text1 follows lastBlend75 and text2 follows lastBlend50.
	boolean lastDark = ColorUtil.isDark(lastBackground);
    boolean oddDark  = ColorUtil.isDark(oddBackground);

    // dark highlight, dark odd
	if (lastDark && oddDark)
	{
	  lastText3 = lastText;
	  lastText2 = lastText;
	  lastText1 = lastText;
	}

	// light highlight, light odd
	else if (!lastDark && !oddDark)
	{
	  lastText3 = lastText;
	  lastText2 = lastText;
      lastText1 = lastText;
	}

	// dark highlight, light odd
	else if (lastDark)
	{
	  // highlight color
	  lastText3 = lastText;

	  // case blend 50 and highlight is light, then odd color
	  if (ColorUtil.isDark(lastBlend50))
		lastText2 = lastText;
	  else
		lastText2 = oddText;

	  // case blend 75 and highlight is light, then odd color
	  if (ColorUtil.isDark(lastBlend75))
	    lastText1 = lastText;
	  else
		lastText1 = oddText;
	}

	// light highlight, dark odd
	else if (oddDark)
	{
	  // highlight color
	  lastText3 = lastText;

	  // case blend 50 and highlight is dark, then odd color
	  if (ColorUtil.isDark(lastBlend50)) 
		lastText2 = oddText;
	  else
		lastText2 = lastText;

	  // case blend 75 and highlight is dark, then odd color
	  if (ColorUtil.isDark(lastBlend75))
		lastText1 = oddText;
	  else
		lastText1 = lastText;
	}
  }

  // set the colors for the values
  public void setValueColors(Color c1, Color c2, Color c3, Color c4)
  {
    // not null?
    if (c1 != null && c2 != null && c3 != null && c4 != null)
    {
      // White text on a dark cell color, black on a light one, chosen separately for each of the
      // four cells.
      valueText1 = ColorUtils.isDark(c1) ? Color.WHITE : Color.BLACK;
      valueText2 = ColorUtils.isDark(c2) ? Color.WHITE : Color.BLACK;

      valueText3 = ColorUtils.isDark(c3) ? Color.WHITE : Color.BLACK;
      valueText4 = ColorUtils.isDark(c4) ? Color.WHITE : Color.BLACK;
    }

    // all null
    else if (c1 == null && c2 == null && c3 == null && c4 == null)
    {
      // With no colors at all, every value text is white. Any mix of null and non-null arguments
      // matches neither branch and leaves the earlier value texts unchanged.
      valueText1 = Color.WHITE;
      valueText2 = Color.WHITE;
      valueText3 = Color.WHITE;
      valueText4 = Color.WHITE;
    }
  }

  // getters
  public Color getHighlightBlend75(){return highlightBlend75;}
  public Color getHighlightBlend50(){return highlightBlend50;}
  public Color getHighlightBlend25(){return highlightBlend25;}

  public Color getHighlightText1(){return highlightText1;}
  public Color getHighlightText2(){return highlightText2;}
  public Color getHighlightText3(){return highlightText3;}

  public Color getLastBlend75(){return lastBlend75;}
  public Color getLastBlend50(){return lastBlend50;}
  public Color getLastBlend25(){return lastBlend25;}

  public Color getLastText1(){return lastText1;}
  public Color getLastText2(){return lastText2;}
  public Color getLastText3(){return lastText3;}

  public Color getOddNegBlend75(){return oddNegBlend75;}
  public Color getOddNegBlend50(){return oddNegBlend50;}
  public Color getOddNegBlend25(){return oddNegBlend25;}

  public Color getOddPosBlend75(){return oddPosBlend75;}
  public Color getOddPosBlend50(){return oddPosBlend50;}
  public Color getOddPosBlend25(){return oddPosBlend25;}

  public Color getEvenNegBlend75(){return evenNegBlend75;}
  public Color getEvenNegBlend50(){return evenNegBlend50;}
  public Color getEvenNegBlend25(){return evenNegBlend25;}

  public Color getEvenPosBlend75(){return evenPosBlend75;}
  public Color getEvenPosBlend50(){return evenPosBlend50;}
  public Color getEvenPosBlend25(){return evenPosBlend25;}

  public Color getValueText1(){return valueText1;}
  public Color getValueText2(){return valueText2;}
  public Color getValueText3(){return valueText3;}
  public Color getValueText4(){return valueText4;}

  // load colors
  private void loadColors()
  {
    // highlight properties
    highlightBackground = source.getColor("Highlight_Background");
    // Re-read on every refresh so property edits take effect. Only refresh() recomputes the
    // derived colors from these values.
    highlightText       = source.getColor("Highlight_Text");

    // odd / even properties
    oddBackground = source.getColor("Odd_Background");
    evenBackground = source.getColor("Even_Background");
    oddText       = source.getColor("Odd_Text");

    // highlight last properties
    lastBackground     = source.getColor("Highlight_Last_Background");
    lastText           = source.getColor("Highlight_Last_Text");

    // negative / positive properties
    oddNegative = source.getColor("Odd_NC_Negative");
    oddPositive = source.getColor("Odd_NC_Positive");
    evenNegative = source.getColor("Even_NC_Negative");
    evenPositive = source.getColor("Even_NC_Positive");
  }
  
  // release
  @Override
  public void release()
  {
    // released before
    if (isReleased2()) return;

    // clean
    source = null;

    // highlight blends
    highlightBlend75 = null;
    // After this, refresh() cannot be used, because loadColors dereferences source, which is now
    // null. Every getter returns null. A second call stops at the released2() check.
    highlightBlend50 = null;
    highlightBlend25 = null;

    // text according to the highlight color
    highlightText1 = null;
    highlightText2 = null;
    highlightText3 = null;

    // last blends
    lastBlend75 = null;
    lastBlend50 = null;
    lastBlend25 = null;

    // text according to the last color
    lastText1 = null;
    lastText2 = null;
    lastText3 = null;

    // odd negative
    oddNegBlend75 = null;
    oddNegBlend50 = null;
    oddNegBlend25 = null;

    // odd positive
    oddPosBlend75 = null;
    oddPosBlend50 = null;
    oddPosBlend25 = null;

    // even negative
    evenNegBlend75 = null;
    evenNegBlend50 = null;
    evenNegBlend25 = null;

    // even positive
    evenPosBlend75 = null;
    evenPosBlend50 = null;
    evenPosBlend25 = null;

    // text according to the color blend of the first cell
    valueText1 = null;
    valueText2 = null;

    // text according to the color blend of the second cell
    valueText3 = null;
    valueText4 = null;

    // highlight color
    highlightBackground = null;
    highlightText       = null;
    oddBackground       = null;

    // even background color
    evenBackground = null;

    // odd text color
    oddText = null;

    // highlight last color
    lastBackground = null;
    lastText       = null;

    // odd negative
    oddNegative = null;

    // odd positive
    oddPositive = null;

    // even negative
    evenNegative = null;

    // even positive
    evenPositive = null;

    // parent release
    super.release();
  }
}
