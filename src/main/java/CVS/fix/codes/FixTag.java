/*
 * Turns FIX tag numbers, held as decimal strings, into enum constants and back again. Each
 * constant stores its number string and a display label. During class initialization a static
 * block puts every constant into a HashMap keyed by that number string. fromValue reads that map
 * to turn an incoming tag into a constant, and falls back to TAG_UNKNOWN when the tag is not
 * found. In the other direction, toString returns the number string, so a constant can be
 * concatenated straight into outgoing text, and matches tests one raw tag string against one
 * constant without using the map.
 */
package CVS.fix.codes;

import CVS.AppContext;
import CVS.AppVersion;
import CVS.VersionType;

import java.util.HashMap;

/**
 * Constants under the TAG_, CQG_, TT_, CVS_ and PTS_ name prefixes. Each pairs a tag number string
 * with a label. The prefix affects only the Java name; fromValue and matches treat every constant
 * alike and go only by its value. A new constant needs a value that no other constant uses,
 * because tagsByValue keeps one constant per key.
 */
public enum FixTag {

    /**
     * Fallback that fromValue returns for any string not found in tagsByValue. Its own value "-1"
     * is also put into the map, so fromValue("-1") returns this constant directly and does not
     * print the unknown-tag line.
     */
    TAG_UNKNOWN("-1", "Unknown"),
    /**
     * Values are plain decimal text with no padding. Lookups and matches compare the exact
     * characters, so "01" would not resolve to this constant: fromValue("01") gives TAG_UNKNOWN
     * and TAG_ACCOUNT.matches("01") is false.
     */
    TAG_ACCOUNT("1", "Account"),
    TAG_AVG_PX("6", "AvgPx"),
    TAG_BEGIN_SEQNO("7", "BeginSeqNum"),
    TAG_BEGIN_STRING("8", "BeginString"),
    TAG_BODYLEN("9", "BodyLen"),
    TAG_CHECKSUM("10", "CheckSum"),
    TAG_CLIENT_ORDERID("11", "ClOrdID"),
    TAG_CUM_QTY("14", "CumQty"),
    TAG_CURRENCY("15", "Currency"),
    TAG_END_SEQNO("16", "EndSeqNum"),
    TAG_EXEC_ID("17", "ExecID"),
    TAG_EXEC_INST("18", "ExecInst"),
    TAG_EXEC_REF_ID("19", "ExecRefID"),
    TAG_EXEC_TRANS_TYPE("20", "ExecTransType"),
    TAG_HANDL_INST("21", "HandlInst"),
    TAG_LAST_PX("31", "LastPx"),
    TAG_LAST_SHARES("32", "LastShares"),
    TAG_MSG_SEQ_NUM("34", "MsgSeqNum"),
    /**
     * Because toString returns the value, the expression "tag=" + TAG_MSG_TYPE yields "tag=35"
     * rather than the constant name; name() still returns "TAG_MSG_TYPE".
     */
    TAG_MSG_TYPE("35", "MsgType"),
    TAG_ORDER_ID("37", "OrderID"),
    TAG_ORDER_QTY("38", "OrderQty"),
    TAG_ORDER_STATUS("39", "OrderStatus"),
    TAG_ORD_TYPE("40", "OrdType"),
    TAG_ORIG_CL_ORD_ID("41", "OrigClOrdId"),
    TAG_PRICE("44", "Price"),
    TAG_REF_SEQ_NUMBER("45", "RefSeqNum"),
    TAG_RULE_80A("47", "Rule80A"),
    TAG_SECURITY_ID("48", "SecurityID"),
    TAG_SENDER_COMPID("49", "SenderCompID"),
    TAG_SENDER_SUBID("50", "SenderSubID"),
    TAG_SEND_TIME("52", "SendTime"),
    TAG_QUANTITY("53", "Quantity"),
    TAG_SIDE("54", "Side"),
    TAG_SYMBOL("55", "Symbol"),
    TAG_TARGET_COMPID("56", "TargetCompId"),
    TAG_TARGET_SUBID("57", "TargetSubId"),
    TAG_TEXT("58", "Text"),
    TAG_TIME_IN_FORCE("59", "TimeInForce"),
    TAG_TRANSACT_TIME("60", "TransactTime"),
    TAG_LIST_ID("66", "ListID"),
    TAG_LIST_SEQ_NO("67", "ListSeqNo"),
    TAG_TOT_NO_ORDERS("68", "TotNoOrders"),
    TAG_NO_ORDERS("73", "NoOrders"),
    TAG_TRADE_DATE("75", "TradeDate"),
    TAG_OPEN_CLOSE("77", "OpenClose"),
    TAG_NO_RPTS("82", "NoRpts"),
    TAG_RPT_SEQ("83", "RptSeq"),
    TAG_PASSWORD_LENGTH("95", "Password Length"),
    TAG_RAW_DATA("96", "RawData"),
    TAG_ENCRYPT_METHOD("98", "EncryptMethod"),
    TAG_STOP_PX("99", "StopPx"),
    TAG_CXL_REJ_REASON("102", "CxlRejReason"),
    TAG_ORD_REJ_REASON("103", "OrdRejReason"),
    TAG_SECURITY_DESC("107", "SecurityDesc"),
    TAG_HEARTBT_INT("108", "HeartbeatInt"),
    TAG_MIN_QUANTITY("110", "MinQuantity"),
    TAG_TEST_REQUESTID("112", "TestRequestID"),
    TAG_ON_BEHALF_OF_COMP_ID("115", "OnBehalfOfCompID"),
    TAG_ON_BEHALF_OF_SUB_ID("116", "OnBehalfOfSubID"),
    /**
     * This entry is declared ahead of "117", so declaration order is not numeric. That has no
     * effect on fromValue, which goes through the map. It does fix ordinal() and the order in
     * which allTags lists the constants.
     */
    TAG_DELIVER_TO_SUB_ID("129", "DeliverToSubID"),
    TAG_QUOTE_ID("117", "QuoteID"),
    TAG_QUOTE_REQ_ID("131", "QuoteReqID"),
    TAG_RESET_SEQ_NUM("141", "ResetSeqNum"),
    TAG_SENDER_LOCATION_ID("142", "SenderLocationID"),
    TAG_TARGET_LOCATION_ID("143", "TargetLocationID"),
    TAG_NO_RELATED_SYM("146", "NoRelatedSym"),
    TAG_HEADLINE("148", "Headline"),
    TAG_EXEC_TYPE("150", "ExecType"),
    TAG_LEAVES_QTY("151", "LeavesQty"),
    TAG_SECURITY_TYPE("167", "SecurityType"),
    TAG_EFFECTIVE_TIME("168", "EffectiveTime"),
    TAG_SECONDARY_ORDER_ID("198", "SecondaryOrderID"),
    TAG_MATURITY_MONTHYEAR("200", "MaturityMonthYear"),
    TAG_PUT_CALL("201", "PutOrCall"),
    TAG_STRIKE_PRICE("202", "StrikePrice"),
    TAG_CUSTOMER_OR_FIRM("204", "CustomerOrFirm"),
    TAG_MATURITY_DAY("205", "MaturityDay"),
    TAG_SECURITY_EXCHANGE("207", "SecurityExchange"),
    TAG_MAX_SHOW("210", "MaxShow (Iceberg)"),
    TAG_PEG_OFFSET_VALUE("211", "PegOffsetValue"),
    TAG_CONTRACT_MULTIPLIER("231", "ContractMultiplier"),
    TAG_QUOTE_ACK_STATUS("297", "QuoteAckStatus"),
    TAG_QUOTE_REJECT_REASON("300", "QuoteRejectReason"),
    TAG_LEG_NUMBER("20050", "LegNumber"),
    TAG_USER_STRATEGY_TYPE("20049", "UserStrategyType"),
    TAG_UNDERLYING_ID_SOURCE("305", "UnderlyingIDSource"),
    TAG_UNDERLYING_SECURITY_EXCHANGE("308", "UnderlyingSecurityExch"),
    TAG_UNDERLYING_SECURITY_ID("309", "UnderlyingSecurityID"),
    TAG_UNDERLYING_SECURITY_TYPE("310", "UnderlyingSecurityType"),
    TAG_UNDERLYING_SYMBOL("311", "UnderlyingSymbol"),
    TAG_UNDERLYING_MATURITY_MONTHYEAR("313", "UnderlyingMaturityMonthYear"),
    TAG_UNDERLYING_MATURITY_DAY("314", "UnderlyingMaturityDay"),
    TAG_UNDERLYING_PUT_OR_CALL("315", "UnderlyingPutOrCall"),
    TAG_UNDERLYING_STRIKE_PRICE("316", "UnderlyingStrikePrice"),
    TAG_UNDERLYING_MATURITY_DATE("542", "UnderlyingMaturityDate"),
    TAG_RATIO_QTY("319", "RatioQty"),
    TAG_SECURITY_REQ_ID("320", "SecurityReqID"),
    TAG_SECURITY_REQUEST_TYPE("321", "SecurityRequestType"),
    TAG_SECURITY_RESPONSE_ID("322", "SecurityResponseID"),
    TAG_SECURITY_RESPONSE_TYPE("323", "SecurityResponseType"),
    TAG_UNSOLICITED_INDICATOR("325", "UnsolicitedIndicator"),
    TAG_MESSAGE_ENCODING("347", "MessageEncoding"),
    TAG_ENCODED_TEXT("357", "EncodedText"),
    TAG_LAST_MSG_SEQ_NUMBER_PROCESSED("369", "LastMsgSeqNumberProcessed"),
    TAG_REF_TAG_ID("371", "RefTagID"),
    TAG_REF_MSG_TYPE("372", "RefMsgType"),
    TAG_EXEC_RESTATEMENT_REASON("378", "ExecRestatementReason"),
    TAG_BUSINESS_REJECT_REASON("380", "BusinessRejectReason"),
    TAG_TOTAL_VOLUME_TRADED("387", "TotalVolumeTraded"),
    TAG_TOTAL_NUM_SECURITIES("393", "TotalNumSecurities"),
    TAG_BID_TYPE("394", "BidType"),
    TAG_LIST_STATUS_TYPE("429", "ListStatusType"),
    TAG_LIST_ORDER_STATUS("431", "ListOrderStatus"),
    TAG_EXPIRE_DATE("432", "ExpireDate"),
    TAG_CXL_REJ_RESPONSE_TO("434", "CxlRejResponseTo"),
    TAG_CLEARING_ACCOUNT("440", "ClearingAccount"),
    TAG_MULTILEG_REPORTING_TYPE("442", "MultiLegReportingType"),
    TAG_LIST_STATUS_TEXT("444", "ListStatusText"),
    TAG_QUOTE_TYPE("537", "QuoteType"),
    TAG_USERNAME("553", "Username"),
    TAG_PASSWORD("554", "Password"),
    TAG_USER_REQUEST_ID("923", "UserRequestID"),
    TAG_USER_REQUEST_TYPE("924", "UserRequestType"),
    TAG_NEW_PASSWORD("925", "NewPassword"),
    TAG_USER_STATUS("926", "UserStatus"),
    TAG_USER_STATUS_TEXT("927", "UserStatusText"),
    TAG_NO_ALLOCS("78", "NoAlloc"),
    TAG_ALLOC_ACCOUNT("79", "AllocAccount"),
    TAG_ALLOC_HANDL_INST("209", "AllocHandlInst"),
    TAG_NO_PARTY_IDS("453", "NoPartyIDs"),
    TAG_PARTY_ID("448", "PartyID"),
    TAG_PARTY_ID_SOURCE("447", "PartyIDSource"),
    TAG_PARTY_ROLE("452", "PartyRole"),
    TAG_NO_PARTY_SUB_ID("802", "NoPartySubIDs"),
    TAG_PARTY_SUB_ID("523", "PartySubID"),
    TAG_PARTY_SUB_ID_TYPE("803", "PartySubIDType"),
    /**
     * This CVS_ constant sits among TAG_ entries; its position and prefix change nothing about how
     * its value "30040" is looked up.
     */
    CVS_TAG_TRADE_STATUS("30040", "QSTTradeStatus"),
    TAG_TRADE_REPORT_ID("571", "TradeReportID"),
    TAG_TRADE_REPORT_REF_ID("572", "TradeReportRefID"),
    TAG_TRADE_REPORT_TRANS_TYPE("487", "TradeReportTransType"),
    TAG_TRADE_REPORT_TYPE("856", "TradeReportType"),
    TAG_TRD_TYPE("828", "TrdType"),
    TAG_TRD_RPT_STATUS("939", "TrdRptStatus"),
    TAG_TRADE_REPORT_REJECT_REASON("751", "TradeReportRejectReason"),
    TAG_TRADE_ID("1003", "TradeID"),
    TAG_SECONDARY_TRADE_ID("1040", "SecondaryTradeID"),
    TAG_LEG_LAST_QTY("1418", "LegLastQty"),
    TAG_LEG_TRADE_ID("1894", "LegTradeID"),
    TAG_TRADE_LINK_ID("820", "TradeLinkID"),
    TAG_TRADE_HANDLING_INSTR("1123", "TradeHandlingInstr"),
    TAG_MATCH_STATUS("573", "MatchStatus"),
    TAG_COPY_MSG_INDICATOR("797", "CopyMsgIndicator"),
    TAG_VENUE_TYPE("1430", "VenueType"),
    TAG_NO_SIDES("552", "NoSides"),
    TAG_TRADE_REQUEST_ID("568", "TradeRequestID"),
    TAG_TRADE_REQUEST_TYPE("569", "TradeRequestType"),
    TAG_TOT_NUM_TRADE_REPORTS("748", "TotNumTradeReports"),
    TAG_TRADE_REQUEST_STATUS("750", "TradeRequestStatus"),
    TAG_PEG_OFFSET_TYPE("836", "PegOffsetType"),
    CVS_TAG_EFP_PEG_PRICE_TYPE("31094", "EfpPegPriceType"),
    TAG_MEMO("5149", "Memo"),
    TAG_ENTITLEMENTS_REQ_ID("1770", "EntitlementsReqID"),
    TAG_ENTITLEMENTS_REQUEST_RESULT("1511", "EntitlementsRequestResult"),
    TAG_NO_PARTY_ENTITLEMENTS("1772", "NoPartyEntitlements"),
    TAG_PARTY_DETAIL_ID("1691", "PartyDetailID"),
    TAG_PARTY_DETAIL_ROLE("1693", "PartyDetailRole"),
    TAG_PARTY_DETAIL_SUB_ID("1695", "PartyDetailSubID"),
    TAG_CROSS_ID("548", "CrossID"),
    TAG_CROSS_TYPE("549", "CrossType"),
    TAG_CROSS_PRIORITIZATION("550", "CrossPrioritization"),
    TAG_TRANS_BKD_TIME("483", "TransBkdTime"),
    TAG_RFQ_REQ_ID("644", "RFQReqID"),
    TAG_NO_POSITIONS("702", "NoPositions"),
    TAG_POS_TYPE("703", "PosType"),
    TAG_LONG_QTY("704", "LongQty"),
    TAG_POS_MAINT_RPT_ID("721", "PosMaintRptID"),
    TAG_POS_REQ_TYPE("724", "PosReqType"),
    TAG_TOTAL_NUM_POS_REPORTS("727", "TotalNumPosReports"),
    TAG_SECURITY_SUBTYPE("762", "SecuritySubType"),
    TAG_UNDERLYING_SECURITY_SUB_TYPE("763", "UnderlyingSecuritySubType"),
    TAG_MANUAL_ORDER_INDICATOR("1028", "ManualOrderIndicator"),
    TAG_EXPECTED_FILL_TYPE("10442", "ExpectedFillType"),
    TAG_SECURITY_ALT_ID("10455", "SecurityAltID"),
    TAG_UNDERLYING_SECURITY_ALTID("10456", "UnderlyingSecurityAltID"),
    TAG_OPEN_CLOSE_MULTILEG("10564", "OpenCloseMultileg"),
    TAG_REALIZED_PAND_L("16210", "RealizedP&L"),
    TAG_PRICE_DISPLAY_TYPE("16451", "PriceDisplayType"),
    TAG_TICK_SIZE("16452", "TickSize"),
    TAG_POINT_VALUE("16454", "PointValue"),
    TAG_NUM_TICK_TBL_ENTRIES("16456", "NumTickTblEntries"),
    TAG_STATEMENT_DATE("20023", "StatementDate"),
    TAG_ORDER_SOURCE("20026", "OrderSource"),
    TAG_CLEARING_BUSSINESS_DATE("715", "ClearingBusinessDate"),
    TAG_POS_REQ_ID("710", "PosReqID"),
    TAG_MD_REQID("262", "MDReqID"),
    TAG_SUBSCRIPTION_REQTYPE("263", "SubscriptionReqType"),
    TAG_MARKET_DEPTH("264", "MarketDepth"),
    TAG_MDUPDATE_TYPE("265", "MDUpdateType"),
    TAG_AGGREGATED_BOOK("266", "AggregatedBook"),
    TAG_NO_MD_ENTRY_TYPE("267", "NoMDEntryType"),
    TAG_NO_MD_ENTRY_TYPE_RESPONSE("268", "NoMDEntryTypeResponse"),
    TAG_MD_ENTRY_TYPE("269", "MDEntryType"),
    TAG_MD_ENTRY_PX("270", "MDEntryPx"),
    TAG_MD_ENTRY_SIZE("271", "MDEntrySize"),
    TAG_MD_UPDATE_ACTION("279", "MDUpdateAction"),
    TAG_MD_ENTRY_POSITION_NO("290", "MDEntryPositionNo"),
    TAG_UNDERLYING_CURRENCY("318", "UnderlyingCurrency"),
    TAG_SECURITY_STATUS_REQID("324", "SecurityStatusReqID"),
    TAG_SECURITY_TRADING_STATUS("326", "SecurityTradingStatus"),
    TAG_SECONDARY_CLIENT_ORDER_ID("526", "SecondaryClOrdID"),
    TAG_SECONDARY_EXEC_ID("527", "SecondaryExecID"),
    TAG_MATURITY_DATE("541", "MaturityDate"),
    TAG_NO_LEGS("555", "NumberOfLegs"),
    TAG_LEG_CURRENCY("556", "LegCurrency"),
    TAG_LEG_SYMBOL("600", "LegSymbol"),
    TAG_LEG_SYMBOL_SFX("601", "LegSymbolSfx"),
    TAG_LEG_SECURITY_ID("602", "LegSecurityID"),
    TAG_LEG_SECURITY_ID_SOURCE("603", "LegSecurityIDSource"),
    TAG_LEG_MATURITY_DATE("611", "LegMaturityDate"),
    TAG_LEG_SECURITY_EXCHANGE("616", "LegSecurityExchange"),
    TAG_LEG_SECURITY_DESC("620", "LegSecurityDesc"),
    TAG_LEG_RATIO_QTY("623", "LegRatioQuantity"),
    TAG_LEG_SIDE("624", "LegSide"),
    TAG_LEG_LAST_PX("637", "LegLastPx"),
    TAG_LEG_QTY("687", "LegQty"),
    TAG_POS_REQ_RESULT("728", "PosReqResult"),
    TAG_TOT_NUM_REPORTS("911", "TotNumReports"),
    TAG_LAST_RPT_REQUESTED("912", "LastRptRequested"),
    TAG_LAST_FRAGMENT("893", "LastFragment"),
    TAG_SETTL_PRICE("730", "SettlPrice"),
    TAG_MASS_STATUS_REQ_ID("584", "MassStatusReqId"),
    TAG_FILL_NO("1362", "NoFills"),
    TAG_FILL_EXEC_ID("1363", "FillExecID"),
    TAG_SECURITY_REJECT_REASON("1607", "SecurityRejectReason"),
    TAG_LEG_EXEC_ID("1893", "LegExecID"),
    TAG_CONTINGENCY_TYPE("1385", "ContingencyType"),
    TAG_ACCT_REQ_ID("20003", "AccReqID"),
    TAG_TRIGGER_QTY("20004", "TriggerQty"),
    TAG_ACCOUNT_NAME("20010", "AccountName"),
    TAG_AS_OF_DATE("20011", "AsOfDate"),
    TAG_CASH_EXCESS("20012", "CashExcess"),
    TAG_COLLATERAL_ON_DEPOSIT("20013", "CollateralOnDeposit"),
    TAG_FCM_ACCOUNT_NUMBER("20014", "FCMAccountNumber"),
    TAG_INITIAL_MARGIN_REQS("20015", "InitialMarginReqs"),
    TAG_MAINTENANCE_MARGIN_REQS("20016", "MaintenanceMarginReqs"),
    TAG_OPEN_TRADE_EQUITY("20018", "OpenTradeEquity"),
    TAG_MARKET_VALUE("20017", "MarketValue"),
    TAG_TOTAL_ACCOUNT_VALUE("20019", "TotalAccountValue"),
    TAG_TOTAL_ENDING_CASH_BALANCE("20020", "TotalEndingCashBalance"),
    TAG_UNREALIZED_PL("20021", "UnrealizedPL"),
    TAG_REQ_RESULT("20022", "ReqResult"),
    TAG_MASTER_CURRENCY("20055", "MasterCurrency"),
    /**
     * The label "CurrencyRate" is also given to TAG_QOR_CURRENCY_RATE with value "30073". Labels
     * are not unique across constants, so only tagValue can identify a single constant.
     */
    TAG_CURRENCY_RATE("20056", "CurrencyRate"),
    TAG_NO_CURRENCY_RATES("30070", "NoAllowedInstr"),
    TAG_SOURCE_CURRENCY("30071", "SourceCurrency"),
    TAG_TARGET_CURRENCY("30072", "TargetCurrency"),
    TAG_QOR_CURRENCY_RATE("30073", "CurrencyRate"),
    TAG_QOR_CURRENCY_RATE_DATE("30074", "CurrencyRateDate"),
    TAG_CHAIN_ORDER_ID("20029", "ChainOrderID"),
    TAG_REQUEST_ID("20034", "RequestID"),
    TAG_REVISION_TAG("20035", "RevisionTag"),
    TAG_NO_ALLOWED_INSTR("20037", "NoAllowedInstr"),
    TAG_TOTAL_MARGIN_REQS("20043", "TotalMarginReqs"),
    TAG_PURCHASING_POWER("20044", "PurchasingPower"),
    TAG_FCMID("20053", "FCMID"),
    TAG_NO_ACCOUNTS("20058", "NoAccounts"),
    TAG_FCMNAME("20059", "FCMName"),
    TAG_VIEW_ONLY("20060", "ViewOnly"),
    TAG_SALES_SERIES_NUMBER("20062", "SalesSeriesNumber"),
    TAG_NESTED_LIST_ID("20074", "NestedListedID"), 
    TAG_NESTED_CQG_LIST_ID("20104", "NestedCQGListedID"),
    TAG_COLL_INQUIRY_ID("50909", "CollInquiryID"),
    /**
     * These CQG_ entries reuse labels from the TAG_ user-request entries but carry different
     * values, for example "50923" beside "923". Both constants therefore stay separately reachable
     * through fromValue.
     */
    CQG_TAG_USER_REQUEST_ID("50923", "UserRequestID"),
    CQG_TAG_USER_REQUEST_TYPE("50924", "UserRequestType"),
    CQG_TAG_CURRENT_PASSWORD("50554", "Current Password"),
    CQG_TAG_NEW_PASSWORD("50925", "NewPassword"),
    CQG_TAG_USER_STATUS("50926", "UserStatus"),
    CQG_TAG_USER_STATUS_TEXT("50927", "UserStatusText"),
    CQG_TAG_TRADE_ID("20027", "TradeID"),
    CQG_TAG_LEG_TRADE_ID("20028", "LegTradeID"),
    CQG_TAG_TOT_NO_ORDER_LISTS("20032", "CQGTotNoOrderLists"),
    CQG_TAG_CQG_LIST_ID("20036", "CQGListID"),
    CQG_TAG_NO_RATES("20054", "NoRates"),
    CQG_TAG_ORDER_PLACEMENT_TIME("20111", "OrderPlacementTime"),
    CQG_TAG_ORDER_CHECK_MARK("20115", "OrderCheckMark"),
    CQG_TAG_SPECULATION_TYPE("20154", "SpeculationType"),
    CQG_TAG_ENTITLEMENT_TYPE_ID("20127", "EntitlementTypeID"),
    CQG_TAG_TRADER_FID_TYPE("20171", "CQGTraderFIDType"),
    CQG_TAG_EXPIRE_TIME_HR("20172", "ExpireTimeHR"),
    CQG_TAG_SENDING_TIME_HR("20173", "SendingTimeHR"),
    CQG_TAG_ORIG_SENDING_TIME_HR("20174", "OrigSendingTimeHR"),
    CQG_TAG_TRANSACT_TIME_HR("20175", "TransactTimeHR"),
    CQG_TAG_NO_PARTY_IDS("50453", "NoPartyIDs"),
    CQG_TAG_PARTY_ROLE("50452", "PartyRole"),
    CQG_TAG_PARTY_ID("50448", "PartyRole"),
    CQG_TAG_NO_LEGS("50555", "NumberOfLegs"),
    CQG_TAG_LEG_PRICE("50566", "LegPrice"),
    CQG_TAG_LEG_CURRENCY("50556", "LegCurrency"),
    CQG_TAG_LEG_SYMBOL("50600", "LegSymbol"),
    CQG_TAG_LEG_SYMBOL_SFX("50601", "LegSymbolSfx"),
    CQG_TAG_LEG_SECURITY_ID("50602", "LegSecurityID"),
    CQG_TAG_LEG_SECURITY_ID_SOURCE("50603", "LegSecurityIDSource"),
    CQG_TAG_LEG_CFI_CODE("50608", "LegCFICode"),
    CQG_TAG_LEG_SECURITY_TYPE("50609", "LegSecurityType"),
    CQG_TAG_LEG_MATURITY_MONTH_YEAR("50610", "LegMaturityMonthYear"),
    CQG_TAG_LEG_MATURITY_DATE("50611", "LegMaturityDate"),
    CQG_TAG_LEG_SECURITY_EXCHANGE("50616", "LegSecurityExchange"),
    CQG_TAG_LEG_AGGRESSIVE("50617", "LegAggressive"),
    CQG_TAG_LEG_RATIO_QTY("50623", "LegRatioQty"),
    CQG_TAG_LEG_SIDE("50624", "LegSide"),
    CQG_TAG_LEG_LAST_PX("50637", "LegLastPx"),
    CQG_TAG_LEG_REF_ID("50654", "LegRefID"),
    CQG_TAG_LEG_QTY("50687", "LegQty"),
    CQG_TAG_LEG_STATEMENT_DATE("20024", "LegStatementDate"),
    CQG_TAG_LEG_CLEARING_BUSINESS_DATE("20025", "LegClearingBusinessDate"),
    CQG_TAG_CLEARING_BUSSINESS_DATE("50715", "ClearingBusinessDate"),
    CQG_TAG_POS_REQ_RESULT("50728", "PosReqResult"),
    CQG_TAG_LAST_RPT_REQUESTED("50912", "LastRptRequested"),
    CQG_TAG_LAST_FRAGMENT("50893", "LastFragment"),
    CQG_TAG_SETTL_PRICE("50730", "SettlPrice"),
    CQG_TAG_MASS_STATUS_REQ_ID("50584", "MassStatusReqId"),
    CQG_TAG_POS_REQ_TYPE("50724", "PosReqType"),
    CQG_TAG_POS_REQ_ID("50710", "PosReqID"),
    CQG_TAG_SECONDARY_CL_ORDER_ID("50526", "SecondaryClOrderID"),
    CQG_TAG_UNDERLYING_MATURITY_DATE("50542", "UnderlyingMaturityDate"),
    CQG_TAG_CONTINGECY_TYPE("51385", "ContingencyType"),
    CQG_TAG_FILL_CARE_ORDER_REQUEST_ID("20130", "FillCareOrderRequestId"),
    CQG_TAG_CARE_ORDER_FLAG("20137", "IsCareOrder"),
    CQG_TAG_NO_ORDERS_DESCRIPTION("20131", "NumberOfOrdersDescription"),
    CQG_FILL_EXEC_ID("20122", "FillExecID"),
    /**
     * TT_ values such as "16710" differ from the TAG_POS_REQ_ID value "710" even though the labels
     * match, so each number string resolves to its own constant.
     */
    TT_TAG_SECURITY_SUBTYPE("10762", "TTSecuritySubType"),
    TT_TAG_FFT2("16102", "FFT2"),
    TT_TAG_POS_REQ_ID("16710", "PosReqID"),
    TT_TAG_POS_MAINT_RPT_ID("16721", "PosMaintRptID"),
    TT_TAG_POS_REQ_TYPE("16724", "PosReqType"),
    TT_TAG_TOTAL_NUM_POS_REPORTS("16727", "TotalNumPosReports"),
    TT_TAG_TOTAL_NUM_ORDERS("16728", "TotalNumOrders"),
    TT_TAG_ACCOUNT_TYPE("18205", "TTAccountType"),
    TT_TAG_INCLUDE_HISTORICAL_FILLS("18213", "IncludeHistoricalFills"),
    TAG_OAK_ORIG_ORDER_ID("9001", "OrigOrderID"),
    TAG_OAK_FILL_ID("9002", "OakFillID"),
    TAG_OAK_OFFICE("9101", "OakOffice"),
    TAG_OAK_FIRMID("9103", "OakFirmID"),
    TAG_OAK_RR("9104", "OakRR"),
    TAG_OAK_ACCOUNT_NAME("9105", "OakAccountName"),
    TAG_OAK_CONTRACT_DESC("9307", "OakContractDesc"),
    TAG_OAK_FORMATED("9308", "OakFormated"),
    TAG_OAK_RESULT("9401", "OakResult"),
    TAG_OAK_IS_SUBSCRIBING("9402", "OakIsSubscribing"),
    TAG_OAK_ORDER_MASS_STATUS_REQ_TYPE("9403", "OakOrderMassStatusReqType "),
    TAG_OAK_USER_ACCOUNT_LIST_REQ_ID("9404", "OakUserAccountListReqID "),
    /**
     * Values in this block are not ascending ("9301" follows "9404"); as elsewhere, only the
     * uniqueness of each value matters for lookups.
     */
    TAG_OAK_SEC_LEVEL("9301", "OakSecLevel"),
    TAG_OAK_PARENT("9302", "OakParent"),
    TAG_OAK_MAX_ROWS("9306", "OakMaxRows"),
    TAG_OAK_FILL_ACKNOWLEDGED("9309", "OakFillAcknowledged"),
    TAG_OAK_ENTERED_BY("9310", "OakEnteredBy"),
    TAG_OAK_OTE_CURRENT("9501", "OakOTECurrent"),
    TAG_OAK_OTE_PREV("9502", "OakOTEPrev"),
    TAG_OAK_LOV_CURRENT("9503", "OakLOVCurrent"),
    TAG_OAK_LOV_PREV("9504", "OakLOVPrev"),
    TAG_OAK_SOV_CURRENT("9505", "OakSOVCurrent"),
    TAG_OAK_SOV_PREV("9506", "OakSOVPrev"),
    TAG_OAK_BAL_CURRENT("9507", "OakBALCurrent"),
    TAG_OAK_BAL_PREV("9508", "OakBALPrev"),
    TAG_OAK_LQVAL_CURRENT("9509", "OakLQVALCurrent"),
    TAG_OAK_LQVAL_PREV("9510", "OakLQVALPrev"),
    TAG_OAK_MME_CURRENT("9511", "OakMMECurrent"),
    TAG_OAK_MME_PREV("9512", "OakMMEPrev"),
    TAG_OAK_OPTION_COST_TODAY("9513", "OakOptionCostToday"),
    TAG_OAK_WORKING_MARGIN("9514", "OakWorkingMargin"),
    TAG_OAK_SECURITY_ON_DEPOSIT("9515", "OakSecurityOnDeposit"),
    TAG_OAK_NO_USER_ACCOUNT_LIST_ITEMS("9601", "NumberOfAvvountListItems"),
    /**
     * The CVS_ block runs upward from "30000" with gaps. A number in a gap, such as "30009", has
     * no constant, so fromValue("30009") returns TAG_UNKNOWN and logs it outside production
     * builds.
     */
    CVS_TAG_OE_PROVIDER("30000", "OE_Provider"),
    CVS_TAG_HOSTNAME("30001", "Hostname"),
    CVS_TAG_LOCAL_IP_ADDRESS("30002", "LocalIPAddress"),
    CVS_TAG_PUBLIC_IP_ADDRESS("30003", "PublicIPAddress"),
    CVS_TAG_SYSTEM_NAME("30004", "SystemName"),
    CVS_TAG_EFP_CONTRACT_NUMBER("30005", "EfpContractNumber"),
    CVS_TAG_TIMESTAMP_PRECISION("30006", "TimeStampPrecision"),
    CVS_TAG_ENABLE_COMPRESSION("30007", "EnableCompression"),
    CVS_TAG_REALM("30008", "Realm"),
    CVS_TAG_ADMIN_ACTION("30010", "AdminAction"),
    PTS_TAG_REPLACED_BY_ORDER("30011", "ReplacedByOrder"),
    PTS_TAG_REPLACED_ORDER("30012", "ReplacedOrder"),
    CVS_TAG_TARGET_USERNAME("30013", "TargetUserName"),
    CVS_TAG_TARGET_USER_FIRM_ID("30014", "TargetUserFirmId"),
    CVS_TAG_VERSION("30015", "Version"),
    CVS_TAG_PURCHASING_POWER("30016", "PurchasingPower"),
    CVS_TAG_ADDITIONAL_MARGIN("30017", "AdditionalMargin"),
    CVS_TAG_CONTRACT_INITIAL_MARGIN("30018", "ContractInitialMargin"),
    CVS_TAG_CONTRACT_MAINTENANCE_MARGIN("30019", "ContractMaintenanceMargin"),
    CVS_TAG_CONTRACT_MARGIN_SOURCE("30020", "ContractMarginSource"),
    CVS_TAG_USER_LOCALE_LANGUAGE("30021", "UserLocaleLanguage"),
    CVS_TAG_SECURITIES_ON_DEPOSIT("30022", "SecuritiesOnDeposit"),
    CVS_TAG_INITIAL_MARGIN_INCL_ORDERS("30023", "InitialMarginInclOrders"),
    CVS_TAG_MAINTENANCE_MARGIN_INCL_ORDERS("30024", "MaintenanceMarginInclOrders"),  
    CVS_TAG_FIRM_CODE("30025", "Firm Code"),
    CVS_TAG_OFFICE_CODE("30026", "Office Code"),
    CVS_TAG_SALES_CODE("30027", "Sales Code"),
    CVS_TAG_ORDER_PLACEMENT_TIME("30028", "Order Placement Time"),
    CVS_TAG_INTRADAY_COMMISSIONS_APPLIED("30030", "Intraday Commissions Applied"),
    CVS_TAG_INTRADAY_FEES_APPLIED("30031", "Intraday Fees Applied"),
    CVS_TAG_NET_CASH_OPERATIONS("30032", "Net Cash Operations"),
    CVS_TAG_START_OF_DAY_NET_LIQUIDATION("30033", "Start of Day Net Liquidation"),       
    CVS_TAG_MARGIN_CREDIT("30034", "Margin Credit"),
    CVS_TAG_PENDING_CASH("30035", "PendingCash"), 
    CVS_TAG_TRADING_ENABLED_FLAG("30036", "Trading Enabled Flag"),
    CVS_TAG_RISK_MONITORING_FLAG("30037", "Risk Monitoring Flag"),
    CVS_TAG_PNT_ENABLED_FLAG("30038", "PNT Enabled Flag"),
    CVS_TAG_CARE_ENABLED_FLAG("30039", "CARE Enabled Flag"),
    CVS_TAG_ACTIVATION_TYPE("30041", "Activation Type"),
    CVS_TAG_MARGIN_CALL_VALUE("30042", "MarginCallValue"),
    CVS_TAG_MARGIN_CALL_AGING("30043", "MarginCallAging"),
    CVS_TAG_MARK_FILL_REPORTED_REQ_ID("30050", "MarkFillReportedReqID"),
    CVS_TAG_MARK_FILL_REPORTED_RESP_ID("30051", "MarkFillReportedRespID"),
    CVS_TAG_MARK_FILL_REPORTED_RESULT("30052", "MarkFillReportedResult"),
    CVS_TAG_FILL_REPORTED("30053", "FillReported"),
    CVS_TAG_LEG_FILL_REPORTED("30054", "LegFillReported"),
    CVS_TAG_UPDATE_ORDER_ATTRIB_REQ_ID("30055", "UpdOrdAttribReqID"),
    CVS_TAG_UPDATE_ORDER_ATTRIB_RESP_ID("30056", "UpdOrdAttribRespID"),
    CVS_TAG_NO_ATTRIB_IDS("30060", "NoAttributeIDS"),
    CVS_TAG_ATTRIB_ID("30061", "AttributeID"),
    CVS_TAG_ATTRIB_VALUE("30062", "AttributeValue"), 
    CVS_TAG_NLT_DECL1("30058", "NLTDecl1"),
    CVS_TAG_NLT_DECL2("30059", "NLTDecl2"),
    CVS_TAG_SOURCE_RAWDATA_LENGTH("30095", "SourceRawDataLength"),
    CVS_TAG_ORDER_SOURCE("30130", "OrderSource"),
    CVS_TAG_INITIAL_MARGIN_NOMINAL("30117", "InitialMarginNominal"),
    CVS_TAG_MAINTENANCE_MARGIN_NOMINAL("30118", "MaintenanceMarginNominal"),
    CVS_TAG_INITIAL_MARGIN_START_OF_DAY("30119", "StartOfDay InitialMargin"),
    CVS_TAG_MAINTENANCE_MARGIN_START_OF_DAY("30120", "StartOfDay MaintenanceMargin"),
    CVS_TAG_CANCELED_BY("30129", "CanceledBy"),
    CVS_TAG_EQUITY_HAIRCUT_PCT("30044", "EquityHaircutPct"),
    CVS_TAG_NUM_GROUPS("31000", "NumberOfGroups"),
    CVS_TAG_GROUP_ID("31001", "GroupID"),
    CVS_TAG_GROUP_NAME("31002", "GroupName"),
    CVS_TAG_GROUP_INITIAL_MARGIN("31015", "GroupInitialMargin"),
    CVS_TAG_GROUP_MAINTENANCE_MARGIN("31016", "GroupMaintenanceMargin"),
    CVS_TAG_GROUP_INITIAL_MARGIN_NOMINAL("31017", "GroupInitialMarginNominal"),
    CVS_TAG_GROUP_MAINTENANCE_MARGIN_NOMINAL("31018", "GroupMaintenanceMarginNominal"),
    CVS_TAG_GROUP_INITIAL_MARGIN_INCL_ORDERS("31023", "GroupInitialMarginInclOrders"),
    CVS_TAG_GROUP_MAINTENANCE_MARGIN_INCL_ORDERS("31024", "GroupMaintenanceMarginInclOrders"),
    CVS_TAG_GROUP_MARGIN_CREDIT("31025", "GroupMarginCredit"),
    CVS_TAG_GROUP_MARGIN_CALL_VALUE("31042", "GroupMarginCallValue"),
    CVS_TAG_GROUP_MARGIN_CALL_AGE("31043", "GroupMarginCallAge"),
    CVS_TAG_ORDER_CHAIN_ID("31037", "OrderChainID"),
    CVS_TAG_IS_FORCED_LOGOUT("31409", "IsForcedLogout"),
    CVS_TAG_CARE_ORDER_ID("32037", "CareOrderID"),
    CVS_TAG_CONTINGENCY_CHASE_ACTIVATION_STEP("33000", "Chase Activation Step"),
    CVS_TAG_CONTINGENCY_CHASE_STEP("33001", "Chase Step"),
    CVS_TAG_BREAKEVEN("33002", "Breakeven"),
    CVS_TAG_ICEBERG_INCREMENT_TYPE("33003", "Increment Type"),
    CVS_TAG_ICEBERG_INCREMENT_VALUE("33004", "Increment Value"),
    CVS_TAG_ICEBERG_DELAY_TYPE("33005", "Delay Type"),
    CVS_TAG_ICEBERG_DELAY_VALUE("33006", "Delay Value"),
    /**
     * The semicolon closes the constant list; a new entry goes before it, with the comma that each
     * entry above ends with.
     */
    CVS_TAG_VOLUME_PERCENT("33007", "Volume Percent");
    
    /**
     * Only stores the two strings. It cannot register the constant in tagsByValue itself, because
     * an enum constructor may not read the enum's non-constant static fields. Those fields are
     * initialized only after every constant has been built, so the static block below does the
     * registration.
     */
    private FixTag(String tagValue, String tagName) {
        this.tagValue = tagValue;
        this.tagName = tagName;
    }

    /**
     * The tag number as text. It is the key in tagsByValue, the result of toString and the string
     * that matches compares against.
     */
    private String tagValue;
    /**
     * Human-readable label set per constant; several constants share the same label, so it does
     * not identify a constant.
     */
    private String tagName;
    /**
     * Filled by values(), which returns a new array on each call. This field holds one such array,
     * built once and shared by all callers and by the static block.
     */
    public static FixTag allTags[] = FixTag.values();
    /**
     * Raw-typed map from value string to constant, which is why fromValue needs a cast. It is
     * created only after allTags, since the static initializers run in the order they are written,
     * and it is sized from the constant count.
     */
    static HashMap tagsByValue = new HashMap(allTags.length);

    /**
     * Runs after allTags and tagsByValue are initialized, which this block relies on. It puts
     * every constant into the map, so fromValue finds every declared value from the first call on.
     */
    static
    {
    	// Local alias for allTags; the loop walks the constants in declaration order.
    	FixTag[] tags = allTags;
        for (FixTag tag : tags) {
			// HashMap.put replaces any earlier entry with the same key. If two constants ever
			// shared a value, the later one in declaration order would be the one fromValue
			// returns.
			tagsByValue.put(tag.tagValue, tag);
		}
    }

    // Unknown tag numbers map to TAG_UNKNOWN; they are only logged outside production builds
    public static FixTag fromValue(String value) {
        // Lookup by exact string key. A null argument finds nothing, since no constant has a null
        // value, and so takes the TAG_UNKNOWN path below.
        FixTag tag = (FixTag)tagsByValue.get(value);
        // A missing key is the only case that falls back; every declared value, including "-1",
        // returns its own constant.
        if (tag == null) {
            tag = TAG_UNKNOWN;
            // The log line depends on the build type reported by AppVersion; in a production build
            // the fallback happens silently.
            if (AppVersion.getVersionType() != VersionType.VERSION_TYPE_PROD) {
                AppContext.ConsoleLogger.println("------Unknown FIX tag:" + value);
            }
        }
        
        // Never returns null: the result is either the mapped constant or TAG_UNKNOWN. Callers can
        // therefore compare the result with == against constants without a null check.
        return tag;
    }
    

    /**
     * Overrides the enum default, which would be the constant name, so any implicit string
     * conversion produces the tag number.
     */
    @Override
    public String toString() {
        // TAG_CHECKSUM.toString() returns "10"; the label "CheckSum" is not part of the result.
        return tagValue;
    }

    /**
     * Direct comparison against this one constant's value, without consulting tagsByValue. It
     * therefore gives the same answer as fromValue(value) == this for every declared value except
     * those that fall back to TAG_UNKNOWN.
     */
    public boolean matches(String value) {
        // String.equals is case-sensitive and returns false for null, so matches(null) is false
        // and does not throw. Only the identical digit string matches, for example "35" for
        // TAG_MSG_TYPE but not " 35" or "035".
        if (tagValue.equals(value)) {
            return true;
        } else {
            return false;
        }
    }
}
