/*
 * Hit-tests, bounds and highlight colour for a button face pinned to the cell's top-right corner,
 * found from the cell width minus the face width and the right inset. The hit test and the bounds
 * share this rectangle. Any throwable in either is reported, and the method then falls back to
 * false or an empty rectangle at the origin.
 */
package CVS.ComponentsV2.arrowbuttons;

import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Button with a "B" face, placed at the right edge of a cell. Its face is lightened while the pressed position matches the rendered one.
 */
public class RightButton extends ButtonBase
{
	protected static final Color pressedColor = ColorUtils.lighten(ThemeColors.STEEL_BLUE);

	public RightButton()
	{
		super(new RoundButtonFace(ThemeColors.ON_STEEL_TEXT, ThemeColors.STEEL_BLUE, "B"));
	}

	@Override
	public boolean isEventOnButton(JComponent button, MouseEvent event, Rectangle cellBounds)
	{
		boolean eventOnButton = false;
		
		try
		{
			Dimension size = getFace().getSize();
			Point eventPoint = event.getPoint();
			Insets insets = button.getInsets();
			
			int x = eventPoint.x-cellBounds.x;
			int y = eventPoint.y-cellBounds.y;
			
			// For a cell 120 wide, a face 44 wide and a right inset of 3, the face starts at x 73
			// and hits run to x 116.
			int buttonX = cellBounds.width-size.width-insets.right;
			int buttonY = insets.top;
			
			eventOnButton = (x >= buttonX && x < buttonX+size.width && y >= buttonY && y < buttonY+size.height);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "isEventOnTheButton()");
		}
		
		return eventOnButton;
	}
	
	@Override
	public Rectangle getButtonBounds(JComponent parent, Rectangle cellBounds)
	{
		Rectangle buttonBounds = new Rectangle();
		
		try
		{
			Dimension size = getFace().getSize();
			Insets insets = parent.getInsets();
			
			// The bounds are relative to the cell, like the coordinates the hit test compares.
			buttonBounds.setLocation(cellBounds.width-size.width-insets.right, insets.top);
			buttonBounds.setSize(size.width, size.height);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "getButtonBounds()");
		}
		
		return buttonBounds;
	}
	
	@Override
	public void updateHighlight(int row, int column)
	{
		// Highlights only when the rendered row and column equal the position stored by
		// setPosition.
		boolean highlight = (row == getRow() && column == getColumn());
		
		getFace().setBackground(highlight ? pressedColor : ThemeColors.STEEL_BLUE);
	}
}
