/*
 * Builds a position from one FIX execution response by reading its tags in a fixed order: account
 * and order id, the contract resolved from the security description, the side, the quantities, the
 * converted price, the trade timestamp and the open/close flag. The contract lookup also fixes
 * cvsSymbol and quantityConversionParam, which the price conversion then uses, so it must run
 * before the price steps. At the end the order id set from the response is replaced by a composite
 * key built from values set earlier in the constructor.
 */
package CVS.oak;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;
import CVS.order.TradeType;
import CVS.order.text.OeLogger;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OpenOrder;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.OpenClose;
import CVS.fix.codes.SessionInfo;
import CVS.fix.codes.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Date;

/**
 * A trader's holdings of a security traded via the OAK order entry.
 * <p>
 * An <code>OakPosition</code> adds functionality to the parent <code>OpenOrder</code> to turn a
 * <code>FixResponse</code> into a holding of a particular account, with an associated <code>Contract</code>.
 */
public class OakPosition extends OpenOrder {

	/**
	 * Create a new instance of <code>OakPosition</code>.
	 * 
	 * @param userSettings
	 *            the settings of the account
	 * @param response
	 *            the response to build the position from
	 */
	public OakPosition(final AccountSettings userSettings, final FixResponse response) {

		final String accountNumber = response.getString(FixTag.TAG_ACCOUNT);
		final String officeCode = response.getString(FixTag.TAG_OAK_OFFICE);
		final String formattedAccountNumber = officeCode + accountNumber;
		final AccountDescription accountDescription = new AccountDescription(formattedAccountNumber, null, null,
				officeCode, null);
		accountDescription.setSettings(userSettings);
		setAccount(accountDescription);
		final String orderId = response.getString(FixTag.TAG_ORDER_ID);
		setOrderId(orderId);

		// Only the security description yields a contract; when the response has just the OAK
		// contract description, the venue is still set but contract stays null and contractDesc
		// stays null in the log text and the final id.
		String contractDesc = null;
		if (response.hasTag(FixTag.TAG_SECURITY_DESC)) {
			contractDesc = response.getString(FixTag.TAG_SECURITY_DESC);
			setVenue(contractDesc);
		} else if (response.hasTag(FixTag.TAG_OAK_CONTRACT_DESC)) {

			setVenue(response.getString(FixTag.TAG_OAK_CONTRACT_DESC));
		}

		// Default conversion parameter, kept when there is no contract or the symbol has no config
		// entry.
		String quantityConversionParam = "1";

		Contract contract = null;
		if (contractDesc != null) {
			contract = OakUtils.resolveOakSymbolWithCode(contractDesc,
					response.getString(FixTag.TAG_OAK_CONTRACT_DESC));
		}

		setPrice(contract);
		String cvsSymbol = "";
		if (contract != null) {

			// An instrument with precision 2 is marked ELECTRONIC; any other precision is marked
			// PIT_TRADED.
			setStatus(contract.getInstrument().getPrecision() == 2 ? TradeType.ELECTRONIC : TradeType.PIT_TRADED);

			// A strategy gets a symbol only when every leg has the same instrument as the first
			// leg, for example two months of one future. Mixed legs leave cvsSymbol empty, and the
			// config lookup below is then done with the empty string.
			if (contract instanceof Strategy) {
				final ObjectList legs = new ObjectList();
				legs.addAll(((Strategy) contract).getLegs());
				final Security baseSecurity = ((Contract) legs.first()).getInstrument();
				boolean singleLeg = true;
				for (final Contract leg : (Iterable<Contract>) legs) {
					if (!leg.getInstrument().equals(baseSecurity)) {
						singleLeg = false;
					}
				}
				if (singleLeg == true) {
					cvsSymbol = baseSecurity.getSymbol();
				}
			} else {

				cvsSymbol = contract.getInstrument().getSymbol();
			}
			final SessionInfo symbolInfo = OakOrderEntryConfig.findForCvsSymbol(cvsSymbol);
			if (symbolInfo == null) {
				OeLogger.logger.log("OakPosition: Exception -> Symbol: " + contractDesc
						+ " not defined in order_entry_config.xml:");
			} else {
				if (ContractFactory.getInstance().isFuture(contract)) {
					quantityConversionParam = symbolInfo.quantity;
				} else if (ContractFactory.getInstance().isOption(contract)) {
					quantityConversionParam = symbolInfo.price;
				}
			}

			// This runs after the future/option choice, so for strategies the spread parameter
			// replaces any value taken from symbolInfo.
			if (ContractFactory.getInstance().isStrategy(contract)) {

				quantityConversionParam = OakOrderEntryConfig
						.getSpreadPriceConversionParamForContract((Strategy) contract);
			}
		} else {
			OeLogger.logger.log("OAKPosition: Null Contract when creating position from this response");
		}

		/* side */
		final String buySell = response.getString(FixTag.TAG_SIDE);
		// If the side cannot be parsed, the failure is logged and the side is left unset.
		try {
			setSide(Side.toFixSide(buySell));
		} catch (final Throwable e) {
			OeLogger.logger.log("OAKPosition: Exception when setting buy/sell:" + e.getMessage());
		}

		int quantity = 0;

		setOrderQuantity(response.getInt(FixTag.TAG_ORDER_QTY));
		try {
			final int orderQuantity = response.getInt(FixTag.TAG_ORDER_QTY);
			final int lastShares = response.getInt(FixTag.TAG_LAST_SHARES);

			final int cumQty = response.getInt(FixTag.TAG_CUM_QTY);

			// Quantity still open after this fill: for example, order 10, cumulative 4 and last 2
			// gives 10 - 4 + 2 = 8. If any of the three tags cannot be read, the filled quantity
			// is not set and the error is reported.
			quantity = orderQuantity - cumQty + lastShares;
			setFilledQuantity(quantity);

		} catch (final Exception e) {
			ErrorReporter.report(e, getClass());
		}

		/* quantity */
		try {
			// The last quantity is set from the order quantity tag, not from the last-shares tag.
			quantity = response.getInt(FixTag.TAG_ORDER_QTY);
			setLastQuantity(quantity);
		} catch (final Exception e) {
			OeLogger.logger.log("OAKPosition: Exception when setting quantity:" + e.getMessage());
		}

		/* price */
		if (response.hasTag(FixTag.TAG_PRICE)) {

			final String priceString = response.getString(FixTag.TAG_PRICE);
			double priceItc = Double.NaN;
			if (priceString != null) {
				final double oakPriceInt;
				boolean unformattablePrice = false;
				// Only a price containing a decimal point can use the unformattable-price mapping.
				if (priceString.contains(".")) {
					unformattablePrice = OakOrderEntryConfig.hasUnformattablePriceMapping(cvsSymbol);

				}
				oakPriceInt = Double.parseDouble(priceString);
				// Mapped prices skip the tick formatting below and are converted with the symbol's
				// own parameter.
				if (unformattablePrice) {
					final String convertedPrice = OakUtils.convertOakPrice(contract, oakPriceInt,
							OakOrderEntryConfig.getUnformattablePriceConversionParam(cvsSymbol), false);
					priceItc = Double.parseDouble(convertedPrice);
					setExpired(true);
				} else {

					String formattedPrice = OakUtils.oakPriceToCvs(contract, oakPriceInt, quantityConversionParam);
					char priceSymbol = ' ';

					if (contract != null && !OakOrderEntryConfig.isNonITCPrice(contract)) {

						priceSymbol = contract.getPriceSymbol();
						// A formatted price with a fraction other than ".0" loses its last
						// character and then its point, for example "12.25" becomes "12.2" and
						// then "122". The reduced tick code, if configured, replaces the price
						// symbol.
						if (formattedPrice.contains(".")) { // decimal point
							if (!formattedPrice.contains(".0")) {
								// drop the decimal point and use the reduced tick price format, if any

								formattedPrice = formattedPrice.substring(0, formattedPrice.length() - 1);

								formattedPrice = formattedPrice.replace(".", "");

								char pfi = OakOrderEntryConfig.getReducedTickPfi(contract.getInstrument()
										.getSymbol());
								if (pfi != ' ') {
									priceSymbol = pfi;
									setTypeCode(pfi);
								}
							}
						} else {
							// For T, U and V prices, a whole price such as 1232.0 is compared as
							// "1232"; a last digit of 2 or 7 selects the reduced tick code.
							if (priceSymbol == 'T' || priceSymbol == 'U' || priceSymbol == 'V') {
								String price = oakPriceInt + "";
								if (price.endsWith(".0")) {
									price = price.substring(0, price.lastIndexOf(".0"));
								}
								if (price.endsWith("2") || price.endsWith("7")) {
									char pfi = OakOrderEntryConfig.getReducedTickPfi(contract.getInstrument()
											.getSymbol());
									if (pfi != ' ') {
										priceSymbol = pfi;
										setTypeCode(pfi);
									}
								}
							}
						}
					}
					// Non-ITC contracts use the formatted text as a plain number; if parsing
					// fails, priceItc stays NaN.
					if (OakOrderEntryConfig.isNonITCPrice(contract)) {
						try {
							priceItc = Double.parseDouble(formattedPrice);
						} catch (final Throwable t) {
							ErrorReporter.report(t, OakPosition.class, "OakPosition->formatPrice "+formattedPrice +" for contract "+contract);
						}
					} else {
						priceItc = OakUtils.oakPriceToCvsItc(priceSymbol, formattedPrice);
					}

				}
			}
			// The converted price is stored through setQuantity; it is NaN when the price tag's
			// value was null.
			setQuantity(priceItc);

		}

		/* timestamp */
		final String timeStamp = response.getString(FixTag.TAG_TRADE_DATE);
		if (timeStamp != null) {
			try {
				final Timestamp2 ts = new Timestamp2(contract);
				final Date date = FixDateParser.DateTimeParser.parse(timeStamp);
				// The trade time is offset by the contract's age. With a null contract this
				// throws, which is caught and logged, so no timestamp is set.
				ts.setMillis(date.getTime() + contract.getAge());
				setTimestamp(ts);
			} catch (final Exception e) {
				OeLogger.logger.log("OAKPosition: Exception when parsing timestamp:" + e.getMessage());
			}
		}
		/*
		 * open or close indicator
		 */
		if (response.hasTag(FixTag.TAG_OPEN_CLOSE)) {
			setSettlement(OpenClose.toFixValue(response.getString(FixTag.TAG_OPEN_CLOSE)));
		}

		// The borrowed builder is returned to the pool once its text has been taken, after the id
		// is set.
		final StringBuilder builder = StringBuilderPool.borrow();
		builder.append(response.getString(FixTag.TAG_MSG_SEQ_NUM));
		builder.append("_");
		builder.append(contractDesc);
		builder.append("_");


		builder.append(getOrderQuantity());
		builder.append("_");
		builder.append(getQuantity());
		if (accountDescription != null) {
			builder.append("_");
			builder.append(accountDescription.getId());
		}
		builder.append(FeedSource.OAK);
		// Replaces the order id set earlier with "seq_desc_orderQty_price_accountId" followed
		// directly by the feed source, for example "57_ESZ_10_1.5_" then the account id.
		setOrderId(builder.toString());
		StringBuilderPool.recycle(builder);
	}

}
