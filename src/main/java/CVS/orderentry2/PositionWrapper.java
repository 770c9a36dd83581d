package CVS.orderentry2;

import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.EventType;
import CVS.r.order.AccountSettings;
import CVS.r.order.OrderMessage;

/**
 * An order entry message, as the message lists hold it.
 */
public class PositionWrapper extends OrderMessage {

    /**
     * The contract name of the order or fill the message is about; empty when it has none.
     */
    public String getSymbol() {
        Object payload = getPayload();
        Contract contract = null;
        if (payload instanceof CVSOrder)
            contract = ((CVSOrder) payload).getContract();
        else if (payload instanceof OrderEntry)
            contract = ((OrderEntry) payload).getPrice();
        return (contract != null) ? contract.getName() : "";
    }

    /**
     * The connection the message came from.
     */
    public AccountSettings getLoginInfo() {
        return getSource();
    }

    public void setEventType(EventType type) {
        setState(type);
    }

    public void setTitle(String title) {
        setLabel(title);
    }
}
