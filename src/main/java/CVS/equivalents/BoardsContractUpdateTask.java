/*
 * Applies a contract map to every board of an EqvBoardsListPanel. It then assigns the entries
 * stored under three fixed keys to the first three boards through setBoardContracts.
 */
package CVS.equivalents;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

class BoardsContractUpdateTask extends RunnableTask
{
	final OrderedMap contracts;
	final EqvBoardsListPanel panel;
	
	BoardsContractUpdateTask(EqvBoardsListPanel p, OrderedMap c)
	{
		this.contracts = c;
		Objects.requireNonNull(p);
		this.panel = p;
	}

	@Override
	protected void execute() 
	{
		for(int i = 0; i < panel.boards.size(); i++) {
			EQVBoard b = (EQVBoard)panel.boards.get(i);
			b.setSettings(contracts);
		}

		// Add order sets the board index: the first entry goes to board 0, the second to board 1
		// and the third to board 2.
		ObjectList n = new ObjectList();
		n.add((ContractEntry) contracts.get("Euro FX"));
		n.add((ContractEntry) contracts.get("Japanese Yen"));
		n.add((ContractEntry) contracts.get("British Pound"));

		panel.setBoardContracts(n);	
	}
}
