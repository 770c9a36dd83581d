package CVS.ComponentsV2.tablecells;

import CVS.ComponentsV2.arrowbuttons.LeftButton;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Table cell with a LeftButton at the left of the header cell.
 */
public class LeftButtonCell extends ButtonCellBase
{
	public LeftButtonCell(HeaderCell cell)
	{
		super(new LeftButton(), cell);
		// Called after super() so the cell field is already set.
		rebuild();
		setAlignment(SwingConstants.LEFT);
		cell.setLabelAlignment(SwingConstants.RIGHT);
		setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
	}

	@Override
	protected void rebuild()
	{
		setLayout(new BorderLayout(5, 0));
		add(cell, BorderLayout.CENTER);
		add(getCell(), BorderLayout.WEST);
	}

	public int computeWidth(Font font)
	{
		// Counts the left inset, the button face, the layout gap, the header cell and the right inset.
		return getInsets().left+getCell().getPreferredSize().width+((BorderLayout)getLayout()).getHgap()+cell.getTotalWidth()+getInsets().right;
	}
}
