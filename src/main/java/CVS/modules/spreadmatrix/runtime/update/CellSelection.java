package CVS.modules.spreadmatrix.runtime.update;

import CVS.app.spreadmatrix.view.actions.ContractActions;
import CVS.app.spreadmatrix.view.actions.PopupMenuHost;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.mimevo.SpreadMatrixManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup menus of one spread matrix window's cell selection, filled from its manager.
 */
public class CellSelection implements PopupMenuHost {

	private final SpreadMatrixManager owner;

	private ContractActions actions;

	public CellSelection(SpreadMatrixManager owner) {
		this.owner = owner;
	}

	@Override
	public void showTradeMenu(Component invoker, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		owner.populateMenu(menu);
		if (menu.getComponentCount() > 0) {
			menu.show(invoker, x, y);
		}
	}

	@Override
	public void showContextMenu(Component invoker, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem copy = new JMenuItem(Messages.getMessage("General", "Copy to clipboard"));
		copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				owner.copySelection();
			}
		});
		menu.add(copy);
		int fixedItems = menu.getComponentCount();
		menu.addSeparator();
		owner.populateMenu(menu);
		if (menu.getComponentCount() == fixedItems + 1) {
			// nothing was contributed: drop the trailing separator
			menu.remove(fixedItems);
		}
		menu.show(invoker, x, y);
	}

	@Override
	public void setActions(ContractActions actions) {
		this.actions = actions;
	}

	@Override
	public void showActionMenu(Component invoker, int x, int y, Contract contract) {
		ContractActions current = actions;
		if (current == null || current.getContract() != contract) {
			current = ContractActions.forContract(contract);
		}
		JPopupMenu menu = new JPopupMenu();
		current.populate(menu, invoker);
		int fixedItems = menu.getComponentCount();
		menu.addSeparator();
		owner.populateMenu(menu);
		if (menu.getComponentCount() == fixedItems + 1) {
			// nothing was contributed: drop the trailing separator
			menu.remove(fixedItems);
		}
		if (menu.getComponentCount() > 0) {
			menu.show(invoker, x, y);
		}
	}
}
