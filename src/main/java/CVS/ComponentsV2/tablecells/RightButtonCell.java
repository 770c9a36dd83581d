/*
 * Places one button face to the east of a header cell, with a 5 px gap and 3 px of right padding.
 * computeWidth first applies the font to the face so its size is remeasured. It then adds the face
 * width and insets, the header's total width, the gap and this cell's right inset.
 */
package CVS.ComponentsV2.tablecells;

import CVS.ComponentsV2.arrowbuttons.RightButton;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Table cell with a RightButton at the right of the header cell.
 */
public class RightButtonCell extends ButtonCellBase
{
	public RightButtonCell(HeaderCell headerCell)
	{
		super(new RightButton(), headerCell);
		rebuild();
		setAlignment(SwingConstants.RIGHT);
		headerCell.setLabelAlignment(SwingConstants.RIGHT);
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 3));
	}

	@Override
	protected void rebuild()
	{
		setLayout(new BorderLayout(5, 0));
		add(cell, BorderLayout.CENTER);
		add(getCell(), BorderLayout.EAST);
	}

	public int computeWidth(Font font)
	{
		RoundButtonFace buttonFace = getCell();
		buttonFace.setFont(font);
		Insets border = buttonFace.getInsets();
		// The literal 5 matches the layout gap set in rebuild.
		return buttonFace.getPreferredSize().width + buttonFace.getInsets().left + border.right + cell.getTotalWidth() + 5 + getInsets().right;
	}
}
