package CVS.quotes.monitor;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.chart.IndicatorRegistry;

import java.util.HashSet;
import java.util.Vector;

/**
 * Builds the default column sets for the quote tables and reconciles user column lists against
 * them. Every getter builds a new Vector of new CellData objects on each call, so callers may
 * change the result without affecting later calls.
 */
class QuoteColumns {

    /**
     * Default trade columns, in the order they are added. The result depends on provisioning and
     * feature state at call time, so two calls can return lists of different sizes.
     */
    static Vector getTradeColumns() {
        Vector tradeColumns = new Vector();

        tradeColumns.addElement(new CellData(QuoteField.CONTRACT, 70));
        tradeColumns.addElement(new CellData(QuoteField.LAST, 70));
        tradeColumns.addElement(new CellData(QuoteField.NET_CHANGE, 80));
        tradeColumns.addElement(new CellData(QuoteField.NET_CHANGE_PERCENT, 80));
        tradeColumns.addElement(new CellData(QuoteField.HIGH, 70));
        tradeColumns.addElement(new CellData(QuoteField.LOW, 70));
        tradeColumns.addElement(new CellData(QuoteField.BID, 70));
        tradeColumns.addElement(new CellData(QuoteField.ASK, 70));
        // PTMMM sits between ASK and TICK only when this check passes; otherwise TICK directly
        // follows ASK.
        if (FeatureGate.isExchangeFeatureOn()) {
            tradeColumns.addElement(new CellData(QuoteField.PTMMM, 70));
        }
        tradeColumns.addElement(new CellData(QuoteField.TICK, 70));
        tradeColumns.addElement(new CellData(QuoteField.MINI_CHART, 70));
        tradeColumns.addElement(new CellData(QuoteField.PRESSURE, 70));
        tradeColumns.addElement(new CellData(QuoteField.TIMESTAMP, 80));
        tradeColumns.addElement(new CellData(QuoteField.OPEN, 80));
        tradeColumns.addElement(new CellData(QuoteField.VOLUME, 70));
        tradeColumns.addElement(new CellData(QuoteField.OPEN_INTEREST, 85));
        Provisioning fg = Provisioning.getInstance();
        // Both must hold: the user feature flag is on and the product type is not 18.
        if (fg.hasFeature(3458764513820542976L) &&
            AppVersion.getProductType() != 18) {
            tradeColumns.addElement(new CellData(QuoteField.AUTO_BUY, 70));
            tradeColumns.addElement(new CellData(QuoteField.AUTO_SELL,
                                                  70));
        }
        // The four order columns are added together or not at all.
        if (FeatureGate.hasActiveAccount()) {
            tradeColumns.addElement(new CellData(QuoteField.ORDER_ENTRY, 70));
            tradeColumns.addElement(new CellData(QuoteField.BUY_ORDERS, 70));
            tradeColumns.addElement(new CellData(QuoteField.SELL_ORDERS, 70));
            tradeColumns.addElement(new CellData(QuoteField.NET_POSITION, 70));
        }
        return tradeColumns;
    }

    /**
     * Default columns for the second list. Together with getTradeColumns it forms the full set
     * returned by getAllTradeColumns.
     */
    static Vector getBestColumns() {
        Vector bestColumns = new Vector();

        bestColumns.addElement(new CellData(QuoteField.SETTLEMENT, 50));
        bestColumns.addElement(new CellData(QuoteField.PREV_SETTLEMENT,
                                             50));
        bestColumns.addElement(new CellData(QuoteField.CLOSE, 50));
        bestColumns.addElement(new CellData(QuoteField.LAST_SIZE, 70));

        bestColumns.addElement(new CellData(QuoteField.BID_SIZE, 70));
        bestColumns.addElement(new CellData(QuoteField.ASK_SIZE, 70));
        bestColumns.addElement(new CellData(QuoteField.BID_IMPLIED_SIZE,
                                             70));
        bestColumns.addElement(new CellData(QuoteField.ASK_IMPLIED_SIZE,
                                             70));
        bestColumns.addElement(new CellData(QuoteField.BID_OUTRIGHT_SIZE,
                                             70));
        bestColumns.addElement(new CellData(QuoteField.ASK_OUTRIGHT_SIZE,
                                             70));
        bestColumns.addElement(new CellData(QuoteField.DHL_MIN, 70));
        bestColumns.addElement(new CellData(QuoteField.DHL_MAX, 70));
        bestColumns.addElement(new CellData(QuoteField.BEST_TRADE, 70));
        bestColumns.addElement(new CellData(QuoteField.BEST_NET_CHANGE, 70));
        bestColumns.addElement(new CellData(QuoteField.EXPIRATION_DATE,
                                             70));
        bestColumns.addElement(new CellData(QuoteField.BID_TS, 80));
        bestColumns.addElement(new CellData(QuoteField.ASK_TS, 80));
        bestColumns.addElement(new CellData(QuoteField.NOTES, 120));
        bestColumns.addElement(new CellData(QuoteField.STRIKE, 70));
        bestColumns.addElement(new CellData(QuoteField.SPREAD, 70));
        bestColumns.addElement(new CellData(QuoteField.CONTRACT_MONTH, 80));
        bestColumns.addElement(new CellData(QuoteField.CONTRACT_DESCRIPTION,
                                             100));
        bestColumns.addElement(new CellData(QuoteField.QUOTED_INSTRUMENT,
                                             150));
        bestColumns.addElement(new CellData(QuoteField.SHORT_INSTRUMENT, 150));
        Provisioning fg = Provisioning.getInstance();
        // The same flag gates ALARM_HIGH and ALARM_LOW in getSpreadColumns.
        if (fg.hasFeature(6917529027641081860L)) {
            bestColumns.addElement(new CellData(QuoteField.ALARM_HIGH, 80));
            bestColumns.addElement(new CellData(QuoteField.ALARM_LOW, 80));
        }
        if (FeatureGate.isEclipseOrFeatureL()) {
            bestColumns.addElement(new CellData(QuoteField.
                                                 BLOCK_TRADES_VOLUME, 80));
        }

        // PRC is added only when an indicator named "PCT" is registered.
        if (IndicatorRegistry.getInstance().isRegistered("PCT")) {
            bestColumns.addElement(new CellData(QuoteField.PRC, 80));
        }

        bestColumns.addElement(new CellData(QuoteField.SECURITY_STATUS, 50));

        // These two columns appear only in devel or test builds.
        if (AppVersion.isDevelOrTest()) {
            bestColumns.addElement(new CellData(QuoteField.ESTIMATED_BID,
                                                 80));
            bestColumns.addElement(new CellData(QuoteField.ESTIMATED_ASK,
                                                 80));
        }
        bestColumns.addElement(new CellData(QuoteField.ROW_LABEL, 80));

        bestColumns.addElement(new CellData(QuoteField.
                                             THIS_MONTH_PRICE_GROWTH, 70));
        bestColumns.addElement(new CellData(QuoteField.
                                             ONE_MONTH_PRICE_GROWTH, 70));
        bestColumns.addElement(new CellData(QuoteField.
                                             THREE_MONTHS_PRICE_GROWTH, 70));
        bestColumns.addElement(new CellData(QuoteField.
                                             SIX_MONTHS_PRICE_GROWTH, 70));
        bestColumns.addElement(new CellData(QuoteField.
                                             THIS_YEAR_PRICE_GROWTH, 70));
        bestColumns.addElement(new CellData(QuoteField.
                                             ONE_YEAR_PRICE_GROWTH, 70));

        bestColumns.addElement(new CellData(QuoteField.
                                             INDICATIVE_OPEN_PRICE, 70));
        bestColumns.addElement(new CellData(QuoteField.
                                             INDICATIVE_OPEN_VOLUME, 70));
        bestColumns.addElement(new CellData(QuoteField.
                                             INDICATIVE_OPEN_TS, 70));

        return bestColumns;
    }

    /**
     * Option table defaults. They cover the trade columns without NET_CHANGE_PERCENT or PTMMM,
     * with wider columns.
     */
    static Vector getOptionColumns() {
        Vector optionColumns = new Vector();

        optionColumns.addElement(new CellData(QuoteField.CONTRACT, 226));
        optionColumns.addElement(new CellData(QuoteField.LAST, 218));
        optionColumns.addElement(new CellData(QuoteField.NET_CHANGE, 144));
        optionColumns.addElement(new CellData(QuoteField.HIGH, 193));
        optionColumns.addElement(new CellData(QuoteField.LOW, 145));
        optionColumns.addElement(new CellData(QuoteField.TICK, 201));
        optionColumns.addElement(new CellData(QuoteField.MINI_CHART, 201));
        optionColumns.addElement(new CellData(QuoteField.PRESSURE, 201));
        optionColumns.addElement(new CellData(QuoteField.TIMESTAMP, 278));
        optionColumns.addElement(new CellData(QuoteField.OPEN, 310));
        optionColumns.addElement(new CellData(QuoteField.BID, 199));
        optionColumns.addElement(new CellData(QuoteField.ASK, 162));
        optionColumns.addElement(new CellData(QuoteField.VOLUME, 193));
        optionColumns.addElement(new CellData(QuoteField.OPEN_INTEREST, 670));
        Provisioning fg = Provisioning.getInstance();
        // This pair depends on the feature flag alone, without the product-type check used in
        // getTradeColumns.
        if (fg.hasFeature(3458764513820542976L)) {
            optionColumns.addElement(new CellData(QuoteField.AUTO_BUY, 193));
            optionColumns.addElement(new CellData(QuoteField.AUTO_SELL,
                                                   193));
        }
        if (FeatureGate.hasActiveAccount()) {
            optionColumns.addElement(new CellData(QuoteField.ORDER_ENTRY,
                                                   70));
            optionColumns.addElement(new CellData(QuoteField.BUY_ORDERS,
                                                   70));
            optionColumns.addElement(new CellData(QuoteField.SELL_ORDERS,
                                                   70));
            optionColumns.addElement(new CellData(QuoteField.NET_POSITION,
                                                   70));
        }
        return optionColumns;
    }

    /**
     * Spread table defaults. They cover most of getBestColumns plus PTMMM and NET_CHANGE_PERCENT,
     * with several wider columns.
     */
    static Vector getSpreadColumns() {
        Vector spreadColumns = new Vector();

        spreadColumns.addElement(new CellData(QuoteField.SETTLEMENT, 393));
        spreadColumns.addElement(new CellData(QuoteField.PREV_SETTLEMENT,
                                               393));
        spreadColumns.addElement(new CellData(QuoteField.CLOSE, 393));
        spreadColumns.addElement(new CellData(QuoteField.LAST_SIZE, 70));

        spreadColumns.addElement(new CellData(QuoteField.BID_SIZE, 70));
        spreadColumns.addElement(new CellData(QuoteField.ASK_SIZE, 70));
        spreadColumns.addElement(new CellData(QuoteField.BID_IMPLIED_SIZE,
                                               70));
        spreadColumns.addElement(new CellData(QuoteField.ASK_IMPLIED_SIZE,
                                               70));
        spreadColumns.addElement(new CellData(QuoteField.
                                               BID_OUTRIGHT_SIZE, 70));
        spreadColumns.addElement(new CellData(QuoteField.
                                               ASK_OUTRIGHT_SIZE, 70));
        spreadColumns.addElement(new CellData(QuoteField.DHL_MIN, 70));
        spreadColumns.addElement(new CellData(QuoteField.DHL_MAX, 70));
        spreadColumns.addElement(new CellData(QuoteField.BEST_TRADE, 70));
        spreadColumns.addElement(new CellData(QuoteField.BEST_NET_CHANGE,
                                               70));
        spreadColumns.addElement(new CellData(QuoteField.EXPIRATION_DATE,
                                               70));
        spreadColumns.addElement(new CellData(QuoteField.BID_TS, 640));
        spreadColumns.addElement(new CellData(QuoteField.ASK_TS, 640));
        spreadColumns.addElement(new CellData(QuoteField.STRIKE, 70));
        spreadColumns.addElement(new CellData(QuoteField.SPREAD, 70));
        if (FeatureGate.isExchangeFeatureOn()) {
            spreadColumns.addElement(new CellData(QuoteField.PTMMM, 70));
        }
        spreadColumns.addElement(new CellData(QuoteField.CONTRACT_MONTH,
                                               80));
        spreadColumns.addElement(new CellData(QuoteField.
                                               CONTRACT_DESCRIPTION, 100));
        spreadColumns.addElement(new CellData(QuoteField.QUOTED_INSTRUMENT,
                                               150));
        spreadColumns.addElement(new CellData(QuoteField.SHORT_INSTRUMENT,
                                               150));

        Provisioning fg = Provisioning.getInstance();
        if (fg.hasFeature(6917529027641081860L)) {
            spreadColumns.addElement(new CellData(QuoteField.ALARM_HIGH,
                                                   640));
            spreadColumns.addElement(new CellData(QuoteField.ALARM_LOW,
                                                   640));
        }
        if (FeatureGate.isEclipseOrFeatureL()) {
            spreadColumns.addElement(new CellData(QuoteField.
                                                   BLOCK_TRADES_VOLUME, 80));
        }
        spreadColumns.addElement(new CellData(QuoteField.NET_CHANGE_PERCENT,
                                               192));
        spreadColumns.addElement(new CellData(QuoteField.SECURITY_STATUS, 50));
        spreadColumns.addElement(new CellData(QuoteField.NOTES, 120));
        spreadColumns.addElement(new CellData(QuoteField.ROW_LABEL, 80));

        spreadColumns.addElement(new CellData(QuoteField.
                                               THIS_MONTH_PRICE_GROWTH, 80));
        spreadColumns.addElement(new CellData(QuoteField.
                                               ONE_MONTH_PRICE_GROWTH, 80));
        spreadColumns.addElement(new CellData(QuoteField.
                                               THREE_MONTHS_PRICE_GROWTH, 80));
        spreadColumns.addElement(new CellData(QuoteField.
                                               SIX_MONTHS_PRICE_GROWTH, 80));
        spreadColumns.addElement(new CellData(QuoteField.
                                               THIS_YEAR_PRICE_GROWTH, 80));
        spreadColumns.addElement(new CellData(QuoteField.
                                               ONE_YEAR_PRICE_GROWTH, 80));
        spreadColumns.addElement(new CellData(QuoteField.
                                               INDICATIVE_OPEN_PRICE, 70));
        spreadColumns.addElement(new CellData(QuoteField.
                                               INDICATIVE_OPEN_VOLUME, 70));
        spreadColumns.addElement(new CellData(QuoteField.
                                               INDICATIVE_OPEN_TS, 70));

        return spreadColumns;
    }

    /**
     * Summary defaults. No provisioning or feature condition applies, so every call returns the
     * same 29 columns.
     */
    static Vector getSummaryColumns() {
        Vector summaryColumns = new Vector();

        summaryColumns.addElement(new CellData(QuoteField.CONTRACT, 70));
        summaryColumns.addElement(new CellData(QuoteField.LAST, 70));
        summaryColumns.addElement(new CellData(QuoteField.LAST_SIZE, 70));
        summaryColumns.addElement(new CellData(QuoteField.NET_CHANGE, 80));
        summaryColumns.addElement(new CellData(QuoteField.NET_CHANGE_PERCENT,
                                                80));
        summaryColumns.addElement(new CellData(QuoteField.HIGH, 70));
        summaryColumns.addElement(new CellData(QuoteField.LOW, 70));
        summaryColumns.addElement(new CellData(QuoteField.BID, 70));
        summaryColumns.addElement(new CellData(QuoteField.ASK, 70));
        summaryColumns.addElement(new CellData(QuoteField.ASK_SIZE, 70));
        summaryColumns.addElement(new CellData(QuoteField.BID_SIZE, 70));
        summaryColumns.addElement(new CellData(QuoteField.TIMESTAMP, 80));
        summaryColumns.addElement(new CellData(QuoteField.OPEN, 80));
        summaryColumns.addElement(new CellData(QuoteField.VOLUME, 70));
        summaryColumns.addElement(new CellData(QuoteField.OPEN_INTEREST, 85));
        summaryColumns.addElement(new CellData(QuoteField.DHL_MIN, 70));
        summaryColumns.addElement(new CellData(QuoteField.DHL_MAX, 70));
        summaryColumns.addElement(new CellData(QuoteField.BEST_TRADE, 70));
        summaryColumns.addElement(new CellData(QuoteField.BEST_NET_CHANGE,
                                                70));
        summaryColumns.addElement(new CellData(QuoteField.EXPIRATION_DATE,
                                                70));

        summaryColumns.addElement(new CellData(QuoteField.
                                                THIS_MONTH_PRICE_GROWTH, 70));
        summaryColumns.addElement(new CellData(QuoteField.
                                                ONE_MONTH_PRICE_GROWTH, 70));
        summaryColumns.addElement(new CellData(QuoteField.
                                                THREE_MONTHS_PRICE_GROWTH, 70));
        summaryColumns.addElement(new CellData(QuoteField.
                                                SIX_MONTHS_PRICE_GROWTH, 70));
        summaryColumns.addElement(new CellData(QuoteField.
                                                THIS_YEAR_PRICE_GROWTH, 70));
        summaryColumns.addElement(new CellData(QuoteField.
                                                ONE_YEAR_PRICE_GROWTH, 70));

        summaryColumns.addElement(new CellData(QuoteField.
                                                INDICATIVE_OPEN_PRICE, 70));
        summaryColumns.addElement(new CellData(QuoteField.
                                                INDICATIVE_OPEN_VOLUME, 70));
        summaryColumns.addElement(new CellData(QuoteField.
                                                INDICATIVE_OPEN_TS, 70));

        return summaryColumns;
    }

    /**
     * Second list of the summary set: six columns, with no conditions.
     */
    static Vector getShortColumns() {
        Vector shortColumns = new Vector();

        shortColumns.addElement(new CellData(QuoteField.SETTLEMENT, 50));
        shortColumns.addElement(new CellData(QuoteField.PREV_SETTLEMENT,
                                              50));
        shortColumns.addElement(new CellData(QuoteField.CLOSE, 50));
        shortColumns.addElement(new CellData(QuoteField.BID_TS, 80));
        shortColumns.addElement(new CellData(QuoteField.ASK_TS, 80));
        shortColumns.addElement(new CellData(QuoteField.ROW_LABEL, 80));

        return shortColumns;
    }

    /**
     * The trade list comes first, then the best list, and the result keeps that order.
     */
    static Vector getAllTradeColumns() {
        Vector columns = getTradeColumns();
        Vector bestColumns = getBestColumns();
        // Capacity is the exact combined size, so addAll never has to grow the Vector.
        Vector allColumns = new Vector(columns.size() + bestColumns.size());
        allColumns.addAll(columns);
        allColumns.addAll(bestColumns);
        return allColumns;
    }

    static Vector getAllSummaryColumns() {
        Vector columns = getSummaryColumns();
        Vector shortColumns = getShortColumns();
        // For example, 29 summary columns and 6 short columns give a capacity of 35.
        Vector allColumns = new Vector(columns.size() + shortColumns.size());
        allColumns.addAll(columns);
        allColumns.addAll(shortColumns);
        return allColumns;

    }

    /**
     * Reconciles the user lists with the summary set. Afterwards the two lists together hold every
     * column of that set and nothing else, as judged by equals.
     */
    static void mergeRequiredColumns(Vector tradeColumns, Vector bestColumns) {
        Vector allColumns = getAllSummaryColumns();
        mergeInto(tradeColumns, bestColumns, allColumns);
    }

    /**
     * Same reconciliation against the full trade set. That set depends on current feature state,
     * so columns whose condition is now off are dropped from the lists.
     */
    static void mergeAllColumns(Vector tradeColumns, Vector bestColumns) {
        Vector allColumns = getAllTradeColumns();
        mergeInto(tradeColumns, bestColumns, allColumns);
    }

    /**
     * Both lists are changed in place, and allColumns is only read. Membership goes through
     * Vector.contains, so CellData.equals decides which columns count as the same.
     */
    private static void mergeInto(Vector tradeColumns, Vector bestColumns,
                                  Vector allColumns) {
        for (int i = 0; i < allColumns.size(); i++) {
            CellData def = (CellData) allColumns.elementAt(i);
            // A column already in either list stays where it is, so the user's ordering survives.
            // Only missing columns are placed, and a LAST already in bestColumns stays there.
            if (!tradeColumns.contains(def) && !bestColumns.contains(def)) {
                // Instrument column goes first in every table
                if (def.getValue() == QuoteField.
                                          CONTRACT) {
                    // Only a missing CONTRACT goes to index 0. A CONTRACT already present keeps
                    // its position.
                    tradeColumns.insertElementAt(def, 0);
                } else if (def.getValue() == QuoteField.LAST ||
                           def.getValue() == QuoteField.
                                                 TIMESTAMP ||
                           def.getValue() == QuoteField.LOW ||
                           def.getValue() == QuoteField.HIGH ||
                           def.getValue() == QuoteField.TICK) {
                    // These price and time columns are appended to the end of the trade list.
                    tradeColumns.add(def);
                } else {
                    // Every other missing column is appended to the second list, in allColumns
                    // order.
                    bestColumns.addElement(def);
                }
            }
        }

        // This second pass drops any column absent from allColumns, such as one the current set no
        // longer offers.
        for (int i = 0; i < tradeColumns.size(); i++) {
            CellData column = (CellData) tradeColumns.elementAt(i);
            if (!allColumns.contains(column)) {
                // remove(Object) deletes the first equal element. Any earlier equal element would
                // already have been removed, so the one deleted is the one at i.
                tradeColumns.remove(column);
                // Step back so the element shifted into slot i is checked as well.
                i--;
            }
        }
        // Same pruning for the second list.
        for (int i = 0; i < bestColumns.size(); i++) {
            CellData column = (CellData) bestColumns.elementAt(i);
            if (!allColumns.contains(column)) {
                bestColumns.remove(column);
                i--;
            }
        }
    }

    /**
     * Returns a new Vector holding clone() of every element, in the same order. An empty input
     * gives an empty Vector.
     */
    static Vector cloneColumns(Vector columns) {
        Vector clone = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            // clone() returns Object, so the outer cast restores CellData.
            CellData def = (CellData) ((CellData) columns.elementAt(i)).clone();
            clone.addElement(def);
        }
        return clone;
    }

    /**
     * Keeps the first column for each value and removes later ones with an equal value, whatever
     * their width. Survivors keep their order.
     */
    static void removeDuplicateColumns(Vector columns) {
        for (int i = 0; i < columns.size(); i++) {
            QuoteField val = ((CellData) columns.get(i)).getValue();
            for (int j = i + 1; j < columns.size(); j++) {
                QuoteField val2 = ((CellData) columns.get(j)).getValue();
                if (val.equals(val2)) {
                    // Step back so the column shifted into slot j is compared too. For example,
                    // values A, B, A, A reduce to A, B.
                    columns.remove(j);
                    j--;
                }
            }
        }
    }

    /**
     * Removes from columns every entry whose value matches a value in toRemove, ignoring widths.
     * An empty toRemove leaves columns unchanged.
     */
    static void removeColumnsIn(Vector toRemove, Vector columns) {
        // The set makes each lookup constant time instead of rescanning toRemove for every column.
        HashSet set = new HashSet(toRemove.size());
        for (int i = 0; i < toRemove.size(); i++) {
            set.add(((CellData)toRemove.elementAt(i)).getValue());
        }
        // Walks backward so removing at j does not shift entries that are still to be visited.
        for (int j = columns.size() - 1; j >= 0; j--) {
            CellData column = (CellData) columns.elementAt(j);
            if (set.contains(column.getValue())) {
                columns.remove(j);
            }
        }
    }
}
