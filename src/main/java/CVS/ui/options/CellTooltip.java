/*
 * Popup that holds a tooltip panel for one table cell, remembering its row and column so
 * TooltipHandler can keep it open while the pointer stays on that cell.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

class CellTooltip extends PopupContent
{
	private int column;
	private int row;
	private ComponentPanel content;
	final TooltipHandler owner;

	public CellTooltip(TooltipHandler tooltipHandler, int row, int col)
	{
		super();
		Objects.requireNonNull(tooltipHandler);
		this.owner = tooltipHandler;
		this.row = row;
		this.column = col;
	}

	@Override
	public void destroy()
	{
		if (canClose())
		{
			return;
		}

		super.destroy();
	}

	public int getRow()
	{
		return row;
	}

	public int getColumn()
	{
		return column;
	}

	/**
	 * The preferred size is returned so that TooltipHandler can measure the popup before it has
	 * been shown.
	 */
	@Override
	public Dimension getSize()
	{
		return getPreferredSize();
	}

	public ComponentPanel getContent()
	{
		return content;
	}

	/**
	 * Replaces any earlier children with the given panel, placed in the center; errors are
	 * reported rather than thrown.
	 */
	public void setContent(ComponentPanel newContent)
	{
		this.content = newContent;
		try
		{
			removeAll();
			setLayout(new BorderLayout());
			add(this.content, BorderLayout.CENTER);
			onAction();
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "AO - set content to tooltip");
		}
	}
}
