/*
 * Publishes block-trade data for one contract as the value of a topic created for a "bt(...)"
 * expression. The constructor resolves the contract from the first parameter. Only when that
 * succeeds does it register with the trade handler. calculate scans the handler's snapshot for the
 * matching trade with the greatest sort time and reports the requested field. The listener
 * callbacks then push later additions, replacements, deletions and releases. A contract with no
 * pricing matches any trade on the same instrument, while a priced contract matches only equal
 * contracts, and every value, errors included, reaches the topic through reportError.
 */
package CVS.k.b.a.functions.blocktrade;

import CVS.GeneralSettings;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractNames;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.quotes.BlockTrade;
import CVS.quotes.BlockTradeListener;
import CVS.quotes.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BlockTradeFunction extends AbstractFunction implements BlockTradeListener {
    /**
     * Field code taken from the second parameter; it stays null when only the contract is given,
     * and formatValue then yields an empty string for a found trade.
     */
    private String field;
    private Contract contract;


    public BlockTradeFunction(String topicName, String[] parameters, QelServer server) {
        super(topicName, parameters, server);

        // The listener is registered only for a resolved contract, so the callbacks below can
        // dereference contract without a null check.
        contract = ContractFactory.getInstance().findContract(parameters[0]);
        if (contract != null)
            ServiceLocator.getInstance().getTradeHandler().addListener(this);
    }

    @Override
    public String getName() {
        return "bt";
    }

    @Override
    public void onInit(ObjectListView list) {
    }

    @Override
    public void onAdded(BlockTrade bt) {
        Contract contract2 = bt.getContract();

        // An unpriced contract acts as an instrument-wide match: any added trade on the same
        // instrument updates the value, whereas a priced contract needs an equal trade contract.
        if (contract.getPricing() == null) {
            if (contract2.getInstrument().equals(contract.getInstrument()))
                reportError(formatValue(bt, field));
        } else if (contract2.equals(contract)) {
            reportError(formatValue(bt, field));
        }
    }

    @Override
    public void onDeleted(BlockTrade bt) {
        // Deletion and release notices apply only to priced contracts; instrument-level topics
        // keep their last reported value.
        if (contract.getPricing() != null && bt.getContract().equals(contract))
            reportError("BT Deleted");
    }

    @Override
    public void onReplaced(BlockTrade oldBt, BlockTrade newBt) {
        if (contract.getPricing() != null && contract.equals(oldBt.getContract())) {
            // Follows the replacement so that later callbacks and formatting compare against the
            // new trade's contract.
            contract = newBt.getContract();

            reportError(formatValue(newBt, field));
        }
    }

    @Override
    public void onReleased(ObjectListView lst) {
        BlockTrade bt;

        // Every matching released trade reports the same text, so several matches simply overwrite
        // the value with it.
        for (int i = 0; i < lst.size(); i++) {
            bt = (BlockTrade) lst.get(i);
            if (contract.getPricing() != null && contract.equals(bt.getContract()))
                reportError("BT Released");
        }
    }

    /**
     * Finds the most recent block trade for the contract and sets the requested field as the topic value.
     *
     * @param parameters String[] containing the contract name and, optionally, the field to report.
     */
    @Override
    public void calculate(String... parameters) {
        if (parameters == null) {
            reportError("Invalid arguments");
            return;
        }

        // Only exactly two parameters set the field; with three or more the extras are ignored and
        // field keeps whatever an earlier calculate stored.
        if (parameters.length == 2) {
            field = parameters[1].trim();

            if (!isValidField(field)) {
                reportError("Invalid field '" + field + "'");
                return;
            }
        }

        if (contract != null) {
            ObjectListView lst = ServiceLocator.getInstance().getTradeHandler().getSnapshot();
            BlockTrade tempBt = null;
            long maxTime = 0;

            // Walks the snapshot backwards, keeping the trade with the strictly greatest sort
            // time, so among equal times the highest index wins (times 5 at index 2 and 5 at index
            // 0 keep index 2). Because maxTime starts at 0, trades with sort time 0 or less are
            // never chosen, leaving tempBt null and producing "Contract not found in Block
            // Trades".
            for (int i = lst.size() - 1; i > -1; i--) {
                Contract contract2 = ((BlockTrade) lst.get(i)).getContract();

                if (contract.getPricing() == null) {
                    if (contract.getInstrument().equals(contract2.getInstrument())) {
                        if (((BlockTrade) lst.get(i)).getSortTime() > maxTime) {
                            tempBt = (BlockTrade) lst.get(i);
                            maxTime = ((BlockTrade) lst.get(i)).getSortTime();
                        }
                    }
                } else {
                    if (contract.equals(contract2)) {
                        if (((BlockTrade) lst.get(i)).getSortTime() > maxTime) {
                            tempBt = (BlockTrade) lst.get(i);
                            maxTime = ((BlockTrade) lst.get(i)).getSortTime();
                        }
                    }
                }
            }

            // Perpetual contracts report "Contract unavailable" even when the scan found a trade.
            if (contract.isPerpetual()) {
                reportError("Contract unavailable");
            } else {
                reportError(formatValue(tempBt, field));
            }
        } else {
            reportError("Invalid contract");
        }
    }

    /**
     * Accepts the seven codes that formatValue handles, ignoring case.
     */
    private static boolean isValidField(String field) {
        if ("ls".equalsIgnoreCase(field) || "lssz".equalsIgnoreCase(field)
                || "cn".equalsIgnoreCase(field) || "tm".equalsIgnoreCase(field)
                || "lsts".equalsIgnoreCase(field) || "date".equalsIgnoreCase(field)
                || "cd".equalsIgnoreCase(field)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The not-found text is returned before fieldName is checked, so a missing trade reports it
     * even with no field. The codes are distinct, so at most one branch below sets value and
     * anything else leaves it empty.
     */
    private String formatValue(BlockTrade bt, String fieldName) {
        String value = "";

        if (bt == null)
            return "Contract not found in Block Trades";

        if (fieldName == null)
            return value;

        if (fieldName.equalsIgnoreCase("ls"))
            value = String.valueOf(bt.getPrice());

        if (fieldName.equalsIgnoreCase("lssz"))
            value = String.valueOf(bt.getSize());

        // For a priced contract, "cn" yields an invalid-field text instead of a name.
        if (fieldName.equalsIgnoreCase("cn")) {
            if (contract.getPricing() == null)
                value = bt.getContract().getName();
            else
                value = "Invalid field 'cn'";
        }

        if (fieldName.equalsIgnoreCase("cd"))
            value = ContractNames.fullName(contract);

        // "tm" produces the trade contract's pricing code followed by its short year, but only
        // when the trade is on the subscribed instrument; otherwise value stays empty.
        if (fieldName.equalsIgnoreCase("tm") && contract.getInstrument().equals(bt.getContract().getInstrument())) {
            value = bt.getContract().getPricing().getCode() + bt.getContract().getSettings().getShortYear();
        }

        if (fieldName.equalsIgnoreCase("lsts")) {
            long timestamp = getContractTime(bt);

            value = SimpleDateFormat.getTimeInstance().format(new Date(timestamp));
        }

        if (fieldName.equalsIgnoreCase("date")) {
            long timestamp = getContractTime(bt);

            value = SimpleDateFormat.getDateInstance().format(new Date(timestamp));
        }

        return value;
    }

    /**
     * Returns the trade timestamp, shifted by TimeOffsets unless the global timestamp mode is
     * EXCHANGE; a null trade gives 0.
     */
    private long getContractTime(BlockTrade bt) {
        if (bt != null) {
            long timestamp;

            timestamp = bt.getTimestamp();

            if (GeneralSettings.getInstance().getTimestampMode() != TimeBasis.EXCHANGE)
                timestamp = TimeOffsets.applyBasisOffset(
                        timestamp, GeneralSettings.getInstance().getTimestampMode(), bt.getContract());

            return timestamp;
        } else {
            return 0;
        }
    }
}
