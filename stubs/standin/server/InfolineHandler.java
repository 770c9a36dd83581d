// Stand-in for the info-line server, which can't be had here: its login and each user's portfolio, on a connection of its own.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The info-line service (CVS/infoline/server/InfolineServerApi) on its own connection: "login" with
 * cb_user (a user of the data file) and firm_id, and with account_nr and access_code for a real-time
 * account of the data's info-line block; then "portfolio" answers the user's portfolio and
 * "save_portfolio" keeps the quotes sent as the user's new one. A user starts with the data's
 * portfolio.
 */
final class InfolineHandler {
    private final StandInData data;
    /** Each user's portfolio: its quote elements. */
    private final Map<String, List<Node>> portfolios = new HashMap<>();

    InfolineHandler(StandInData data) {
        this.data = data;
        Node infoline = data.block("infoline");
        if (infoline != null) {
            for (Node portfolio : infoline.children("portfolio")) {
                portfolios.put(portfolio.get("user"), new ArrayList<>(portfolio.children("quote")));
            }
        }
    }

    /**
     * Fills the response with the user's quota (free, or charged for a real-time account), or
     * refuses with a message. Returns the user's name, or null when refused.
     */
    String login(Node login, Node response) {
        String user = login.get("cb_user", "");
        Node known = data.users.get(user);
        String refused = null;
        if (known == null || !known.get("firm", "").equalsIgnoreCase(login.get("firm_id", ""))) {
            refused = "unknown user or firm";
        }
        Node account = null;
        if (refused == null && login.get("account_nr") != null) {
            Node infoline = data.block("infoline");
            for (Node a : infoline == null ? List.<Node>of() : infoline.children("account")) {
                if (a.get("number", "").equals(login.get("account_nr")) && a.get("accessCode", "").equals(login.get("access_code"))
                        && a.get("user", "").equals(user)) {
                    account = a;
                }
            }
            if (account == null) {
                refused = "invalid account number or access code";
            }
        }
        if (refused != null) {
            response.set("status", "error");
            response.add(new Node("message")).set("text", refused);
            return null;
        }
        Node quota = response.add(new Node("login"));
        if (account == null) {
            quota.set("free_quota", data.block("infoline").get("freeQuota")).set("charged_quota", 0).set("charge", 0);
        } else {
            quota.set("free_quota", 0).set("charged_quota", account.get("chargedQuota")).set("charge", account.get("charge"));
        }
        return user;
    }

    void portfolio(Session session, Node command, Node response) {
        Node portfolio = response.add(new Node("portfolio"));
        synchronized (portfolios) {
            for (Node quote : portfolios.getOrDefault(session.user(), List.of())) {
                portfolio.add(quote.copy());
            }
        }
    }

    void savePortfolio(Session session, Node command, Node response) {
        synchronized (portfolios) {
            portfolios.put(session.user(), new ArrayList<>(command.children("quote")));
        }
    }
}
