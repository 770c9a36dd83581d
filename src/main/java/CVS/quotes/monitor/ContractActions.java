/*
 * Supplies the quote monitor's contract context menu and runs the chosen item. Two lists of menu
 * items, one for editing and one for clipboard and font actions, are built once and exposed as
 * iterators. onAlarmRequested maps each item name back to a QuoteMonitorPanel call on the clicked
 * cell and hands any other name to the base handler.
 */
package CVS.quotes.monitor;

import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.contextmenu.ContractActionHandler;
import CVS.contextmenu.MenuItemData;
import CVS.contextmenu.MenuTarget;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;

import java.util.Iterator;

class ContractActions extends ContractActionHandler
{
	private ObjectList editActions;
	private ObjectList clipboardActions;

	private QuoteMonitorPanel model;

	public ContractActions(QuoteMonitorPanel model)
	{
		super(model);
		this.model = model;

		// The names given here are the keys onAlarmRequested tests, so a renamed item must be
		// renamed there too.
		editActions = new ObjectList(3);
		editActions.add(new MenuItemData("edit", Messages.getMessage("General", "Edit"), IconLoader.loadIcon("Edit icon small")));
		editActions.add(new MenuItemData("delete", Messages.getMessage("QuotesMonitor", "Delete Contract"), IconLoader.loadIcon("Delete")));
		editActions.add(new MenuItemData("lookup", Messages.getMessage("Properties", "Contract Lookup"), IconLoader.loadIcon("Contract Lookup")));

		clipboardActions = new ObjectList(3);
		clipboardActions.add(new MenuItemData("copy", Messages.getMessage("General", "Copy to clipboard"), IconLoader.loadIcon("Copy to clipboard")));
		clipboardActions.add(new MenuItemData("paste", Messages.getMessage("General", "Paste from clipboard"), IconLoader.loadIcon("Paste")));
		clipboardActions.add(new MenuItemData("font", Messages.getMessage("QuotesMonitor", "id_override_font"), IconLoader.loadIcon("Override Font small")));
	}

	@Override
	public void release()
	{
		// The guard makes a second release return at once instead of releasing the lists again.
		if (isReleased2())
		{
			return;
		}
		editActions.release();
		clipboardActions.release();
		model = null;
		super.release();
	}

	public Iterator iterateEditActions()
	{
		return editActions.iterator();
	}

	public Iterator iterateClipboardActions()
	{
		return clipboardActions.iterator();
	}

	/**
	 * For the six names listed in the constructor the target must be a CellPosition, or the cast
	 * throws. Edit, delete, lookup and copy use only the row; paste and font also use the column.
	 */
	@Override
	public void onAlarmRequested(String actionName, QuoteModel context, MenuTarget target)
	{
		CellPosition position = null;

		if (actionName == "edit")
		{
			position = (CellPosition)target;
			model.editContractAt(position.getRow());
		}
		else if (actionName == "delete")
		{
			position = (CellPosition)target;
			model.clearRow(position.getRow());
		}
		else if (actionName == "lookup")
		{
			position = (CellPosition)target;
			model.lookupContractAt(position.getRow());
		}
		else if (actionName == "copy")
		{
			position = (CellPosition)target;
			model.copyContract(position.getRow());
		}
		else if (actionName == "paste")
		{
			position = (CellPosition)target;
			model.pasteCell(position.getRow(), position.getColumn());
		}
		else if (actionName == "font")
		{
			position = (CellPosition)target;
			model.openAppearance(position.getRow(), position.getColumn());
		}
		else
		{
			// Any other name goes to ContractActionHandler.
			super.onAlarmRequested(actionName, context, target);
		}
	}
}
