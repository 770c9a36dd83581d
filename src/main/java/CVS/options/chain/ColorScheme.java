/*
 * Derives table colors from four settings values: three blends between the highlight and odd
 * backgrounds, and a text color for each of three fade steps. load reads the settings by fixed
 * keys and must run before any getter returns a non-null color. release nulls every field, so
 * getters return null after it.
 */
package CVS.options.chain;

import CVS.LifecycleObject;
import CVS.util.ColorUtil;

import java.awt.Color;

public class ColorScheme extends LifecycleObject
{
	public ColorScheme(OptionsSettings source)
	{
		settings = source;
	}
	
	private OptionsSettings settings;
	
	public void load()
	{
		highlightBackground = settings.getColor("Highlight_Background");
		highlightText = settings.getColor("Highlight_Text");
		oddBackground = settings.getColor("Odd_Background");
		oddText = settings.getColor("Odd_Text");
		computeBlends();
		computeCellColors();
	}
	
	private Color highlightBackground = null;
	private Color highlightText = null;
	private Color oddBackground = null;
	private Color oddText = null;
	
	private void computeBlends()
	{
		// The weight is the third argument of ColorUtil.blend; which background each weight favors
		// is decided there.
		blend25 = ColorUtil.blend(highlightBackground, oddBackground, 25);
		blend50 = ColorUtil.blend(highlightBackground, oddBackground, 50);
		blend75 = ColorUtil.blend(highlightBackground, oddBackground, 75);
	}
	
	private void computeCellColors()
	{
		// When both backgrounds are equally dark or equally light, all three cells keep the
		// highlight text. Otherwise the second and third cells switch to the odd text once blend50
		// or blend75 shares the odd background's darkness. The four branches cover every flag
		// combination, so each load sets all three cell colors.
		boolean highBgndIsDark = ColorUtil.isDark(highlightBackground);
		boolean oddBgndIsDark = ColorUtil.isDark(oddBackground);
		
		// Text of the first cell is always the same.
		if(highBgndIsDark && oddBgndIsDark)
		{
			firstCellColor = highlightText;
			secondCellColor = highlightText;
			thirdCellColor = highlightText;
		}
		else if(!highBgndIsDark && !oddBgndIsDark)
		{
			firstCellColor = highlightText;
			secondCellColor = highlightText;
			thirdCellColor = highlightText;
		}
		else if(highBgndIsDark)
		{
			firstCellColor = highlightText;			
			
			if(ColorUtil.isDark(blend50))
			{
				secondCellColor = highlightText;
			}
			else
			{
				secondCellColor = oddText;
			}
			
			if(ColorUtil.isDark(blend75))
			{
				thirdCellColor = highlightText;
			}
			else
			{
				thirdCellColor = oddText;
			}
		}
		else if(oddBgndIsDark)
		{
			// Highlight bgnd is light, odd bgnd is dark.
			firstCellColor = highlightText;			
			
			// For example, with a light highlight background, a dark odd background and a blend50
			// that tests dark, the second cell gets oddText.
			if(ColorUtil.isDark(blend50))
			{
				secondCellColor = oddText;
			}
			else
			{
				secondCellColor = highlightText;
			}
			
			if(ColorUtil.isDark(blend75))
			{
				thirdCellColor = oddText;
			}
			else
			{
				thirdCellColor = highlightText;
			}
		}
	}
	
	private Color blend75;
	public Color getBlend75() { return blend75; }
	
	private Color blend50;
	public Color getBlend50() { return blend50; }
	
	private Color blend25;
	public Color getBlend25() { return blend25; }
	
	private Color thirdCellColor;
	public Color getThirdCellColor() { return thirdCellColor; }
	
	private Color secondCellColor;
	public Color getSecondCellColor() { return secondCellColor; }
	
	private Color firstCellColor;
	public Color getFirstCellColor() { return firstCellColor; }
	
	@Override
	public void release()
	{
		if(isReleased())
		{
			return;
		}
		
		// After release, load would fail on the null settings, so the scheme cannot be reloaded.
		settings = null;
		blend75 = null;
		blend50 = null;
		blend25 = null;
		thirdCellColor = null;
		secondCellColor = null;
		firstCellColor = null;
		highlightBackground = null;
		highlightText = null;
		oddBackground = null;
		oddText = null;
		
		super.release();
	}
}
