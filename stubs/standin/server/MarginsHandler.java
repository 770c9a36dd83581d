// Stand-in for the trading server, which can't be had here: the initial and maintenance margins of contracts (Instrument).
package standin.server;

/**
 * Answers "margins" (one contract child per contract, by name) with a margin for each contract whose
 * product has one in the data file: name, initial, maintenance, currency. Contracts the data has no
 * margin for are left out.
 */
final class MarginsHandler {
    private final StandInData data;

    MarginsHandler(StandInData data) {
        this.data = data;
    }

    void answer(Session session, Node command, Node response) {
        Node margins = data.block("margins");
        synchronized (data) {
            for (Node contract : command.children("contract")) {
                StandInData.Quote quote = data.quotes.get(contract.get("name", ""));
                if (quote == null || margins == null) {
                    continue;
                }
                for (Node margin : margins.children("margin")) {
                    if (margin.get("product", "").equals(quote.contract.get("id"))) {
                        response.add(new Node("margin")).set("name", quote.symbol)
                                .set("initial", margin.get("initial")).set("maintenance", margin.get("maintenance"))
                                .set("currency", margin.get("currency"));
                    }
                }
            }
        }
    }
}
