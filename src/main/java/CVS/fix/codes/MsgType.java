/*
 * Maps every message type this program uses to its tag 35 wire code and a readable description,
 * covering standard types plus custom U- and O-prefixed codes. Incoming messages are resolved
 * through fromCode, which scans a cached array for an exact code match. For outgoing messages,
 * toString yields the bare code, so a constant can be written straight into a message. matchesCode
 * tests one constant against a received code.
 */
package CVS.fix.codes;

/**
 * FIX message types. Aliased from FIX 4.2 field #35 MsgType.
 * 
 */
public enum MsgType {
	/**
	 * Standard FIX types. Codes are case-sensitive and several differ only by case: "e" is
	 * SECURITY_STATUS_REQUEST while "E" is NEW_ORDER_LIST, and "b" is QUOTE_ACKNOWLEDGMENT while
	 * "B" is NEWS.
	 */
	HEARTBEAT("0", "HeartBeat"), TEST_REQUEST("1", "Test Request"), RESEND_REQUEST("2", "Resend Request"), REJECT(
			"3", "Reject"), SEQUENCE_RESET("4", "Sequence Reset"), LOGOUT("5",
			"Logout"), LOGON("A", "Logon"), NEW_ORDER_SINGLE("D",
			"New Order - Single"), NEW_ORDER_LIST("E", "New Order - List"), NEW_ORDER_MULTILEG(
			"AB", "New Order - Multileg"), ORDER_CANCEL_REPLACE("G",
			"Order Cancel Replace"), ORDER_CANCEL("F", "Order Cancel"), ORDER_CANCEL_REJECT(
			"9", "Order Cancel Reject"), ORDER_STATUS_REQUEST("H",
			"Order Status"), LIST_STATUS_REQUEST("M", "List Status Request"), LIST_STATUS(
			"N", "List Status"), LIST_CANCEL_REQUEST("K",
			"List Cancel Request"), MARKET_DATA_REQUEST("V",
			"Market Data Request"), MARKET_DATA_REQUEST_REJECT("Y",
			"Market Data Request Rejected"), MARKET_DATA_SNAPSHOT("W",
			"Market Data Snapshot"), MARKET_DATA_INCREMENTAL_REFRESH("X",
			"Market Data Incremental Refresh"), SECURITY_STATUS_REQUEST("e",
			"Security Status Request"), SECURITY_STATUS("f", "Security Status"), NEWS(
			"B", "News"), SECURITY_DEFINITION_REQUEST("c",
			"Security Definition Request"), SECURITY_DEFINITION("d",
			"Security Definition"), BUSSINESS_MESSAGE_REJECT("j",
			"Bussiness Message Reject"), EXECUTION_REPORT("8",
			"Execution Report"), DONTKNOW_TRADE("Q", "Don't know trade"), ORDER_MASS_STATUS_REQUEST(
			"AF", "Order Mass Status Request"), REQUEST_FOR_POSITION("AN",
			"Request For Position"), POSITION_REPORT("AP", "Position Report"), REQUEST_FOR_POSITION_ACK(
			"AO", " Request For Position Ack"), FILL_CARE_ORDERS("UCF",
			"Fill Care Orders"), USER_REQUEST("BE", "User Request"), USER_RESPONSE(
			"BF", "User Response"), QUOTE_REQUEST("R", "Quote Request"), QUOTE(
			"S", "Quote"), QUOTE_ACKNOWLEDGMENT("b", "QuoteAcknowledgment"), TRADE_CAPTURE_REPORT(
			"AE", "TradeCaptureReport"), TRADE_CAPTURE_REPORT_ACK("AR",
			"TradeCaputreReportAck"), TRADE_CAPTURE_REPORT_REQUEST("AD",
			"TradeCaptureReportRequest"), TRADE_CAPTURE_REPORT_REQUEST_ACK(
			"AQ", "TradeCaptureReportRequestAck"), PARTY_ENTITLEMENTS_REQUEST(
			"CU", "PartyEntitlementsRequest"), PARTY_ENTITLEMENTS_REPORT("CV",
			"PartyEntitlementsReport"),

	/**
	 * From here the codes are mostly custom U-prefixed types, and several shadow a standard type
	 * with the same description, such as UAN beside AN. Only the code tells them apart, so
	 * descriptions cannot be used for lookup.
	 */
	NEW_CROSS_ORDER("s", "New Cross Order"), UD_REQUEST_FOR_POSITION("UAN",
			"Request For Position"), UD_REQUEST_FOR_POSITION_ACK("UAO",
			"Request For Position Ack"), UD_POSITION_REPORT("UAP",
			"Position Report"), UD_ORDER_MASS_STATUS_REQUEST("UAF",
			"Order Request"), UD_ORDER_MASS_STATUS_REQUEST_ACK("UBR",
			"Order Request Ack"), UD_ACCOUNT_DATA_REQUEST("UAR",
			"Account Data Request"), UD_ACCOUNT_DATA_REPORT("UAD",
			"Account Data Report"), UD_MARKET_DATA_ENABLEMENTS_REQUEST("UZZ",
			"Market Data Enablements Request"), UD_ALLOWED_MARKET_DATA_REPORT(
			"UZY", "Allowed Market Data Report"), UD_COLLATERAL_INQUIRY("UBB",
			"Collateral Inquiry"), UD_COLLATERAL_REPORT("UBA",
			"Collateral Report"), UD_CURRENCY_RATE_REPORT("UCR",
			"Currency Rates Report"), UD_FCM_CURRENCY_RATE_REQUEST("UZU",
			"FCM Currency Rate Request"), UD_FCM_CURRENCY_RATE_REPORT("UZT",
			"FCM Currency Rate Report"), UD_AUTHORIZED_ACCOUNTS_REQUEST(
			"UZS", "Authorized Accounts Request"), UD_AUTHORIZED_ACCOUNTS_REPORT(
			"UZR", "Authorized Accounts Report"), UD_USER_REQUEST("UBE",
			"User Request"), UD_USER_RESPONSE("UBF", "User Response"), UD_PRELOAD_QUOTE_REQUEST(
			"Ui", "Preload Quote Request"), UD_ADDITIONAL_MARGIN_REQUEST("UAM",
			"Additional Margin Request"), UD_ADDITIONAL_MARGIN_REPORT("UAMR",
			"Additional Margin Report"), UD_PLACE_EXIT_REQUEST("UPE",
			"Place Exit Request"), UD_CONTRACT_MARGIN_REQUEST("UCM",
			"Contract Margin Request"), UD_CONTRACT_MARGIN_REPORT("UCMR",
			"Contract Margin Report"), UD_CVSFIX_ORDER_MASS_STATUS_REQUEST_ACK(
			"UOR", "Order Mass Status Ack"), UD_CVSFIX_MARK_FILL_AS_REPORTED_REQUEST(
			"UMF", "MarkFillAsReported Reques"), UD_CVSFIX_MARK_FILL_AS_REPORTED_RESPONSE(
			"UMFR", "MarkFillAsReported Response"), UD_CVSFIX_COMPRESSED_MSG_BATCH(
			"UCMB", "CompressedMessageBatch"), UD_CVSFIX_UPDATE_ORDER_ATTRIBUTE_REQUEST(
			"UOG", "UpdateOrderAttribute Request"), UD_CVSFIX_UPDATE_ORDER_ATTRIBUTE_RESPONSE(
			"UOGR", "UpdateOrderAttribute Response"),
	/**
	 * Custom O-prefixed types. Every code in the enum is distinct, so the first match in fromCode
	 * is the only match.
	 */
	OAK_LOGON("OLN", "Oak Logon"), OAK_LOGOUT("OLT", "Oak Logout"), OAK_NOTIFICATION_REGISTRATION(
			"ONR", "Oak Notification Registration"), OAK_ACCOUNT_VIEW_MONEY_REQUEST(
			"OMR", "Oak Account View Money Request"), OAK_ACCOUNT_VIEW_MONEY_RESPONSE(
			"OM", "Oak Account View Money"), OAK_USER_ACCOUNT_LIST_REQUEST(
			"OAR", "Oak User Account List Request"), OAK_USER_ACCOUNT_LIST_RESPONSE(
			"OA", "Oak User Account List"), OAK_FILL_ACKNOWLEDGEMENT("OFA",
			"Oak Fill Acknowledgement");

	/**
	 * Wire value compared by fromCode and matchesCode and returned by toString.
	 */
	private String code;

	/**
	 * Readable label only; no shown method reads it.
	 */
	private String description;

	MsgType(String aCode, String aDescription) {
		code = aCode;
		description = aDescription;
	}

	/**
	 * Returns the code, not the description, so string concatenation writes the wire value.
	 */
	@Override
	public String toString() {
		return code;
	}

	/**
	 * Creates MsgType from Code. Unrecognized codes return null.
	 */
	public static MsgType fromCode(String code) {
		// Compares the whole string, so "UAM" does not match "UAMR". A null code matches nothing
		// and gives null.
		for (MsgType msgType : allValues) {
			if (msgType.code.equals(code)) {
				return msgType;
			}
		}
		return null;
	}

	/**
	 * Uses the same exact comparison as fromCode, to check one expected type without a lookup.
	 * Null yields false.
	 */
	public boolean matchesCode(String otherCode) {
		if (code.equals(otherCode)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cached copy of the constants, filled after they are built, because values() allocates a new
	 * array on each call.
	 */
	public static MsgType[] allValues = values();

}
