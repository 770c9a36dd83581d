package CVS.order.log;

import CVS.order.entry3.OrderEntryUtil;
import CVS.client.trading.session.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.client.trading.session.orders.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.fix.orderentry.FixFill;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.model.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.BuySellCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.ticket.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Builds audit-log records as ParamMap entries. Multi-leg helpers join per-leg values with ":" and
 * return null when nothing was joined.
 */
public class AuditEventBuilder {
	/**
	 * Never returns null. Any exception is reported and swallowed, so the caller gets whatever
	 * fields were put before the failure. A null account or order leaves those groups of fields
	 * out.
	 */
	public static ParamMap getBustedFillLogRecord(AccountDescription account,
			OrderEntry order, boolean paperTrading) {
		ParamMap map = new ParamMap();
		try {
			// session, timestamp, tradingtype, event, account, account name,
			// order number, position
			map.put(FieldTag.SESSION,
					String.valueOf(OrderActivityLog.getSessionTimestamp()));
			map.put(FieldTag.TIMESTAMP,
					String.valueOf(System.currentTimeMillis()));
			TradingMode mode = paperTrading ? TradingMode.PAPER_TRADING
					: TradingMode.LIVE_TRADING;
			map.put(FieldTag.TRADING_TYPE, mode.toString());
			map.put(FieldTag.EVENT, ReportEventType.BUSTED_FILL.toString());

			// Without an account, no account, provider, firm or user fields are written.
			if (account != null) {
				map.put(FieldTag.ACCOUNT, account.getId());
				if (account.getName() != null) {
					map.put(FieldTag.ACCOUNT_NAME, account.getName());
				}

				if (account.getProvider() != null) {
					String p = BuySellCodec.INSTANCE.describeProvider(account.getProvider());
					map.put(FieldTag.PROVIDER, p);

					// Firm and user are read only when a provider is set, because this check sits
					// inside the provider branch.
					if (account.getSettings() != null) {
						String firm = account.getSettings().getString(
								AccountSettings.firmKey);
						map.put(FieldTag.FIRM, firm);

						if (account.getSettings().getString(
								AccountSettings.usernameKey) != null) {
							String user = account.getSettings().getString(
									AccountSettings.usernameKey);
							map.put(FieldTag.USER, user);
						}
					}
				}
			}

			if (order != null) {
				map.put(FieldTag.ORDER_NUMBER, order.getAccountName()
						.toString());
				if (order.getOrderTag() != null) {
					map.put(FieldTag.ENTERED_BY, order.getOrderTag());
				}
				if (order.getSide() != null) {
					map.put(FieldTag.SIDE, order.getSide().toString());
				}
				if (order.getOrderKind() != null) {
					map.put(FieldTag.POSITION, order.getOrderKind().toString());
				}

				map.put(FieldTag.ORDERED_QUANTITY,
						String.valueOf(order.getLastQuantity()));
				map.put(FieldTag.QUANTITY,
						String.valueOf(order.getOrderQuantity()));

				String openClose = openCloseString(order);
				if (openClose != null) {
					map.put(FieldTag.OPENCLOSE, openClose);
				}

				// The contract is normalized only when the factory can resolve it and returns a
				// non-null result; otherwise the original is kept. It is then converted for
				// display either way.
				Contract contract = order.getPrice();
				if (contract != null) {
					if (ContractFactory.getInstance().canResolve(contract)) {
						Contract resolvedContract = ContractFactory
								.getInstance().normalize(contract);
						if (resolvedContract != null) {
							contract = resolvedContract;
						}
					}
					contract = ContractConverter.toGui(contract);
					map.put(FieldTag.CONTRACT, contract.toString());
				} else {
					// Without a contract, the venue text goes under ORIGINAL_COMODITY and the
					// price below is formatted with the blank pfi.
					map.put(FieldTag.ORIGINAL_COMODITY, order.getVenue());
				}

				// Picks where the pfi comes from: the instrument's pricing when getQuantityValue
				// is a number, the order's type code when it is NaN.
				boolean versusQuantity = !Double
						.isNaN(order.getQuantityValue());
				double price = order.getQuantity();
				// Stays blank when there is no contract; formatValue is then called with ' '.
				char pfi = ' ';
				// A NaN price leaves PRICE out entirely.
				if (!Double.isNaN(price)) {
					if (contract != null) {
						if (versusQuantity) {
							pfi = contract.getInstrument().getPricing();
						} else {
							pfi = order.getTypeCode();
						}
						// In decimal mode the pfi is swapped for a decimal one only when its unit
						// is known; a NaN unit keeps the pfi chosen above.
						if (PriceConverter.isDecimal()) {
							double priceUnit = PriceCodec.getUnit(pfi);
							if (!Double.isNaN(priceUnit)) {
								pfi = PriceConverter.getDecimalPfi(pfi,
										priceUnit);
							}
						}
					}
					map.put(FieldTag.PRICE,
							PriceConverter.formatValue(price, pfi));
				}

				// check note for additional values
				addNoteMessage(map, order);

				if (order instanceof FilledOrder) {
					FilledOrder note = (FilledOrder) order;
					// CARE_FLAG is only ever written as "Y"; an unbooked note leaves it absent
					// rather than writing "N".
					if (note.getBooked()) {
						map.put(FieldTag.CARE_FLAG, "Y");
					}
				}

				addNoteGiveUpFields(map, order);

				// EFP fields
				addNoteEfpFields(map, order);

			}

		} catch (Exception e) {
			ErrorReporter.report(e, AuditEventBuilder.class);
		}

		return map;
	}

	/**
	 * The per-leg getOpenClose values take precedence. The array is read only when no leg gave a
	 * value. Null entries are skipped, so positions in the result need not match leg indexes. For
	 * example, legs A, null, B give "A:B".
	 */
	private static String joinAuxValues(CVSOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getOpenClose(i) != null) {
				s = s + order.getOpenClose(i).toString() + ":";
			}
		}
		if (!s.equals("")) {
			// Drops the trailing ":" left by the loop.
			return s.substring(0, s.length() - 1);
		}
		// s is still empty here, so the fallback starts from scratch.
		OpenClose[] legs = order.getOpenCloseArray();
		if (legs != null && legs.length > 0) {
			for (int i = 0; i < legs.length; i++) {
				if (legs[i] != null) {
					s = s + legs[i].toString() + ":";
				}
			}
			if (!s.equals("")) {
				return s.substring(0, s.length() - 1);
			}
		}
		return null;
	}

	private static String openCloseString(OrderEntry order) {
		// A settlement value wins over the open/close legs of a FixFill.
		if (order.getSettlement() != null) {
			return order.getSettlement().toString();
		}
		// Only FixFill entries supply per-leg open/close; any other entry without a settlement
		// yields null.
		if (order instanceof FixFill) {
			FixFill fill = (FixFill) order;
			OpenClose[] openCloses = fill.getOpenCloseLegs();
			if (openCloses != null && openCloses.length > 0) {
				String s = "";
				for (int i = 0; i < openCloses.length; i++) {
					if (openCloses[i] != null) {
						s = s + openCloses[i] + ":";
					}
				}
				if (!s.equals("")) {
					return s.substring(0, s.length() - 1);
				}
			}
		}
		return null;
	}

	private static String joinContractCodes(CVSOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getContract(i) != null) {
				s = s
						+ ContractConverter.toGui(order.getContract(i))
								.toString() + ":";
			}
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	private static String joinRefs(CVSOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getBuySell(i) != null) {
				s = s + order.getBuySell(i).toString() + ":";
			}
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	/**
	 * Every leg contributes, with no null check, so position i always matches leg i. Zero legs
	 * gives null.
	 */
	private static String joinQuantities(CVSOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			s = s + String.valueOf(order.getTotalQty(i)) + ":";
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	private static String joinPriorities(CVSOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			s = s + String.valueOf(order.getRemainingQty(i)) + ":";
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	/**
	 * A null commodity is concatenated as the text "null", keeping one slot per leg.
	 */
	private static String joinSequenceNumbers(CVSOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			s = s + order.getOriginalCommodity(i) + ":";
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	private static String joinLegTypes(MultiLegOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getLegPrice(i) != null) {
				s = s + order.getLegPrice(i).toString() + ":";
			}
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	private static String joinLegCodes(MultiLegOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			// getOptionType is evaluated twice per leg: once for the check and once for the value.
			if (OrderEntryUtilities.getOptionType(order.getLegSecurity(i)) != null) {
				s = s
						+ OrderEntryUtilities.getOptionType(
								order.getLegSecurity(i)).toString() + ":";
			}
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	private static String joinLegContracts(MultiLegOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getLegSecurity(i) != null) {
				s = s
						+ ContractConverter.toGui(order.getLegSecurity(i))
								.toString() + ":";
			}
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	private static String joinLegQuantities(MultiLegOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			s = s + String.valueOf(order.getLegQuantity(i)) + ":";
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	private static String joinLegValues(MultiLegOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getLegInstrument(i) != null) {
				s = s + order.getLegInstrument(i).toString() + ":";
			}
		}
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
		return null;
	}

	/**
	 * MIN_QTY is written only for FAK with a positive minimum; otherwise only LIFETIME is written.
	 */
	private static void addTimeInForce(ParamMap map, CVSOrder order) {
		if (order.getDuration() != null) {
			map.put(FieldTag.LIFETIME, order.getDuration().toString());

			if (order.getDuration() == TimeInForce.FAK
					&& order.getMinQuantity() > 0) {
				map.put(FieldTag.MIN_QTY, "" + order.getMinQuantity());
			}
		}
	}

	private static void addLegTimeInForce(ParamMap map, MultiLegOrder order,
			AccountDescription account) {
		// EFP, EFR and ENLT tickets on a QOR account get no LIFETIME or MIN_QTY. With a null
		// account the time in force is always written.
		if (null != order.getTimeInForce()) {
			if ((order.hasAccount(OrderFeature.EFP)
					|| order.hasAccount(OrderFeature.EFR) || order
					.hasAccount(OrderFeature.ENLT))
					&& null != account && account.getProvider() == FeedSource.QOR) {
				// no time in force for EFP, EFR and ENLT tickets on QOR
			} else {
				map.put(FieldTag.LIFETIME, order.getTimeInForce().toString());
				// For multi-leg tickets the minimum quantity is taken from getSequence.
				if (order.getTimeInForce() == TimeInForce.FAK
						&& order.getSequence() > 0) {
					map.put(FieldTag.MIN_QTY, "" + order.getSequence());
				}
			}
		}
	}

	// Give UP fields
	private static void addGiveUpFields(ParamMap map, CVSOrder order) {
		if (order.hasContingency(OrderFeature.GIVE_UP)) {
			map.put(FieldTag.GIVEUP_ACCOUNT, order.getGiveUpAccount());// Give up
																		// Account

			map.put(FieldTag.GIVEUP_FIRM, order.getGiveUpFirmId());// GiveUp Firm

		}
	}

	private static void addLegGiveUpFields(ParamMap map, MultiLegOrder leg) {
		if (leg.hasAccount(OrderFeature.GIVE_UP)) {
			// Give-up account and firm come from the staging id and the external ref on multi-leg
			// tickets.
			map.put(FieldTag.GIVEUP_ACCOUNT, leg.getStagingId());
			map.put(FieldTag.GIVEUP_FIRM, leg.getExternalRef());
		}
	}

	private static void addNoteGiveUpFields(ParamMap map, OrderEntry note) {
		if (note instanceof FilledOrder) {
			FilledOrder giveupnote = (FilledOrder) note;
			// Both give-up values must be present; a half-filled pair writes neither.
			if (giveupnote.getGiveupAccount() != null
					&& giveupnote.getGiveupFirmId() != null) {
				map.put(FieldTag.GIVEUP_ACCOUNT, giveupnote.getGiveupAccount());
				map.put(FieldTag.GIVEUP_FIRM, giveupnote.getGiveupFirmId());
			}
		}
	}

	// EFP Fields.
	private static void addEfpFields(ParamMap map, CVSOrder order) {
		if (order.hasContingency(OrderFeature.EFP)
				|| order.hasContingency(OrderFeature.EFR)
				|| order.hasContingency(OrderFeature.ENLT)) {
			// When several of these features are set, PNT records only one, with EFP taking
			// precedence over EFR and EFR over ENLT.
			if (order.hasContingency(OrderFeature.EFP)) {
				map.put(FieldTag.PNT, OrderFeature.EFP.toString());
			} else if (order.hasContingency(OrderFeature.EFR)) {
				map.put(FieldTag.PNT, OrderFeature.EFR.toString());
			} else if (order.hasContingency(OrderFeature.ENLT)) {
				map.put(FieldTag.PNT, OrderFeature.ENLT.toString());
			}

			if (order.getContraFirm() != null) {
				map.put(FieldTag.EFP_FIRM, order.getContraFirm());
			}
			if (order.getContraAccount() != null) {
				map.put(FieldTag.EFP_ACCOUNT, order.getContraAccount());
			}
			if (order.getEfpContractNo() != null) {
				map.put(FieldTag.EFP_CONTRACT, order.getEfpContractNo());
			}
			if (order.getNltClientName() != null) {
				map.put(FieldTag.ENLT_ACC_OF_TP_CLIENT,
						order.getNltClientName());
			}
		}
	}

	private static void addLegEfpFields(ParamMap map, MultiLegOrder leg) {
		if (leg.hasAccount(OrderFeature.EFP)
				|| leg.hasAccount(OrderFeature.EFR)
				|| leg.hasAccount(OrderFeature.ENLT)) {
			if (leg.hasAccount(OrderFeature.EFP)) {
				map.put(FieldTag.PNT, OrderFeature.EFP.toString());
			} else if (leg.hasAccount(OrderFeature.EFR)) {
				map.put(FieldTag.PNT, OrderFeature.EFR.toString());
			} else if (leg.hasAccount(OrderFeature.ENLT)) {
				map.put(FieldTag.PNT, OrderFeature.ENLT.toString());
			}

			if (leg.getReference() != null) {
				map.put(FieldTag.EFP_FIRM, leg.getReference());
			}
			if (leg.getMemo() != null) {
				map.put(FieldTag.EFP_ACCOUNT, leg.getMemo());
			}
			if (leg.getRouteCode() != null) {
				map.put(FieldTag.EFP_CONTRACT, leg.getRouteCode());
			}
			if (leg.getNote() != null) {
				map.put(FieldTag.ENLT_ACC_OF_TP_CLIENT, leg.getNote());
			}
		}
	}

	private static void addNoteEfpFields(ParamMap map, OrderEntry note) {
		if (note instanceof FilledOrder) {
			FilledOrder efpnote = (FilledOrder) note;
			// Here PNT is the trade type's own text rather than an OrderFeature name.
			if (efpnote.getTradeType() == TradeType.EFP
					|| efpnote.getTradeType() == TradeType.EFR
					|| efpnote.getTradeType() == TradeType.ENLT) {
				map.put(FieldTag.PNT, efpnote.getTradeType().toString());

				if (efpnote.getContraFirm() != null) {
					map.put(FieldTag.EFP_FIRM, efpnote.getContraFirm());
				}
				if (efpnote.getContraAccount() != null) {
					map.put(FieldTag.EFP_ACCOUNT, efpnote.getContraAccount());
				}
				if (efpnote.getEfpContractNo() != null) {
					map.put(FieldTag.EFP_CONTRACT, efpnote.getEfpContractNo());
				}
				if (efpnote.getEnltClient() != null) {
					map.put(FieldTag.ENLT_ACC_OF_TP_CLIENT,
							efpnote.getEnltClient());
				}
			}
		}
	}

	private static void addPriceAndLimit(ParamMap map, CVSOrder order,
			OrderType type) {
		// order price and limit
		if (OrderEntryUtilities.isLimitType(type)) {
			// With a NaN price, PRICE is left out for limit types.
			double price = order.getPrice();
			if (!Double.isNaN(price)) {
				// The order's own pfi is used unless decimal mode is on, in which case the
				// contract decides.
				char pfi = order.getPriceFormatChar();
				if (PriceConverter.isDecimal()) {
					pfi = PriceConverter.getPriceFormatChar(order.getContract());
				}
				map.put(FieldTag.PRICE,
						PriceConverter.formatValue(price, pfi));
			}
		}
		// The stop price is written under LIMIT, not PRICE.
		if (OrderEntryUtilities.isStopWithLimitType(type)) {
			double stopPrice = order.getStopPrice();
			if (!Double.isNaN(stopPrice)) {
				char pfi = order.getPriceFormatChar();
				if (PriceConverter.isDecimal()) {
					pfi = PriceConverter.getPriceFormatChar(order.getContract());
				}
				map.put(FieldTag.LIMIT,
						PriceConverter.formatValue(stopPrice, pfi));
			}
		}

		// When a parenthesized price description exists, PRICE is put again with the same
		// formatting, and the description itself goes to EFP_OFFSET even when the price is NaN.
		String priceString = OrderEntryUtilities.describePriceInParens(order,
				true);
		if (null != priceString && priceString.length() > 0) {
			if (!Double.isNaN(order.getPrice())) {
				double p = order.getPrice();
				char pfi = order.getPriceFormatChar();
				if (PriceConverter.isDecimal()) {
					pfi = PriceConverter.getPriceFormatChar(order.getContract());
				}
				map.put(FieldTag.PRICE,
						PriceConverter.formatValue(p, pfi));
			}
			map.put(FieldTag.EFP_OFFSET, priceString);

		}
	}

	private static void addLegPriceAndLimit(ParamMap map, MultiLegOrder order,
			OrderType type, AccountDescription acct) {
		if (OrderEntryUtilities.isLimitType(type)) {
			double price = order.getPrice();
			if (!Double.isNaN(price)) {
				// Multi-leg tickets take the ticket pfi, or in decimal mode that of the current
				// leg's security.
				char pfi = OrderEntryUtil.getTicketPfi(order);
				if (PriceConverter.isDecimal()) {
					pfi = PriceConverter.getPriceFormatChar(order
							.getCurrentLegSecurity());
				}
				map.put(FieldTag.PRICE,
						PriceConverter.formatValue(price, pfi));
			}
		}
		if (OrderEntryUtilities.isStopWithLimitType(type)) {
			double price = order.getStopPrice();
			if (!Double.isNaN(price)) {
				char pfi = OrderEntryUtil.getTicketPfi(order);
				if (PriceConverter.isDecimal()) {
					pfi = PriceConverter.getPriceFormatChar(order
							.getCurrentLegSecurity());
				}
				map.put(FieldTag.LIMIT,
						PriceConverter.formatValue(price, pfi));
			}
		}
		// Unlike the single-order version, visibility depends on the account passed in.
		String priceString = OrderEntryUtilities.describePriceIfVisible(order,
				acct);
		if (priceString != null && priceString.length() > 0) {
			if (!Double.isNaN(order.getPrice())) {
				double p = order.getPrice();
				char pfi = OrderEntryUtil.getTicketPfi(order);
				if (PriceConverter.isDecimal()) {
					pfi = PriceConverter.getPriceFormatChar(order
							.getCurrentLegSecurity());
				}
				map.put(FieldTag.PRICE,
						PriceConverter.formatValue(p, pfi));
			}
			map.put(FieldTag.EFP_OFFSET, priceString);

		}
	}

	private static void addMessage(ParamMap map, CVSOrder order) {
		if (null != order && null != map) {
			String msg = order.getOrderType();
			// Blank or whitespace-only messages are not written.
			if (null != msg && msg.trim().length() > 0) {
				map.put(FieldTag.MESSAGE, msg);
			}
		}
	}

	private static void addNoteMessage(ParamMap map, OrderEntry order) {
		if (order instanceof FilledOrder && null != map) {
			FilledOrder fn = (FilledOrder) order;
			String msg = fn.getOrderId2();
			if (null != msg && msg.trim().length() > 0) {
				map.put(FieldTag.MESSAGE, msg);
			}
		}
	}

	private static void addCanceledBy(ParamMap map, CVSOrder order) {
		if (null != order && null != map) {
			String ref = order.getTag(OrderLinkType.CANCELED_BY);
			// An empty reference is treated like a missing one.
			if (null != ref && ref.length() > 0) {
				map.put(FieldTag.CANCELED_BY, ref);
			}
		}
	}

	/**
	 * Throws NullPointerException on a null argument. A single value other than open or close
	 * returns "". In a joined value, unknown parts stay as empty slots, so "OPEN:X" keeps the open
	 * label followed by ":".
	 */
	private static String normalizeOpenClose(String oc) {
		// replaces open and close values with their display labels
		if (!oc.contains(":")) {
			if (OpenClose.OPEN.toString().equalsIgnoreCase(oc)) {
				return OrderTextFormatter
						.describeOpenCloseLabel(OpenClose.OPEN);
			} else if (OpenClose.CLOSE.toString().equalsIgnoreCase(oc)) {
				return OrderTextFormatter
						.describeOpenCloseLabel(OpenClose.CLOSE);
			} else
				return "";
		}
		// split drops trailing empty strings, so "OPEN:" yields one part and no trailing ":".
		String[] openClose = oc.split(":");
		StringBuilder builder = StringBuilderPool.borrow();
		for (int i = 0; i < openClose.length; i++) {
			if (i > 0) {
				builder.append(":");
			}
			if (OpenClose.OPEN.toString().equalsIgnoreCase(openClose[i])) {
				builder.append(OrderTextFormatter
						.describeOpenCloseLabel(OpenClose.OPEN));
			} else if (OpenClose.CLOSE.toString()
					.equalsIgnoreCase(openClose[i])) {
				builder.append(OrderTextFormatter
						.describeOpenCloseLabel(OpenClose.CLOSE));
			}
		}

		// The text must be taken before the builder goes back to the pool, since the pool may hand
		// it out again.
		String s = builder.toString();
		StringBuilderPool.recycle(builder);
		return s;
	}

	/**
	 * Accepts either the enum text or the display label, ignoring case. Anything else, including
	 * null, gives null.
	 */
	private static Side parseSide(String text) {
		if (text == null) {
			return null;
		} else if (Side.BUY.toString().equalsIgnoreCase(text)
				|| OrderTextFormatter.describeSide(Side.BUY).equalsIgnoreCase(
						text)) {
			return Side.BUY;
		} else if (Side.SELL.toString().equalsIgnoreCase(text)
				|| OrderTextFormatter.describeSide(Side.SELL)
						.equalsIgnoreCase(text)) {
			return Side.SELL;
		} else {
			return null;
		}
	}

}
