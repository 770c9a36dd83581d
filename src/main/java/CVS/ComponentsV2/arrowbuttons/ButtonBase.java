package CVS.ComponentsV2.arrowbuttons;

import CVS.LifecycleObject;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Pairs a RoundButtonFace with the row/column it was pressed at, and declares hit-testing and bounds for the button inside a cell.
 */
public abstract class ButtonBase
	extends LifecycleObject
{
	private final RoundButtonFace face;
	private int row;
	private int column;

	public ButtonBase(RoundButtonFace face)
	{
		this.face = face;
		// -1 marks no pressed position; table rows and columns are never negative, so
		// updateHighlight highlights nothing until setPosition is called.
		column = -1;
		row = -1;
	}

	@Override
	public void release()
	{
		// Repeat calls return here, so the face is disposed only once and the position is reset
		// before the base release.
		if (isReleased2()) return;

		column = -1;
		row = -1;
		face.dispose();
		super.release();
	}
	
	public abstract boolean isEventOnButton(JComponent button, MouseEvent event, Rectangle cellBounds);
	
	public abstract Rectangle getButtonBounds(JComponent parent, Rectangle cellBounds);
	
	public abstract void updateHighlight(int row, int column);

	public RoundButtonFace getFace()
	{
		return face;
	}

	public void setPosition(int row, int column)
	{
		this.row = row;
		this.column = column;
	}

	public int getRow()
	{
		return row;
	}

	public int getColumn()
	{
		return column;
	}
}
