/*
 * Holds a lookup table from each OrderColumn constant to a case number from 1 to 26, filled once
 * when the class is loaded, so code can branch on a column with a switch over plain integers. The
 * table is indexed by each constant's ordinal, and the 26 listed constants get their numbers in
 * the order written below. Columns not listed keep the array's default of 0, which matches no case
 * number. So does any listed constant that no longer exists in OrderColumn at run time.
 */
package CVS.q.u.v.opm;

import CVS.order.columns.OrderColumn;

// Maps each order column to its switch case label.
class ColumnSwitchMap {
    /**
     * Sized by the number of OrderColumn constants present at run time, so every ordinal is a
     * valid index. For example, if ORDER_DATE has ordinal 0, slot 0 holds 1 once the class is
     * loaded.
     */
    static final int[] $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn = new int[OrderColumn.values().length];

    static {
        // Each assignment sits in its own try. A NoSuchFieldError for one missing constant then
        // skips only that slot, and the remaining columns still receive their numbers.
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.ORDER_DATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.FILL_DATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.TIME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.QUANTITY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.OUTRIGHT_QTY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.SPREAD_QTY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.TOTAL_QTY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.STRIKE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.PRICE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.FILLED_PRICE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.AVG_FILLED_PRICE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.LAST_TICK.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.SETTLEMENT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.ESTIMATED_PRICE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.FUTURES_PROFIT_LOSS.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.OPTIONS_PROFIT_LOSS.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.STOCKS_PROFIT_LOSS.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.TODAY_PROFIT_LOSS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.OPTION_VALUE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.STOCKS_VALUE.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.GOOD_TILL_DATE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.ACTIVE_AT.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.INITIAL_ORDER_PRICE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.STATUS.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.LIMIT.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            // CONTRACT takes the last number, 26. A column added to OrderColumn later reads 0 here
            // until an assignment is written for it.
            $SwitchMap$CVS$trading$orderentry$monitor$columns$OrderColumn[OrderColumn.CONTRACT.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
    }
}
