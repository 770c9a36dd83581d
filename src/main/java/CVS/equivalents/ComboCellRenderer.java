/*
 * Combo cell renderer that sizes cells from the owner's current font; a 14-pt font adds 4 px of
 * height and 14 px of width to the default size.
 */
package CVS.equivalents;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;

class ComboCellRenderer extends DefaultListCellRenderer
{
    final ContractSelectorPanel owner;
    
	ComboCellRenderer(ContractSelectorPanel p)
	{
		super();
		Objects.requireNonNull(p);
		this.owner = p;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.height += owner.font.getSize() - 10;
		d.width += owner.font.getSize();
		return d;
	}
}
