/*
 * A popup that remembers the table cell it was opened for, so its controller can tell whether the
 * requested tooltip is already showing. It also holds the panel it displays. setContent replaces
 * whatever is shown with the new panel in a border layout, and reports any failure rather than
 * throwing it.
 */
package CVS.contra.orders;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.util.Objects;

@SuppressWarnings("serial")
class ContraTooltip extends PopupContent
{
	private int row;
	private int column;
	private ComponentPanel content;
	final ContraTooltipController owner;

	public ContraTooltip(ContraTooltipController ownerValue, int rowValue, int columnValue)
	{
		this.owner = Objects.requireNonNull(ownerValue);
		this.row = rowValue;
		this.column = columnValue;
	}

	@Override
	public void destroy()
	{
		if (this.canClose())
		{
			return;
		}

		super.destroy();
	}

	public int getRow()
	{
		return this.row;
	}

	public int getColumn()
	{
		return this.column;
	}

	public void setContent(ComponentPanel contentValue)
	{
		this.content = contentValue;

		try
		{
			this.removeAll();
			this.setLayout(new BorderLayout());
			this.add(this.content, BorderLayout.CENTER);
			this.onAction();
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(), "COM - set content to tooltip");
		}
	}

	public ComponentPanel getContent()
	{
		return this.content;
	}
}
