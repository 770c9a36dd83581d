package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.SecurityQuote;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Asks the server for the initial and maintenance margins of contracts and caches the answers
 * until the contracts API is cleared.
 */
class MarginProvider extends LifecycleObject {
    /** Contract to its SecurityQuote: price is the initial margin, cap the maintenance margin. */
    private Hashtable margins = new Hashtable();

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        margins.clear();
        super.release();
    }

    /** Starts a session with an empty cache. */
    void init() {
        margins.clear();
        start2();
    }

    void clear() {
        margins.clear();
    }

    /**
     * Returns the margins of the given contracts, keyed by contract. Contracts not cached yet are
     * requested in one "margins" message; those the server has no margin for are left out.
     */
    HashMap getMargins(ObjectListView contracts) {
        HashMap result = new HashMap(contracts.size());
        XmlNode request = new XmlNode("margins");
        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract) contracts.get(i);
            SecurityQuote cached = (SecurityQuote) margins.get(contract);
            if (cached != null) {
                result.put(contract, cached);
            } else {
                XmlNode contractNode = new XmlNode("contract");
                contractNode.setAttribute("name", contract.getDisplayName());
                request.addChild(contractNode);
            }
        }
        if (request.getChildCount() == 0) {
            return result;
        }
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            XmlNode response = locator.sendMessage(locator.parseQuote(request));
            if (!locator.isQuoteValid(response)) {
                return result;
            }
            ContractFactory factory = ContractFactory.getInstance();
            Vector children = response.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode child = (XmlNode) children.elementAt(i);
                String name = child.getAttribute("name");
                Contract contract = name == null ? null : factory.findContract(name);
                if (contract == null) {
                    continue;
                }
                // Margins given as a percentage of the contract value come with percent="true".
                boolean percent = "true".equalsIgnoreCase(child.getAttribute("percent"));
                CurrencyCode currency = CurrencyCode.findByCode(child.getAttribute("currency"));
                SecurityQuote quote = new SecurityQuote(contract,
                        toMoney(currency, child.getAttribute("initial")),
                        toMoney(currency, child.getAttribute("maintenance")), percent);
                margins.put(contract, quote);
                result.put(contract, quote);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "request margins");
        }
        return result;
    }

    private static Money toMoney(CurrencyCode currency, String amount) {
        if (amount == null) {
            return null;
        }
        return new Money(currency, Double.parseDouble(amount));
    }
}
