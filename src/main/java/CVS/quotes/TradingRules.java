package CVS.quotes;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

import java.util.Hashtable;

/**
 * The trading rules the server sends for contracts inside "new" messages (a "rules" child),
 * kept by contract name until the contracts API is cleared.
 */
public class TradingRules extends LifecycleObject {
    private Hashtable rulesByContract = new Hashtable();

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        rulesByContract.clear();
        super.release();
    }

    void clear() {
        rulesByContract.clear();
    }

    /**
     * Takes a "new" message that carries the rules of its contract. Returns false for any other
     * message, so that the next handler gets it.
     */
    boolean handleNewUpdate(XmlNode message) {
        if (!"new".equalsIgnoreCase(message.getCode())) {
            return false;
        }
        String contract = message.getAttribute("contract");
        XmlNode rules = message.getChild("rules");
        if (contract == null || rules == null) {
            return false;
        }
        rulesByContract.put(contract, rules);
        return true;
    }

    /** The rules last sent for the named contract, or null. */
    public XmlNode getRules(String contract) {
        return (XmlNode) rulesByContract.get(contract);
    }
}
