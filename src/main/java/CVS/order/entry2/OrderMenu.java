package CVS.order.entry2;

import CVS.i18n.Messages;
import CVS.order.entry.BaseContract;

/**
 * Submenu headers with the same label, key and menu id layout as OrderAction. ROLLOVER shares its
 * menu id and key with OrderAction.ROLLOVER_MENU, and CONTINGENCY shares its menu id with
 * SHOW_ALL_CONTINGENCIES.
 */
public enum OrderMenu {
	GROUP("group","Group Order #", BaseContract.GROUP_ORDER_MENU),
	CONTINGENCY("Contingency", "Contingency", BaseContract.CONTINGENCIES_MENU),
	ROLLOVER("Rollover", "id_rollover", BaseContract.ROLLOVER_MENU),
	CONTINGENCY_TEMPLATES("Contingency Templates", "Attach template-based contingency", BaseContract.CONTINGENCY_TEMPLATES_MENU)
	;

	private String label;
	private BaseContract menuId;
	private String bundleKey;
	
	private OrderMenu(String label, String bundleKey, BaseContract menuId){
		this.label = label;
		this.bundleKey = bundleKey;
		this.menuId = menuId;
	}

	@Override
	public String toString() {
		return label;
	}
	
	public String getLabel(){
		return label;
	}

	public BaseContract getMenuId() {
		return menuId;
	}

	public String getDescription(){
		return Messages.getMessage("OrderEntry", bundleKey);
	}

}
