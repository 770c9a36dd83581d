/*
 * Popup content for one table cell: it records the row and column it was built for, so its owner
 * can skip rebuilding for the same cell, and setContent swaps in a single panel that fills the
 * popup.
 */
package CVS.enlt;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.util.Objects;

class CellTooltip extends PopupContent 
{
	private int row, column;
	private ComponentPanel content;
	
	final CellTooltipController owner;

	public CellTooltip(CellTooltipController owner, int row, int column) 
	{
		super();
		
		Objects.requireNonNull(owner);
		this.owner = owner;
		
		this.row = row;
		this.column = column;
	}
	
	@Override
	public void dispose()
	{
		if (canClose()) return;
		super.dispose();
	}
	
	public int getRow()
	{
		return row;
	}

	public int getColumn()
	{
		return column;
	}
	
	public void setContent(ComponentPanel newContent)
	{
		content = newContent;

		try
		{
			removeAll();

			setLayout(new java.awt.BorderLayout());
			add(content, java.awt.BorderLayout.CENTER);
			onAction();
		}
		catch (Throwable ex)
		{
			// Failures while swapping the panel are reported, not thrown, and the content field
			// already points at the new panel by then.
			ErrorReporter.report(ex, getClass(), "ENLTOM - set content to tooltip");
		}
	}
	
	public ComponentPanel getContent()
	{
		return content;
	}
}
