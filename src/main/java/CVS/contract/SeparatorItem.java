/*
 * Separator of the given width and defaultColumns height whose paint draws nothing, so it only
 * takes vertical space in PageLayout.
 */
package CVS.contract;

import java.awt.Graphics;
import java.util.Objects;

class SeparatorItem extends PrintElement
{
	public SeparatorItem(SymbolPrintable printer, int width, Graphics graphics) 
	{
		super(Objects.requireNonNull(printer)) ;
		
		this.width = width ;
		this.type = RowType.Separator ;
		this.height = SymbolPrintable.defaultColumns ;
	}

	@Override
	public void paint(Graphics g) 
	{
		
	}
}
