/*
 * Hit-tests, bounds and highlight colour for a button face pinned to the cell's top-left corner,
 * just inside the owning component's insets. isEventOnButton and getButtonBounds compute the same
 * rectangle, so a change to one must be mirrored in the other.
 */
package CVS.ComponentsV2.arrowbuttons;

import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Button with an "S" face, placed at the left edge of a cell. Its face is lightened while the pressed position matches the rendered one.
 */
public class LeftButton extends ButtonBase
{
	static final Color pressedColor = ColorUtils.lighten(ThemeColors.SOFT_RED);
	
	public LeftButton()
	{
		super(new RoundButtonFace(ThemeColors.ON_SOFT_RED_TEXT, ThemeColors.SOFT_RED, "S"));
	}

	@Override
	public boolean isEventOnButton(JComponent button, MouseEvent event, Rectangle cellBounds)
	{
		boolean eventOnButton;
		
		Dimension size = getFace().getSize();
		Point eventPoint = event.getPoint();
		
		Insets insets = button.getInsets();
		
		// Converts the event from component coordinates to coordinates relative to the cell's
		// origin, so it can be compared with the inset-based button position.
		int x = eventPoint.x-cellBounds.x;
		int y = eventPoint.y-cellBounds.y;
		
		int buttonX = insets.left;
		int buttonY = insets.top;
		
		// Half-open test: with a left inset of 3 and a face 44 wide, cell-relative x from 3 to 46
		// hits and 47 misses.
		eventOnButton = (x >= buttonX && x < buttonX+size.width && y >= buttonY && y < buttonY+size.height);
		
		return eventOnButton;
	}
	
	@Override
	public Rectangle getButtonBounds(JComponent parent, Rectangle cellBounds)
	{
		Rectangle buttonBounds = new Rectangle();
		
		Dimension size = getFace().getSize();
		Insets insets = parent.getInsets();
		
		buttonBounds.setLocation(insets.left, insets.top);
		buttonBounds.setSize(size.width, size.height);
		
		return buttonBounds;
	}
	
	@Override
	public void updateHighlight(int row, int column)
	{
		// Highlights only when the rendered row and column equal the position stored by
		// setPosition; any other cell gets the base fill back.
		boolean highlight = (row == getRow() && column == getColumn());
		getFace().setBackground(highlight ? pressedColor : ThemeColors.SOFT_RED);
	}
}
