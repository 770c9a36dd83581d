/*
 * Drives the report-fill checkbox column of an order table. The three isCheckbox methods look at a
 * row's item through extractFill and decide the box's visibility, its checked state and whether it
 * can be edited. consumeClick maps the clicked view cell to a column field and a tree item,
 * hit-tests a small square at the cell centre, and toggles the fill by running a report or
 * unreport action through the order entry session. Every failure is passed to ErrorReporter and
 * ends in a false, null or no-op result. After release the table is dropped and clicks are no
 * longer consumed.
 */
package CVS.deviations.table;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.order.ExecutionStatus;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import app.order.text.OrderText;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class ReportFillsController extends LifecycleObject
{
	public ReportFillsController(OrderTable table)
	{
		this.table = table;
	}
	
	@Override
	public void release()
	{
		// A repeated release returns early, so the parent release runs only once.
		if (isReleased2())
			return;
		table = null;
		super.release();
	}
	
	private OrderTable table;
	
	/**
	 * Returns null unless the node is a PositionItem whose order is of kind FILL.
	 */
	private FilledOrder extractFill(TreeNode2 node)
	{
		FilledOrder fill = null;
		try
		{
			if (node instanceof PositionItem)
			{
				PositionItem item = (PositionItem) node;
				OrderEntry order = item.getOrder();
				if (order.getOrderKind() == OrderKind.FILL)
					fill = (FilledOrder) order;
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - extract fill");
		}
		return fill;
	}
	
	public boolean isCheckboxVisible(TreeNode2 item, OrderColumn field)
	{
		boolean visible = false;
		try
		{
			// The box exists only in the REPORT_FILL column, and only for fills that are either
			// reported or unreported.
			if (field == OrderColumn.REPORT_FILL)
			{
				FilledOrder fill = extractFill(item);
				if (fill != null)
				{
					ExecutionStatus status = fill.getStatus2();
					if (status == ExecutionStatus.REPORTED || status == ExecutionStatus.UNREPORTED)
						visible = true;
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - is checkbox visible?");
		}
		return visible;
	}

	public boolean isCheckboxSelected(TreeNode2 item, OrderColumn field)
	{
		boolean checked = false;
		try
		{
			if (field == OrderColumn.REPORT_FILL)
			{
				FilledOrder fill = extractFill(item);
				if (fill != null)
				{
					checked = fill.getStatus2() == ExecutionStatus.REPORTED;
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - is checkbox selected?");
		}
		return checked;
	}

	public boolean isCheckboxEnabled(TreeNode2 item, OrderColumn field)
	{
		boolean enabled = false;
		try
		{
			if (field == OrderColumn.REPORT_FILL)
			{
				FilledOrder fill = extractFill(item);
				if (fill != null)
				{
					ExecutionStatus status = fill.getStatus2();
					// Whether the box is editable depends on OrderText's check for the fill's
					// current status; any other status leaves it disabled.
					if (status == ExecutionStatus.UNREPORTED)
						enabled = OrderText.isUnreported(fill);
					else if (status == ExecutionStatus.REPORTED)
						enabled = OrderText.isReported(fill);
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - is checkbox enabled?");
		}
		return enabled;
	}

	/**
	 * @return TRUE when the event was consumed by this listener
	 */
	public boolean consumeClick(int row, int col, MouseEvent e)
	{
		boolean consumed = false;
		try
		{
			// Works on a local copy, so a release that nulls the field does not affect this click.
			OrderTable table = this.table;
			if (table != null)
			{
				OrderColumn field = fieldAt(table, col);
				TreeNode2 item = itemAt(table, row);
			
				boolean clickWithinCheckbox = false;
				if (isCheckboxVisible(item, field) && isCheckboxEnabled(item, field))
				{
					Rectangle rect = table.getCellRect(row, col, true);
					// Shifting right by one halves the width and height, which finds the cell
					// centre.
					int checkX = rect.x + (rect.width >> 1);
					int checkY = rect.y + (rect.height >> 1);
					
					// A 5-pixel margin gives an 11x11 hit square: for a cell with x 100 and width
					// 40, checkX is 120 and clicks at x 115 to 125 count.
					int margin = 5;
					int x = e.getX();
					int y = e.getY();
					if (x >= (checkX - margin) && x <= (checkX + margin) &&
						y >= (checkY - margin) && y <= (checkY + margin))
					{
						clickWithinCheckbox = true;
					}
				}
					
				if (clickWithinCheckbox)
				{
					boolean checked = isCheckboxSelected(item, field);
					FilledOrder fill = extractFill(item);
					if (fill != null)
					{
						// A checked box is unreported through createAction2, and an unchecked one
						// is reported through createAction.
						if (checked)
							unreportFill(fill);
						else
							reportFill(fill);
					}
					// The click is consumed once it lands on an enabled box, even if no fill was
					// found.
					consumed = true;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - report fills controller - consume event");
		}
		
		return consumed;
	}
	
	private OrderColumn fieldAt(OrderTable table, int col)
	{
		OrderColumn field = null;
		try
		{
			// Converts the view column to a model index, so the right field is found after the
			// user reorders columns.
			TableColumn2 colInfo = table.getTableModel().getColumn(
				table.convertColumnIndexToModel(col));
			if (colInfo != null)
				field = colInfo.getColumn();
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - determine the field for the specified column");
		}
		return field;
	}
	
	private TreeNode2 itemAt(OrderTable table, int row)
	{
		TreeNode2 item = null;
		try
		{
			item = table.getTableModel().getGroupingModel().getItemAt(row);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - determine the item for the specified row");
		}
		return item;
	}
	
	private void reportFill(FilledOrder fill)
	{
		try
		{
			Action2 action = OrderActionFactory.createAction(fill,
				new OrderEvent(fill.getContract(), "OPM -> Rep checkbox column",
				"user action", "Orders & Positions Monitor"));
			OrderEntryAPI.getInstance().getSession().execute(action, null);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - report fill");
		}
	}
	
	private void unreportFill(FilledOrder fill)
	{
		try
		{
			Action2 action = OrderActionFactory.createAction2(fill,
				new OrderEvent(fill.getContract(), "OPM -> Rep checkbox column",
				"user action", "Orders & Positions Monitor"));
			OrderEntryAPI.getInstance().getSession().execute(action, null);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - report fills controller - unreport fill");
		}
	}
}
