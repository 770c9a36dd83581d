/*
 * Lists the order submenus with the same label, bundle key and menu id layout as OrderAction. The
 * import of CVS.orderentry.OrderAction shadows the same-package OrderAction, so menuId here is the
 * CVS.orderentry type.
 */
package CVS.order.entry2;

import CVS.i18n.Messages;
import CVS.orderentry.OrderAction;

public enum OrderMenu {
	GROUP("group","Group Order #", OrderAction.GROUP_ORDER_MENU),
	CONTINGENCY("Contingency", "Contingency", OrderAction.CONTINGENCIES_MENU),
	/**
	 * Shares menu id ROLLOVER_MENU and key "id_rollover" with OrderAction.ROLLOVER_MENU and
	 * ALL_ROLLOVER.
	 */
	ROLLOVER("Rollover", "id_rollover", OrderAction.ROLLOVER_MENU),
	CONTINGENCY_TEMPLATES("Contingency Templates", "Attach template-based contingency", OrderAction.CONTINGENCY_TEMPLATES_MENU)
	;

	private String label;
	private OrderAction menuId;
	private String bundleKey;
	
	private OrderMenu(String label, String bundleKey, OrderAction menuId){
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

	public OrderAction getMenuId() {
		return menuId;
	}

	public String getDescription(){
		return Messages.getMessage("OrderEntry", bundleKey);
	}

}
