package CVS.quotes.monitor;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;
import java.util.Vector;

/**
 * Lets the user choose among the contracts that the text typed into a row matched. The first
 * chosen contract goes into the row, the others into new rows below it.
 */
class ContractSelectionTask extends RunnableTask
{
	final QuoteTable table;
	private final ObjectListView contracts;
	private final int row;

	ContractSelectionTask(QuoteTable table, ObjectListView contracts, int row)
	{
		this.table = Objects.requireNonNull(table);
		this.contracts = contracts;
		this.row = row;
	}

	@Override
	protected void execute()
	{
		Vector names = new Vector(contracts.size());
		for (int i = 0; i < contracts.size(); i++)
			names.addElement(contracts.get(i).toString());

		AddOptionsDialog dialog = new AddOptionsDialog(names);
		dialog.setTitle(Messages.getMessage("QuotesMonitor", "Select Contracts"));
		dialog.showPopupOnTop(table, true);
		Vector chosen = dialog.getValues();
		if (dialog.isConfirmed() && table.model != null)
		{
			int at = row;
			for (int i = 0; i < chosen.size(); i++)
			{
				Contract contract = find(String.valueOf(chosen.elementAt(i)));
				if (contract == null)
					continue;
				if (at == row)
					table.model.setContractAt(contract, row);
				else
					table.model.insertContract(at - 1, contract);
				at++;
			}
			table.selectRowSafely(row);
		}
		dialog.closeWindow();
	}

	private Contract find(String name)
	{
		for (int i = 0; i < contracts.size(); i++)
		{
			Object c = contracts.get(i);
			if (c instanceof Contract && c.toString().equals(name))
				return (Contract) c;
		}
		return null;
	}
}
