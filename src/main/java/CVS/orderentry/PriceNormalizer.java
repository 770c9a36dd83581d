package CVS.orderentry;

import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.OrderEntryUtil;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.DecimalFormatter;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.order.OptionRight;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

/**
 * Static helpers that reformat ticket prices to each contract's price code.
 */
public class PriceNormalizer
	extends DecimalFormatter {
	protected PriceNormalizer() {
		super();
	}

	/**
	 * Allows price field values to be auto-corrected based on the
	 * price code of each contract.
	 *
	 * @param ticket OrderTicket
	 * @param order MultiLegOrder
	 */
	public static void autoCorrectPrices(OrderTicket ticket,
			MultiLegOrder order) {
		try {
			// Each ticket entry is one leg; legs whose contract is not in SecurityCache are left
			// unpriced.
			for (int index = 0; index < ticket.entryCount(); index++) {
				String cId = ticket.getEntryField(index,
						OrderTicketField.CONTRACT);
				Contract contract = SecurityCache.getInstance().
						getSecurity(cId);

				if (contract == null) {
					continue;
				}

				String strike = ticket.getEntryField(index,
						OrderTicketField.STRIKE);
				char pfi = contract.getInstrument().getPriceCode();
				double currentStrike = Double.NaN;

				// A blank or missing strike leaves currentStrike NaN, so that leg's price is not
				// set.
				if (strike != null && strike.trim().length() > 0) {
					currentStrike = PriceCodec.parseValue(pfi, strike);
				}

				if (!Double.isNaN(currentStrike)) {
					String money = ticket.getEntryField(index,
							OrderTicketField.PUT_CALL);
					OptionRight type = OptionRight.PUT;

					// Any put/call value other than "C" is treated as a put.
					if (money != null && money.equals("C")) {
						type = OptionRight.CALL;
					}

					// correct the strike and then use the corrected value
					String correctedStrike = formatByCode(pfi, strike);
					String expiry = ticket.getEntryField(index,
							OrderTicketField.EXPIRATION_DATE_FOR_OPTION_STOCKS);
					// A missing expiry becomes 0; a non-numeric one throws and ends the whole
					// correction through the catch below.
					long maturity = (expiry != null) ? Long.parseLong(expiry) :
						0;

					currentStrike = PriceCodec.parseValue(pfi, correctedStrike);

					OptionRoot option = null;
					Maturity series = null;
					if (contract instanceof ContractDetails) {
						ContractDetails details = (ContractDetails) contract;
						option = details.getSettlement();
						series = ContractUtil.getSeries(details);
					}

					order.setLegContract(index,
							ContractUtil.priceOrder(contract, option, series,
							maturity, type, currentStrike));
				}

				// ensure we use the auto-corrected prices
				if (index == ticket.getSelectedIndex()) {
					pfi = OrderEntryUtil.getEntryPfi(ticket);

					// correct all of the prices based on the code
					String current = ticket.getField(OrderTicketField.PRICE);
					if (current != null && current.trim().length() > 0) {
						order.setPrice(PriceCodec.parseValue(pfi,
								formatByCode(pfi, current)));
					}

					current = ticket.getField(OrderTicketField.LIMIT);
					if (current != null && current.trim().length() > 0) {
						order.setStopPrice(PriceCodec.parseValue(pfi,
								formatByCode(pfi, current)));
					}

					current = ticket.getField(OrderTicketField.OFFSET);
					if (current != null && current.trim().length() > 0) {
						order.setMaxFloor(PriceCodec.parseValue(pfi,
								formatByCode(pfi, current)));
					}
				}
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, PriceNormalizer.class,
					"Auto Correct Prices");
		}
	}

	/**
	 * Allows the user to normalize the prices (align them to increments).
	 * This increment will be based on the ticket's price code.
	 *
	 * @param ticket OrderTicket
	 */
	public static void normalizePrices(OrderTicket ticket) {
		try {
			char pfi = OrderEntryUtil.getEntryPfi(ticket);
			// One unit for all three fields, taken from the ticket's price code.
			double unit = PriceCodec.getUnit(pfi);

			// correct all of the prices based on the code
			String current = ticket.getField(OrderTicketField.PRICE);
			if (current != null && current.trim().length() > 0) {
				ticket.setField(OrderTicketField.PRICE,
						roundPrice(pfi, unit, current));
			}

			current = ticket.getField(OrderTicketField.LIMIT);
			if (current != null && current.trim().length() > 0) {
				ticket.setField(OrderTicketField.LIMIT,
						roundPrice(pfi, unit, current));
			}

			current = ticket.getField(OrderTicketField.OFFSET);
			if (current != null && current.trim().length() > 0) {
				ticket.setField(OrderTicketField.OFFSET,
						roundPrice(pfi, unit, current));
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, PriceNormalizer.class, "Normalize price");
		}
	}

	/**
	 * Returns the normalized price based on the pfi and input value.
	 *
	 * @param pfi char
	 * @param value String
	 * @return String
	 */
	public static String normalizePrice(char pfi, String value) {
		// Null input returns null; empty text still goes through roundPrice.
		if (value == null) {
			return null;
		}

		double unit = PriceCodec.getUnit(pfi);

		return roundPrice(pfi, unit, value);
	}

	/**
	 * The price that a value typed with implied decimals stands for, placed by the code's
	 * decimals (formatByCode): "12550" gives "125.50"; a value with its decimal point is kept.
	 *
	 * @param pfi char
	 * @param value String
	 * @return String
	 */
	public static String denormalizePrice(char pfi, String value) {
		return formatByCode(pfi, value);
	}

	/**
	 * Rounds and returns the price to the closest unit.
	 * @param pfi char
	 * @param unit double
	 * @param price String
	 * @return String
	 */
	private static String roundPrice(char pfi, double unit, String price) {
		try {
			double value = PriceCodec.parseValue(pfi, price);
			// A NaN unit or an unparseable value is formatted without rounding.
			if (!Double.isNaN(unit) &&
				!Double.isNaN(value)) {
				// Rounds to the nearest multiple of unit; e.g. unit 0.25 and 10.3 give round(41.2)
				// = 41, so 10.25.
				value = Math.round(value / unit) * unit;
			}

			return PriceCodec.formatValue(pfi, value);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, PriceNormalizer.class, "Normalize price");
		}

		// On any error the original text is returned unchanged.
		return price;
	}
}
