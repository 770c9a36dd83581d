/*
 * Converts account descriptions between XML nodes and MessageView objects. parseAccount reads an
 * id and a set of attributes and returns either a plain Security or, when a scope can be
 * determined, a ScopeKey. toElement writes the same attribute names back, so its output can be
 * parsed again.
 */
package CVS.order.text;

import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.r.order.Security;
import CVS.order.AccountScope;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.util.DoubleStrings;
import CVS.xml.XmlNode;

public class AccountConverter {
    /**
     * The constructor is package-private, so instances can only be created from inside
     * CVS.order.text.
     */
    AccountConverter() {}

    public MessageView parseAccount(XmlNode orderInfo) {
        if (orderInfo == null) {
            return null;
        }
        String id = DoubleStrings.unescapePseudoAscii(orderInfo.getAttribute("id"));
        if (id == null) {
            XmlNode idNode = orderInfo.getChild("accountIdentifier");
            if (idNode != null) {
                id = DoubleStrings.unescapePseudoAscii(idNode.getAttribute("id"));
                // From here on, every remaining attribute (type, provider, firm, mode, user) is
                // read from the accountIdentifier child rather than from the outer node.
                orderInfo = idNode;
            }
        }
        if (id == null) {
            return null;
        }
        AccountScope accountType = OeDefaults.plainRenderer.parseReject(orderInfo.getAttribute("type"));
        // An id prefix overrides the type attribute. For example, "OC:desk" becomes OFFICE
        // whatever type says. The "RG: " and "FM: " prefixes match only with the trailing space.
        if (id.startsWith("GR:")) {
            accountType = AccountScope.CUSTOM;
        } else if (id.startsWith("RG: ")) {
            accountType = AccountScope.RISK;
        } else if (id.startsWith("FM: ")) {
            accountType = AccountScope.FIRM;
        } else if (id.startsWith("OC:")) {
            accountType = AccountScope.OFFICE;
        } else if (id.startsWith("SC:")) {
            accountType = AccountScope.SALES;
        } else if (id.startsWith("Entire Book")) {
            accountType = AccountScope.ENTIRE;
        }
        // With no scope from either the type attribute or a prefix, the result is a Security built
        // from provider, firm (falling back to firmId) and id.
        if (accountType == null) {
            FeedSource provider = OeDefaults.plainRenderer.parseOrderCancel(orderInfo.getAttribute("provider"));
            String title = orderInfo.getAttribute("firm");
            if (title == null) {
                title = orderInfo.getAttribute("firmId");
            }
            return new Security(provider, title, id);
        }
        FeedSource provider2 = OeDefaults.plainRenderer.parseOrderCancel(orderInfo.getAttribute("provider"));
        String title2 = orderInfo.getAttribute("firm");
        TradingMode mode = OeDefaults.plainRenderer.parseHeartbeat(orderInfo.getAttribute("mode"));
        String name = orderInfo.getAttribute("user");
        if (title2 == null) {
            title2 = orderInfo.getAttribute("firmId");
        }
        return new ScopeKey(mode, accountType, provider2, name, title2, id);
    }

    /**
     * The title is written under both firm and firmId, so parseAccount finds it through either
     * lookup. The id is escaped to match the unescaping done on read. type, mode and user are
     * written only for ScopeKey accounts.
     */
    public XmlNode toElement(String id, MessageView account) {
        XmlNode child = new XmlNode(id);
        child.setAttribute("id", DoubleStrings.escapePseudoAscii(account.getDescription()));
        child.setAttribute("firm", account.getTitle());
        child.setAttribute("provider", OeDefaults.plainRenderer.formatOrderCancel(account.getAccount()));
        child.setAttribute("firmId", account.getTitle());
        if (account instanceof ScopeKey) {
            ScopeKey userAccount = (ScopeKey) account;
            child.setAttribute("type", OeDefaults.plainRenderer.formatReject(userAccount.getScope()));
            child.setAttribute("mode", OeDefaults.plainRenderer.formatHeartbeat(userAccount.getOrder()));
            child.setAttribute("user", userAccount.getSummary());
        }
        return child;
    }
}
