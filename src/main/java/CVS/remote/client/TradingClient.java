/*
 * Sends XML requests to a remote trading server over one Connection kept for the client's
 * lifetime. enableInjector opens the connection and logs in on first use, then sends an injector
 * toggle for a contract. sendQuote reuses that connection and does nothing until an earlier call
 * has connected it, so quotes sent before the first enableInjector are dropped.
 */
package CVS.remote.client;

import CVS.connection2.Connection;
import CVS.contract.Contract;
import CVS.util.Crypt;
import CVS.xml.XmlNode;

/**
 * XML remote TradingClient component.
 *
 */
public class TradingClient {

    private Connection connection;

    private String host;
    private int port;
    private String user;
    private String password;

    /**
     * Delegates to the full constructor with local-host defaults on port 8765.
     */
    public TradingClient() {
        this("localhost", 8765, "root", "<password>");
    }

    public TradingClient(String host, int port,
                         String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;

        // Only creates the connection object; no network activity happens until enableInjector.
        connection = new Connection();
    }

    public void enableInjector(Contract contract, boolean enable) {
        if (!connection.isConnected()) {
            connection.connect(host, port);

            // login
            XmlNode req = new XmlNode("login");
            req.setAttribute("user", user);
            req.setAttribute("version", "1.0");

            XmlNode node = new XmlNode("password");
            node.setCdata(Crypt.md5Hex(password));
            req.addChild(node);

            connection.sendRequest(req, 0L);
        }

        XmlNode req = new XmlNode("injector");
        // String.valueOf turns a null contract into the text "null" rather than throwing.
        req.setAttribute("contract", String.valueOf(contract));
        req.setAttribute("enable", String.valueOf(enable));

        connection.sendRequest(req, 0L);
    }

    public void sendQuote(Contract contract, String time, double last) {
        if (!connection.isConnected()) {
            return;
        }

        XmlNode req = new XmlNode("quote");
        req.setAttribute("contract", String.valueOf(contract));
        req.setAttribute(time, String.valueOf(last));

        connection.sendRequest(req, 0L);
    }

}
