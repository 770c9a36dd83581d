/*
 * Lists every column an option table can show, each with a message key for its localized header, a
 * short name and a ColumnGroup. All short names are distinct, case-sensitive fixed strings;
 * SyncAdapter, for example, reads quote values with "bd" and "ak", the bid and ask short names.
 * Lookups by short name and by localized header both scan values() in declaration order and return
 * null for null or unknown input.
 */
package CVS.ui.options;

import CVS.i18n.Messages;

public enum OptionColumn {

    DELTA_COLUMN("id_delta", "DL", ColumnGroup.GREEKS),
    GAMMA_COLUMN("id_gamma", "GM", ColumnGroup.GREEKS),
    RHO_COLUMN("id_rho", "RH", ColumnGroup.GREEKS),
    THETA_COLUMN("id_theta", "TH", ColumnGroup.GREEKS),
    VEGA_COLUMN("id_vega", "VG", ColumnGroup.GREEKS),
    LAST_COLUMN("id_last", "ls", ColumnGroup.QUOTE),
    LAST_SIZE_COLUMN("id_last_size", "lssz", ColumnGroup.QUOTE),
    ASK_COLUMN("id_ask", "ak", ColumnGroup.QUOTE),
    ASK_SIZE_COLUMN("id_ask_size", "aksz", ColumnGroup.QUOTE),
    BID_ASK_AVERAGE_COLUMN("id_bid_ask_average", "Bid_Ask_Average", ColumnGroup.COMPUTED),
    BID_COLUMN("id_bid", "bd", ColumnGroup.QUOTE),
    BID_SIZE_COLUMN("id_bid_size", "bdsz", ColumnGroup.QUOTE),
    HIGH_COLUMN("id_high", "hg", ColumnGroup.QUOTE),
    LOW_COLUMN("id_low", "lw", ColumnGroup.QUOTE),
    NET_CHANGE_COLUMN("id_net_change", "nc", ColumnGroup.QUOTE),
    NET_CHANGE_PERCENT_COLUMN("id_nc_percent", "pnc", ColumnGroup.QUOTE),
    VOLUME_COLUMN("id_volume", "vl", ColumnGroup.QUOTE),
    OPEN_COLUMN("id_open", "op", ColumnGroup.QUOTE),
    CLOSE_COLUMN("id_close", "cl", ColumnGroup.QUOTE),
    PREV_SETTLEMENT_COLUMN("id_prev_settlement", "ps", ColumnGroup.QUOTE),
    SETTLEMENT_COLUMN("id_settlement", "st", ColumnGroup.QUOTE),
    OPEN_INTEREST_COLUMN("id_open_interest", "oi", ColumnGroup.QUOTE),
    TIMESTAMP_COLUMN("id_timestamp", "lsts", ColumnGroup.QUOTE),
    ORDER_ENTRY_COLUMN("id_order_entry", "OE", ColumnGroup.COMPUTED),
    STRIKE_COLUMN("id_strike", "SK", ColumnGroup.COMPUTED),
    UNDERLYING_COLUMN("id_underlying", "UND", ColumnGroup.COMPUTED),
    FAIR_VALUE_COLUMN("id_fair_value", "FV", ColumnGroup.GREEKS),
    FAIR_VALUE_CUSTOM_COLUMN("id_usr_fair_value", "FVC", ColumnGroup.COMPUTED),
    VARIANCE_COLUMN("id_usr_variance", "VAR", ColumnGroup.COMPUTED),
    MONETARY_VALUE_COLUMN("id_monetary_value", "Monetary_Value", ColumnGroup.COMPUTED),
    VOLATILITY_COLUMN("id_implied_volatility", "Volatility", ColumnGroup.GREEKS),
    VOLATILITY_CUSTOM_COLUMN("id_usr_vloatility", "Custom_Volatility", ColumnGroup.COMPUTED),
    VOLATILITY_MINICHART_COLUMN("id_volatility_chart", "Chart Volatility", ColumnGroup.COMPUTED),
	EXPIRATION_DATE_COLUMN("id_exp_date", "EXP", ColumnGroup.COMPUTED),
	NR_OF_DAYS_TO_EXPIRATION_COLUMN("id_days_to_exp", "DTE", ColumnGroup.COMPUTED),
	NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN("id_days_to_exp_custom", "DTE Custom", ColumnGroup.COMPUTED),
	SELECT_PUT_COLUMN("id_uds_put", "SELECT_PUT", ColumnGroup.COMPUTED),
	SELECT_CALL_COLUMN("id_uds_call", "SELECT_CALL", ColumnGroup.COMPUTED),
	QUOTED_INSTRUMENT_COLUMN("id_quoted_instrument", "Quoted_Instrument", ColumnGroup.COMPUTED),
	CONTRACT_MONTH_COLUMN("id_contract_month", "Contract_Month", ColumnGroup.COMPUTED);

	/**
	 * Key into the "TableHeaders" message bundle.
	 */
	private String headerKey;
	/**
	 * Matched exactly by fromShortName.
	 */
	private String shortName;
	private ColumnGroup group;
	
	private OptionColumn(String headerKey, String shortName, ColumnGroup group) {
		this.headerKey = headerKey;
		this.shortName = shortName;
		this.group = group;
	}

	public ColumnGroup getGroup() {
		return group;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	/**
	 * Looked up on every call, so the result follows whatever messages are loaded at that time.
	 */
	public String getLocalizedName() {
		return Messages.getMessage("TableHeaders", headerKey);
	}

	/**
	 * Returns the localized header, so code that renders the enum with toString shows translated
	 * text.
	 */
	@Override
	public String toString() {
		return getLocalizedName();
	}
	
	/**
	 * Linear scan: "ak" yields ASK_COLUMN, while "AK" or "ask" yields null.
	 */
	public static OptionColumn fromShortName(String shortName) {
		if (shortName == null) {
			return null;
		}
		OptionColumn[] values = OptionColumn.values();
		for (OptionColumn column : values) {
			if (shortName.equals(column.shortName)) {
				return column;
			}
		}
		return null;
	}
	
	/**
	 * Compares against current translations, so a name saved under another language is not found;
	 * if two headers translate to the same text, the earlier constant wins.
	 */
	public static OptionColumn fromLocalizedName(String name) {
		if (name == null) {
			return null;
		}
		OptionColumn[] values = OptionColumn.values();
		for (OptionColumn column : values) {
			if (name.equals(column.getLocalizedName())) {
				return column;
			}
		}
		return null;
	}
}
