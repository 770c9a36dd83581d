/*
 * Keeps an optional override account in memory and stores it in the server setting
 * Trade_Ticket_override_account.xml. saveOverrideAccount writes an override_account element, with
 * an account child when an account is set. resetOverrideAccountOnServer writes the element empty,
 * and loadOverrideAccount reads the setting and parses the account child back. Failures in these
 * server calls are reported, not thrown.
 */
package CVS.trade.ticket;

import CVS.quotes.ServerAPI;
import CVS.r.order.MessageView;
import CVS.order.text.OeDefaults;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class OverrideAccountManager {

    private MessageView overrideAccount;

    public OverrideAccountManager() {
        super();
    }

    public void clearOverrideAccount() {
        overrideAccount = null;
    }

    public void saveOverrideAccount() {
        try {
            XmlNode root = new XmlNode("override_account");

            // With no account set, the empty root is sent, which stores the same content as
            // resetOverrideAccountOnServer.
            if (overrideAccount != null) {
                XmlNode accountNode = OeDefaults.styles.toElement("account", overrideAccount);
                root.addChild(accountNode);
            }

            ServerAPI serverApi = ServerAPI.getInstance();

            XmlNode request = root;
            serverApi.sendCachedRequest("Trade_Ticket_override_account.xml", request);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - save the override account");
        }
    }

    public void resetOverrideAccountOnServer() {
        try {
            XmlNode root = new XmlNode("override_account");

            ServerAPI serverApi = ServerAPI.getInstance();

            XmlNode request = root;
            serverApi.sendCachedRequest("Trade_Ticket_override_account.xml", request);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - reset override account on server");
        }
    }
    
    public void loadOverrideAccount() {
        try {
            ServerAPI serverApi = ServerAPI.getInstance();

            String settingsId = "Trade_Ticket_override_account.xml";
            boolean signRequest = false;
            XmlNode request = serverApi.readSetting(settingsId, signRequest);

            if (request != null) {
                XmlNode accountNode = request.getChild("account");

                // If the stored setting or its account child is missing, the in-memory account is
                // kept as it was, not cleared.
                if (accountNode != null) {
                    overrideAccount = OeDefaults.styles.parseAccount(accountNode);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - load the override account");
        }
    }

    public void setOverrideAccount(MessageView account) {
        overrideAccount = account;
    }

    public MessageView getOverrideAccount() {
        return overrideAccount;
    }

}
