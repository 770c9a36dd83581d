/*
 * Maps each OrderType to the short label shown on its button and to a localized tooltip from the
 * "OrderEntry" message group. The selector passed to the constructor is not used.
 */
package CVS.r.i.order;

import CVS.i18n.Messages;

class OrderTypeNames{
	
	public OrderTypeNames(TypeSelector selector) {
		super();
	}
	public String getDisplayName(OrderType type) {
        String title = null;
        // Each of the five constants has a case here, so the default branch keeps title null only
        // for values outside them. A null type throws NullPointerException at the switch.
        switch (type) {
            case ORDER:
                title = "Order";
                break;
            case OCO:
                title = "OCO";
                break;
            case OPO:
                title = "OPO";
                break;
            case OUO_ABSOLUTE:
                title = "OUOA";
                break;
            case OUO_PROPORTIONAL:
                title = "OUOP";
                break;
            default:
                break;
        }
        return title;
    }

    public String getTooltip(OrderType type) {
        String tooltip = null;
        // ORDER has no case, so its tooltip is null and its button shows none.
        switch (type) {
            case OCO:
                tooltip = Messages.getMessage("OrderEntry", "id_oco");
                break;
            case OPO:
                tooltip =Messages.getMessage("OrderEntry", "id_opo");
                break;
            case OUO_ABSOLUTE:
                tooltip = Messages.getMessage("OrderEntry", "id_ouo_absolute");
                break;
            case OUO_PROPORTIONAL:
                tooltip = Messages.getMessage("OrderEntry", "id_ouo_proportional");
                break;
        }
        return tooltip;
    }
}
