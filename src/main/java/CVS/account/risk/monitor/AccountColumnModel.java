/*
 * Builds and maintains the column set of the account risk table: a fixed list of built-in account
 * and margin columns, plus-minus deviation columns taken from columnDefs, and user formula columns
 * kept in columnSettings. setLayout rebuilds the formula columns and trims or extends the
 * deviation columns from a TableSettings, and saveLayout writes the formula columns back into it.
 * columnModel tracks which ColumnDefinition entries are currently shown, and addDeviationColumns
 * keeps it in step with the table columns. The is*Column and getColumnType methods classify a
 * column by built-in name first and by the custom column's ColumnType second. After initialize
 * runs, columnSettings is null and every custom-column lookup reports nothing.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.expression.Expression2;
import CVS.i18n.Messages;
import CVS.volatility.TickOffset;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableColumn;

/**
 * Custom column model that handles additional user-defined columns and deviation filtering.
 */
class AccountColumnModel extends ManagedColumnModel {
    /**
     * Names of the margin and eligibility columns, held in a HashSet so a membership check does
     * not scan a list.
     */
    static final Collection marginColumnNames = new HashSet(Arrays.asList(new String[]{
            "InitialMargin",
            "InitialMarginInclOrders",
            "InitialMarginNominal",
            "MaintenanceMargin",
            "MaintenanceMarginNominal",
            "MaintenanceMarginInclOrders",
            "StartOfDayMaintenanceMargin",
            "StartOfDayInitialMargin",
            "Eligibility Level",
            "Eligibility Level Nominal",
            "Eligibility Level Incl Orders",
            "PurchasingPower"
    }));


    /**
     * Eighteen deviation columns, nine with MINUS offsets and nine with PLUS offsets, each pairing
     * a column id with a TickOffset. findDeviationDef searches this array by id, and every
     * comparison of an offset here uses the absolute value of getValue, so a minus entry and a
     * plus entry of equal size are shown or hidden together.
     */
    public final ColumnDefinition[] columnDefs = new ColumnDefinition[]{
            new ColumnDefinition(this, "id_deviation_9d", "-9 Deviation", TickOffset.MINUS_9),
            new ColumnDefinition(this, "id_deviation_8d", "-8 Deviation", TickOffset.MINUS_8),
            new ColumnDefinition(this, "id_deviation_7d", "-7 Deviation", TickOffset.MINUS_7),
            new ColumnDefinition(this, "id_deviation_6d", "-6 Deviation", TickOffset.MINUS_6),
            new ColumnDefinition(this, "id_deviation_5d", "-5 Deviation", TickOffset.MINUS_5),
            new ColumnDefinition(this, "id_deviation_4d", "-4 Deviation", TickOffset.MINUS_4),
            new ColumnDefinition(this, "id_deviation_3d", "-3 Deviation", TickOffset.MINUS_3),
            new ColumnDefinition(this, "id_deviation_2d", "-2 Deviation", TickOffset.MINUS_2),
            new ColumnDefinition(this, "id_deviation_1d", "-1 Deviation", TickOffset.MINUS_1),
            new ColumnDefinition(this, "id_deviation_1u", "+1 Deviation", TickOffset.PLUS_1),
            new ColumnDefinition(this, "id_deviation_2u", "+2 Deviation", TickOffset.PLUS_2),
            new ColumnDefinition(this, "id_deviation_3u", "+3 Deviation", TickOffset.PLUS_3),
            new ColumnDefinition(this, "id_deviation_4u", "+4 Deviation", TickOffset.PLUS_4),
            new ColumnDefinition(this, "id_deviation_5u", "+5 Deviation", TickOffset.PLUS_5),
            new ColumnDefinition(this, "id_deviation_6u", "+6 Deviation", TickOffset.PLUS_6),
            new ColumnDefinition(this, "id_deviation_7u", "+7 Deviation", TickOffset.PLUS_7),
            new ColumnDefinition(this, "id_deviation_8u", "+8 Deviation", TickOffset.PLUS_8),
            new ColumnDefinition(this, "id_deviation_9u", "+9 Deviation", TickOffset.PLUS_9)
    };


    /**
     * Deviation definitions currently added to the table, in the order they were added;
     * getVisibleColumns exposes a view of it, and addDeviationColumns adds and removes entries
     * together with the matching table columns.
     */
    private ObjectList columnModel;

    /**
     * Custom formula columns keyed by column id; starts empty and becomes null once initialize
     * runs, after which hasColumn, getColumnSetting and the type checks treat every id as
     * non-custom and addCustomColumn stops recording.
     */
    private NullSafeHashtable columnSettings;

    /**
     * One-entry cache for getDisplayName: the id asked for last and the title built for it.
     */
    private String lastColumnName = null;
    private String cachedTitle = null;

    /**
     * Set by updateAccountHeader; true when the Account header shows the account label, false when
     * it shows the account number label, and also set to false by initialize.
     */
    private boolean accountNumberMode = true;


    /**
     * Adds every built-in column with a localized header from the TableHeaders bundle, then the
     * deviation columns up to the default limit, then WorstLoss last, and finally gives every
     * column a preferred width of 150.
     */
    public AccountColumnModel() {
        columnSettings = new NullSafeHashtable(1);
        columnModel = new ObjectList();

        addNamedColumn("Account", Messages.getMessage("TableHeaders", "id_account"));
        addNamedColumn("Account Name", Messages.getMessage("TableHeaders", "id_account_name"));
        addNamedColumn("FirmCode", Messages.getMessage("TableHeaders", "id_fm"));
        addNamedColumn("OfficeCode", Messages.getMessage("TableHeaders", "id_oc"));
        addNamedColumn("SalesCode", Messages.getMessage("TableHeaders", "id_sc"));

        addNamedColumn("InitialMargin", Messages.getMessage("TableHeaders", "id_init_marg"));
        addNamedColumn("InitialMarginInclOrders", Messages.getMessage("TableHeaders", "id_init_marg_incl_orders"));
        addNamedColumn("MaintenanceMargin", Messages.getMessage("TableHeaders", "id_maint_marg"));
        addNamedColumn("MaintenanceMarginInclOrders", Messages.getMessage("TableHeaders", "id_maint_marg_incl_orders"));
        addNamedColumn("LongOptionValue", Messages.getMessage("TableHeaders", "id_long_opt_val"));
        addNamedColumn("ShortOptionValue", Messages.getMessage("TableHeaders", "id_short_opt_val"));
        addNamedColumn("NetOptionValue", Messages.getMessage("TableHeaders", "id_net_opt_val"));
        addNamedColumn("LongOptionPremium", Messages.getMessage("TableHeaders", "id_long_opt_premium"));
        addNamedColumn("ShortOptionPremium", Messages.getMessage("TableHeaders", "id_short_opt_premium"));
        addNamedColumn("NetOptionPremium", Messages.getMessage("TableHeaders", "id_net_opt_premium"));
        addNamedColumn("StartOfDayAccountBalance", Messages.getMessage("TableHeaders", "id_sod_acc_balance"));
        addNamedColumn("StartOfDayTotalOpenTradeEquity", Messages.getMessage("TableHeaders", "od_sod_total_open_trade_eqt"));
        addNamedColumn("IntradayCommissionsApplied", Messages.getMessage("TableHeaders", "id_intraday_comm_app"));
        addNamedColumn("IntradayFeesApplied", Messages.getMessage("TableHeaders", "id_intraday_fees_app"));
        addNamedColumn("IntradayCashInOut", Messages.getMessage("TableHeaders", "id_intraday_cash_io"));
        addNamedColumn("GrossFuturesProfitLoss", Messages.getMessage("TableHeaders", "id_gross_futures_pl"));
        addNamedColumn("CurrentAccountBalance", Messages.getMessage("TableHeaders", "id_curr_acc_balance"));
        addNamedColumn("OpenTradeEquity", Messages.getMessage("TableHeaders", "id_open_trade_eqt"));
        addNamedColumn("TotalAccountEquity", Messages.getMessage("TableHeaders", "id_total_acc_eqt"));
        addNamedColumn("MTMEndingAccountBalance", Messages.getMessage("TableHeaders", "id_mtm__end_acc_balance"));
        addNamedColumn("MTMTotalAccountEquity", Messages.getMessage("TableHeaders", "id_mtm_total_acc_eqt"));
        addNamedColumn("MTMTotalOpenTradeEquity", Messages.getMessage("TableHeaders", "id_mtm_total_open_trade_eqt"));
        addNamedColumn("SecuritiesOnDeposit", Messages.getMessage("TableHeaders", "id_sec_on_deposit"));
        addNamedColumn("NetLiquidationValue", Messages.getMessage("TableHeaders", "id_net_liq_val"));
        addNamedColumn("PurchasingPower", Messages.getMessage("TableHeaders", "id_est_purch_power"));
        addNamedColumn("StartOfDayNetLiquidation", Messages.getMessage("TableHeaders", "id_sod_net_liq_val"));
        addNamedColumn("NoOfFills", Messages.getMessage("TableHeaders", "id_no_of_fills"));
        addNamedColumn("MarginCredit", Messages.getMessage("TableHeaders", "id_marg_credit"));

        addNamedColumn("Eligibility Level", Messages.getMessage("TableHeaders", "id_eligibility_level"));
        addNamedColumn("Eligibility Level Incl Orders", Messages.getMessage("TableHeaders", "id_eligibility_level_incl_orders"));
        addNamedColumn("Eligibility Level Nominal", Messages.getMessage("TableHeaders", "id_eligibility_level_nominal"));
        addNamedColumn("InitialMarginNominal", Messages.getMessage("TableHeaders", "id_init_marg_nominal"));
        addNamedColumn("MaintenanceMarginNominal", Messages.getMessage("TableHeaders", "id_maint_marg_nominal"));
        addNamedColumn("MarginCallValue", Messages.getMessage("TableHeaders", "id_marg_call"));
        addNamedColumn("MarginCallAging", Messages.getMessage("TableHeaders", "id_marg_call_age"));

        addNamedColumn("EquitiesMarketValue", Messages.getMessage("TableHeaders", "id_eqt_mkt_val"));
        addNamedColumn("EquitiesPurchase", Messages.getMessage("TableHeaders", "id_eqt_purchase"));
        addNamedColumn("EquitiesSale", Messages.getMessage("TableHeaders", "id_eqt_sale"));
        addNamedColumn("EquitiesPurchaseSale", Messages.getMessage("TableHeaders", "id_eqt_purchase_sale"));
        addNamedColumn("StartOfDayInitialMargin", Messages.getMessage("TableHeaders", "id_sod_init_marg"));
        addNamedColumn("StartOfDayMaintenanceMargin", Messages.getMessage("TableHeaders", "id_sod_maint_marg"));

        addNamedColumn("PotentialOptionPremiumPurchase", Messages.getMessage("TableHeaders", "id_popp"));
        addNamedColumn("PotentialEquityPurchase", Messages.getMessage("TableHeaders", "id_peqp"));
        addNamedColumn("EquitiesPurchasingPower", Messages.getMessage("TableHeaders", "id_eqt_purch_power"));
        addNamedColumn("PendingCash", Messages.getMessage("TableHeaders", "id_pending_cash"));

        // Default deviation limit: a definition whose getValue is -3 has absolute value 3, which
        // is at most 4, so it is added; one with absolute value 5 is not. Only the added
        // definitions go into columnModel, which keeps it matching the deviation columns present
        // in the table.
        int max = 4;
        for (int i = 0; i < columnDefs.length; i++) {
            ColumnDefinition colDef = columnDefs[i];
            if (Math.abs(colDef.getDeviation().getValue()) <= max) {
                addNamedColumn(colDef.getColumnId(), colDef.getTitle());
                columnModel.add(colDef);
            }
        }
        addNamedColumn("WorstLoss", Messages.getMessage("TableHeaders", "id_worst_case_loss"));


        // Default column widths
        for (int i = 0; i < getColumnCount(); i++) {
            // Covers the built-in and deviation columns added above; formula columns added later
            // get their width in addCustomColumn.
            getColumn(i).setPreferredWidth(150);
        }
    }

    /**
     * Runs at most once; later calls return at once. Releases each custom column and drops the
     * settings table, releases columnModel and clears accountNumberMode, all before the superclass
     * initialization.
     */
    @Override
    public void initialize() {
        if (isInitialized()) {
            return;
        }

        NullSafeHashtable sCols = columnSettings;
        if (sCols != null) {
            // The field is nulled before the columns are released, so any lookup made while they
            // are released already sees no custom columns; the local reference is used to finish
            // the work.
            columnSettings = null;
            for (Iterator iterator = sCols.values().iterator(); iterator.hasNext();) {
                CustomColumn customCol = (CustomColumn) iterator.next();
                customCol.release();
            }
            sCols.clear();
        }

        columnModel.release();

        accountNumberMode = false;

        super.initialize();
    }

    /**
     * Adds a table column for the formula and records it under id in columnSettings. findColumn
     * must find the column just added, so addNamedColumn has to accept the id. After initialize
     * the column is still added to the table but not recorded, so it is not treated as custom.
     */
    public void addCustomColumn(String id, String title, ColumnType type, Expression2 formula) {
        addNamedColumn(id, title);
        // Determine default column width
        TableColumn tblCol = findColumn(id);
        // Both preferred and current width are set to 150, the same value the constructor gives
        // built-in columns.
        tblCol.setPreferredWidth(150);
        tblCol.setWidth(150);

        CustomColumn customCol = new CustomColumn(id, title, type, formula);
        if (columnSettings != null) {
            columnSettings.put(id, customCol);
        }
    }


    /**
     * True only while columnSettings exists and holds id; false for built-in and deviation ids.
     */
    public boolean hasColumn(String id) {
        return columnSettings == null ? false : columnSettings.containsKey(id);
    }


    public CustomColumn getColumnSetting(String id) {
        return columnSettings == null ? null : (CustomColumn) columnSettings.get(id);
    }

    /**
     *
     * @param table table containing account data
     */
    public void setLayout(TableSettings table) {
        // Rebuilds the layout in three steps: header label, formula columns, deviation columns.
        // Existing custom columns are removed from the table and the map is cleared first, so ids
        // read back from the sort settings are added fresh instead of beside an old copy.
        updateAccountHeader(table);

        FormulaColumns sortSettings = table.getSortSettings();
        DeviationSettings formatSettings = table.getFormatSettings();

        if (columnSettings != null && columnSettings.size() > 0) {
            for (Enumeration enumer = columnSettings.keys(); enumer.hasMoreElements();) {
                String key = (String) enumer.nextElement();
                removeNamedColumn(key);
            }
            columnSettings.clear();
        }

        // Each stored entry becomes a custom column in index order, so the formula columns follow
        // the order kept in the settings.
        for (int i = 0; i < sortSettings.size(); i++) {
            String id = sortSettings.getId(i);
            String title = sortSettings.getName(i);
            ColumnType type = sortSettings.getType(i);
            Expression2 formula = sortSettings.getFormula(i);

            addCustomColumn(id, title, type, formula);
        }

        // The deviation count from the format settings becomes the new absolute limit;
        // addDeviationColumns trims or extends the shown deviation columns to it.
        int deviationCount = formatSettings.getDeviationCount();
        addDeviationColumns(deviationCount);
    }

    /**
     *
     * @param table table containing account data
     */
    public void saveLayout(TableSettings table) {
        // Replaces the stored formula columns with the current custom ones, in the order
        // columnSettings.values() yields them; with columnSettings null the stored list ends up
        // empty.
        FormulaColumns sortSettings = table.getSortSettings();
        sortSettings.clear();

        if (columnSettings != null) {
            for (Iterator iterator = columnSettings.values().iterator(); iterator.hasNext();) {
                CustomColumn customCol = (CustomColumn) iterator.next();
                sortSettings.addColumn(customCol);
            }
        }
    }


    /**
     * Scans the stored columns for one whose identifier text equals name and returns that
     * identifier string; with no match, or with null, it returns name itself.
     */
    public String findColumnIdentifier(String name) {
        if (name != null) {
            ObjectList sCols = getStore();
            for (int i = 0; i < sCols.size(); i++) {
                TableColumn col = (TableColumn) sCols.get(i);
                String colId = col.getIdentifier().toString();
                if (colId.equals(name)) {
                    return colId;
                }
            }
        }
        return name;
    }


    /**
     * True for the listed built-in money columns; any other name is looked up in columnSettings
     * and counts only if it is a custom column of type MONETARY. The eligibility levels,
     * NoOfFills, MarginCallAging, the account columns and WorstLoss are not in the list.
     */
    public boolean isMonetaryColumn(String name) {
        if (name == "InitialMargin" ||
                name == "InitialMarginInclOrders" ||
                name == "MaintenanceMargin" ||
                name == "MaintenanceMarginInclOrders" ||
                name == "LongOptionValue" ||
                name == "ShortOptionValue" ||
                name == "NetOptionValue" ||
                name == "LongOptionPremium" ||
                name == "ShortOptionPremium" ||
                name == "NetOptionPremium" ||
                name == "StartOfDayAccountBalance" ||
                name == "StartOfDayTotalOpenTradeEquity" ||
                name == "IntradayCommissionsApplied" ||
                name == "IntradayFeesApplied" ||
                name == "IntradayCashInOut" ||
                name == "GrossFuturesProfitLoss" ||
                name == "CurrentAccountBalance" ||
                name == "OpenTradeEquity" ||
                name == "TotalAccountEquity" ||
                name == "MTMEndingAccountBalance" ||
                name == "MTMTotalAccountEquity" ||
                name == "MTMTotalOpenTradeEquity" ||
                name == "SecuritiesOnDeposit" ||
                name == "NetLiquidationValue" ||
                name == "PurchasingPower" ||
                name == "MarginCredit" ||
                name == "StartOfDayNetLiquidation" ||
                name == "InitialMarginNominal" ||
                name == "MaintenanceMarginNominal" ||
                name == "MarginCallValue" ||
                name == "EquitiesMarketValue" ||
                name == "EquitiesPurchase" ||
                name == "EquitiesSale" ||
                name == "EquitiesPurchaseSale" ||
                name == "StartOfDayInitialMargin" ||
                name == "StartOfDayMaintenanceMargin" ||
                name == "PotentialOptionPremiumPurchase" ||
                name == "PotentialEquityPurchase" ||
                name == "EquitiesPurchasingPower" ||
                name == "PendingCash") {
            return true;
        } else {
            CustomColumn customCol = columnSettings == null ? null : (CustomColumn) columnSettings.get(name);
            if (customCol != null && customCol.getType() == ColumnType.MONETARY) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only the three eligibility level columns are built-in percentages; otherwise only a custom
     * column of type PERCENTAGE qualifies.
     */
    public boolean isPercentageColumn(String name) {
        if (name == "Eligibility Level" ||
                name == "Eligibility Level Incl Orders" ||
                name == "Eligibility Level Nominal") {
            return true;
        } else {

            CustomColumn customCol = columnSettings == null ? null : (CustomColumn) columnSettings.get(name);
            if (customCol != null && customCol.getType() == ColumnType.PERCENTAGE) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * NoOfFills and MarginCallAging are the built-in plain numbers; otherwise only a custom column
     * of type NUMERICAL qualifies.
     */
    public boolean isNumericalColumn(String name) {
        if (name == "NoOfFills" ||
                name == "MarginCallAging") {
            return true;
        } else {

            CustomColumn customCol = columnSettings == null ? null : (CustomColumn) columnSettings.get(name);
            if (customCol != null && customCol.getType() == ColumnType.NUMERICAL) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Returns the cached title when id is the one asked for last, so repeated calls for one column
     * skip the regex work in buildFormulaText; any other id replaces the single cache entry.
     */
    @Override
    public String getDisplayName(String id) {
        if (id == lastColumnName) {
            return cachedTitle;
        } else {
            lastColumnName = id;
            cachedTitle = buildFormulaText(id);
            return cachedTitle;
        }
    }


    /**
     * For a custom column with a formula, returns the localized Formula label, a space, and the
     * formula text with each variable name swapped for its quoted column header. Every other id,
     * including built-in and deviation ids and custom columns without a formula, gets the
     * superclass display name.
     */
    private String buildFormulaText(String id) {
        if (hasColumn(id)) {
            CustomColumn col = getColumnSetting(id);

            Expression2 formula = col.getFormula();
            if (formula != null) {
                String text = formula.toString();

                // Builds an alternation of the formula's names, each passed through Pattern.quote
                // so characters such as a dot or plus sign in a name match literally.
                StringBuilder names = new StringBuilder();
                for (Enumeration enumb = formula.getNames(); enumb.hasMoreElements();) {
                    String name = (String) enumb.nextElement();
                    if (names.length() > 0) {
                        names.append('|');
                    }
                    names.append(Pattern.quote(name));
                }
                if (names.length() > 0) {
                    // The lookbehind and lookahead reject matches inside longer words: with names
                    // A and AB, the text AB + A*2 becomes "<header of AB>" + "<header of A>"*2,
                    // and the A inside AB is left alone.
                    Matcher m = Pattern.compile("(?<!\\w)(?:" + names + ")(?!\\w)").matcher(text);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        // quoteReplacement makes any dollar sign or backslash in a header literal
                        // instead of a group reference.
                        m.appendReplacement(sb, Matcher.quoteReplacement('"' + getHeaderByIdentifier(m.group()) + '"'));
                    }
                    // Copies the text after the last match; without it the end of the formula
                    // would be dropped.
                    m.appendTail(sb);
                    text = sb.toString();
                }
                return Messages.getMessage("General", "Formula") + " " + text;
            }

        } else if (isDeviationColumn(id)) {
        }
        return super.getDisplayName(id);
    }


    /**
     * True when the id matches one of the entries in columnDefs, whether or not that column is
     * currently shown.
     */
    public boolean isDeviationColumn(String columnId) {
        return findDeviationDef(columnId) != null;
    }


    /**
     * Null for any id that is not a deviation column id.
     */
    public TickOffset getDeviationType(String columnId) {
        ColumnDefinition columnDef = findDeviationDef(columnId);

        return columnDef == null ? null : columnDef.getDeviation();
    }


    /**
     * Linear scan of columnDefs by exact id, returning the first match; a null columnId matches
     * nothing and yields null.
     */
    private ColumnDefinition findDeviationDef(String columnId) {
        for (int i = 0; i < columnDefs.length; i++) {
            ColumnDefinition columnDef = columnDefs[i];
            if (columnDef.getColumnId().equals(columnId)) {
                return columnDef;
            }
        }
        return null;
    }


    /**
     * First scans the table for deviation columns, noting the largest absolute value shown
     * (currMax) and collecting those above max; these are removed from the table and from
     * columnModel. Then each definition with currMax < |value| <= max is added. Example: with
     * values up to 4 shown and max 6, nothing is removed and the 5 and 6 entries on both sides are
     * added; with max 2, the 3 and 4 entries are removed and nothing is added. A max of 0 removes
     * all of them.
     */
    private void addDeviationColumns(int max) {
        int currMax = 0;
        ObjectList remove = new ObjectList();
        ObjectList sCols = getStore();
        for (int i = 0; i < sCols.size(); i++) {
            TableColumn col = (TableColumn) sCols.get(i);
            String id = col.getIdentifier().toString();

            if (isDeviationColumn(id)) {
                int colMaxPtg = Math.abs(getDeviationType(id).getValue());
                // currMax is taken before any removal, so it reflects what was shown on entry,
                // which is why nothing is added when the limit shrinks.
                currMax = Math.max(currMax, colMaxPtg);
                if (colMaxPtg > max) {
                    remove.add(col);
                }
            }
        }

        // Columns are removed only after the scan, so the store is not changed while it is being
        // walked by index.
        if (remove.size() > 0) {
            for (int i = 0; i < remove.size(); i++) {
                TableColumn col = (TableColumn) remove.get(i);
                String name = col.getIdentifier().toString();

                removeNamedColumn(name);
                columnModel.remove(findDeviationDef(name));
            }
        }

        for (int i = 0; i < columnDefs.length; i++) {
            ColumnDefinition columnDef = columnDefs[i];

            int colMaxPtg = Math.abs(columnDef.getDeviation().getValue());
            if (colMaxPtg > currMax && colMaxPtg <= max) {
                String id = columnDef.getColumnId();
                addNamedColumn(id, columnDef.getTitle());
                columnModel.add(columnDef);
            }
        }
    }

    public ObjectListView getVisibleColumns() {
        // View over columnModel, the deviation definitions currently shown, in the order they were
        // added.
        return columnModel.getView();
    }

    /**
     * Sets the header of the account column.
     * - When the settings show the account --> account
     * - Otherwise --> account number
     */
    public void updateAccountHeader(TableSettings table) {
        // The Account column is created in the constructor, so this lookup relies on it still
        // being present.
        TableColumn column = findColumn("Account");

        // The header label and accountNumberMode are set together, so isAccountNumberMode is true
        // exactly when the account label is shown.
        if (table.isShowAccount()) {
            column.setHeaderValue(Messages.getMessage("TableHeaders", "id_account"));
            accountNumberMode = true;
        } else {
            column.setHeaderValue(Messages.getMessage("TableHeaders", "id_account_no"));
            accountNumberMode = false;
        }
    }

    /**
     *
     * @return true if the model is in account mode
     */
    public boolean isAccountNumberMode() {
        return accountNumberMode;
    }

    /**
     *
     * @param name column name
     * @return column data type
     */
    ValueType getColumnType(String name) {
        // Checks run in this order, so a custom column is classed by its own type: plain numbers
        // and percentages map to NUMBER, money and deviation columns to PRICE, and everything
        // else, including Account and WorstLoss, to STRING.
        if (isNumericalColumn(name)) {
            return ValueType.NUMBER;
        } else if (isPercentageColumn(name)) {
            return ValueType.NUMBER;
        } else if (isMonetaryColumn(name)) {
            return ValueType.PRICE;
        } else if (isDeviationColumn(name)) {
            return ValueType.PRICE;
        }
        return ValueType.STRING;
    }
}
