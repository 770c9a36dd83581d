/*
 * Drives a "dom(contract, field, [secondary field,] position)" topic from depth-of-market data.
 * calculate validates the parameters, resolves the contract and subscribes through
 * DomSubscriptionManager. The manager calls back onBookRegistered and onTradeDataRegistered with
 * initial values, then onBookUpdate and onTradeDataUpdate as data changes. Without a secondary
 * field the topic shows the price or size at the given book level; with one it shows the volume or
 * trade count recorded at that level's price. lastValue suppresses rebroadcasts of unchanged text,
 * and updates go straight to QelServer.broadcast.
 */
package CVS.k.b.a.functions.dom;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.quotes.DomBook;

import java.util.Hashtable;

public class DomFunction extends AbstractFunction implements DomListener {
    /**
     * Set once by onBookRegistered; onBookUpdate ignores every other book.
     */
    private DomBook book;
    /**
     * Book level, limited to 0..9 by calculate.
     */
    private int position;
    private DomField priceField;
    private DomField secondaryField = null;
    private String contractName;
    private Contract contract;
    /**
     * Last text pushed, compared ignoring case to skip duplicate broadcasts; both update paths
     * share it.
     */
    private String lastValue = null;
    private GreekValueSource tradeData;
    private boolean hasSecondaryField = false;

    public DomFunction(String topicName, String[] parameters, QelServer server) {
        super(topicName, parameters, server);
    }

    @Override
    public void markClosed() {
        // A non-null contract means calculate subscribed, so unsubscribing removes this listener
        // and may release the contract's entry.
        super.markClosed();

        boolean wasDomSubscribed = false;

        if (contract != null) {
            DomSubscriptionManager.getInstance().unsubscribe(contract, this);
            wasDomSubscribed = true;
        }

        if (!wasDomSubscribed && tradeData != null && contract != null)
            DomSubscriptionManager.getInstance().unsubscribe(contract, this);
    }

    @Override
    public String getName() {
        return "quote";
    }

    @Override
    public void calculate(String... parameters) {
        // Three parameters mean contract, field, position; four mean contract, field, secondary
        // field, position. For example "C, bd, 2" reads the bid price at level 2, and "C, bd,
        // volume, 2" reads the volume at that bid price.
        if (parameters == null || parameters.length < 3 || parameters.length > 4) {
            reportError("Invalid arguments");
            return;
        }

        contractName = parameters[0].trim();

        String field = parameters[1].trim();

        if (!isValidField(field)) {
            reportError("Invalid field '" + field + "'");
            return;
        }

        // Any DomField code passes here, including volume or trades as primary; quoteValue then
        // has no case for them and reports empty text.
        priceField = DomField.fromString(field);

        int index = 2;

        if (parameters.length == 4) {
            String field2 = parameters[2].trim();

            if (!isValidField(field2)) {
                reportError("Invalid field '" + field2 + "'");
                return;
            }

            // Any code is accepted as secondary, but only Volume or Trades produce a number later,
            // and only when the primary field is Bid or Ask.
            secondaryField = DomField.fromString(field2);
            hasSecondaryField = true;
            index = 3;
        }

        String positionStr = parameters[index].trim();

        try {
            position = Integer.parseInt(positionStr);

            // An out-of-range or non-numeric position reports "N/A" and stops before subscribing.
            if (position < 0 || position > 9) {
                reportError("N/A");
                return;
            }
        } catch (NumberFormatException e) {
            reportError("N/A");
            return;
        }

        ContractFactory factory = ContractFactory.getInstance();

        contract = factory.findContract(contractName);

        try {
            // A failure while applying defaults is reported and then treated as an invalid
            // contract.
            contract = factory.resolveWithDefaults(contract);
        } catch (Exception e) {
            contract = null;
            ErrorReporter.report(e, getClass());
        }

        if (contract != null) {
            // subscribe may call back synchronously into onContractExpired, onBookRegistered or
            // onTradeDataRegistered, so every field must be set before this call.
            DomSubscriptionManager.getInstance().subscribe(contract, this, hasSecondaryField);
        } else {
            reportError("Invalid contract '" + contractName + "'");
            return;
        }
    }

    @Override
    public void onBookUpdate(DomBook book) {
        if (book != this.book)
            return;

        String topic = getTopicName();
        String oldValue = lastValue;
        String value = quoteValue(book, priceField, position);

        // Ends when the text is unchanged ignoring case, or when both are still null; a null value
        // after non-null text continues, because equalsIgnoreCase(null) is false.
        if ((oldValue == null && value == null) ||
                (oldValue != null && oldValue.equalsIgnoreCase(value))) {
            return;
        }

        double newQuote = Double.NaN;

        // With a secondary field, a book change only refreshes the trade figure, and only when the
        // new book text parses as a number; empty text from a zero or missing level skips the
        // refresh. lastValue is left holding trade text on this path.
        if (hasSecondaryField) {
            try {
                newQuote = Double.parseDouble(value);
            } catch (Throwable t) {
                //Skip
            }
            if (!Double.isNaN(newQuote) && tradeData != null)
                onTradeDataUpdate(tradeData);

            return;
        }

        lastValue = value;

        if (topic == null)
            System.err.println("NULL topic name for DoMBook: " + book);

        if (value == null)
            System.err.println("NULL value for DoMBook: " + book + " field=" + priceField + " posCount=" + position);

        if (topic != null && value != null) {
            Hashtable topicTable = new Hashtable(1);

            topicTable.put(topic, value);

            QelServer.getInstance().broadcast(topicTable);
        }
    }

    @Override
    public void onBookRegistered(DomBook updatedBook, Contract contract) {
        // Takes the first book registered for this contract; topics without a secondary field show
        // its initial value through reportError.
        if (book == null && contract.equals(this.contract)) {
            book = updatedBook;

            if (hasSecondaryField)
                return;

            reportError(quoteValue(book, priceField, position));
        }
    }

    @Override
    public void onBookAbsent(Contract contract) {
    }

    @Override
    public void onContractExpired(Contract contract) {
        if (contract.equals(this.contract))
            reportError("Expired");
    }

    /**
     * NaN and zero both become empty text, so an empty level and a zero reading look alike; a
     * price of 101.5 becomes "101.5".
     */
    private String quoteValue(DomBook book, DomField field, int position) {
        double value = Double.NaN;

        switch (field) {
            case Bid:
                value = book.getPrice(position, true);
                break;

            case Ask:
                value = book.getPrice(position, false);
                break;

            case BidSize:
                value = book.getVolume(position, true);
                break;

            case AskSize:
                value = book.getVolume(position, false);
                break;
        }

        if (Double.isNaN(value))
            return "";

        if (value == 0)
            return "";

        return value + "";
    }

    /**
     * Only a Bid or Ask primary field selects a book side; any other primary leaves -1, which
     * becomes empty text.
     */
    private String tradeValue(GreekValueSource data, DomField field) {
        long value = -1;

        if (priceField == DomField.Bid)
            value = volumeOrTrades(data, field, true);
        else if (priceField == DomField.Ask)
            value = volumeOrTrades(data, field, false);

        if (value < 0)
            return "";

        return value + "";
    }

    /**
     * Reads the price at the topic's level on the chosen side and asks data for the figure at that
     * price: Volume reads getBid and Trades reads getAsk. Returns -1 while no book is registered
     * or the price is NaN.
     */
    private long volumeOrTrades(GreekValueSource data, DomField field, boolean isBidSize) {
        long value = -1;

        if (book == null)
            return value;

        double actualField = book.getPrice(position, isBidSize);

        if (!Double.isNaN(actualField)) {
            switch (field) {
                case Volume:
                    value = data.getBid(actualField);
                    break;

                case Trades:
                    value = data.getAsk(actualField);
                    break;
            }
        }

        return value;
    }

    private static boolean isValidField(String field) {
        if (DomField.fromString(field) == null)
            return false;

        return true;
    }

    /**
     * The first source seen is adopted, and callbacks carrying any other source are ignored.
     */
    @Override
    public void onTradeDataUpdate(GreekValueSource data) {
        if (!hasSecondaryField)
            return;

        if (tradeData == null)
            tradeData = data;

        if (data != tradeData)
            return;

        String topic = getTopicName();
        String oldValue = lastValue;
        String value = null;

        if (secondaryField == DomField.Volume)
            value = tradeValue(data, DomField.Volume);
        else if (secondaryField == DomField.Trades)
            value = tradeValue(data, DomField.Trades);

        if ((oldValue == null && value == null) ||
                (oldValue != null && oldValue.equalsIgnoreCase(value))) {
            return;
        }

        lastValue = value;

        // value stays null when the secondary field is neither Volume nor Trades, so nothing is
        // broadcast.
        if (topic != null && value != null) {
            Hashtable topicTable = new Hashtable(1);

            topicTable.put(topic, value);
            QelServer.getInstance().broadcast(topicTable);
        }
    }

    @Override
    public void onTradeDataRegistered(GreekValueSource data, Contract contract) {
        // The initial trade figure is taken once, and only for this topic's contract.
        if (tradeData == null && contract.equals(this.contract)) {
            tradeData = data;
            reportError(tradeValue(data, secondaryField));
        }
    }
}
