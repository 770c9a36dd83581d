/*
 * Converts order activity into two forms and back: string-keyed ParamMap records built from
 * accounts, exchange orders, tickets, contingencies, fills and login failures, and coloured log
 * text rendered from such records by formatOrderEvent. Every public builder first stamps the
 * session timestamp, the current time, a paper or live trading type and an EVENT code, then copies
 * account fields and event-specific fields. Values for orders with more than one leg are joined
 * with ':' in leg order, with a LEGS or OLD_LEGS count, so the renderer can pick each leg back out
 * with legPart. formatOrderEvent writes a heading chosen by EVENT and passes the order body to
 * appendOrder in detailed mode or appendOrderDetails in compact mode; both use appendSide and
 * appendAtValue for coloured runs. Colour is only ever set on cloned attribute sets, so the
 * caller's style stays the plain style, and exceptions are reported through ErrorReporter while
 * the partly built result is still returned.
 */
package CVS.order.log;

import CVS.dom.connection.OrderKind;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.OptionContract;
import CVS.i18n.Messages;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.text.OeDefaults;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.order.ExecutionMode;
import CVS.order.entry3.OrderEntryUtil;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.conditionalorders.ConditionalOrder;
import CVS.r.order.MultiLegOrder;
import CVS.r.api.SessionException;
import CVS.order.ExecutionStatus;
import CVS.order.ReportAction;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.fix.orderentry.FixFill;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.TimeInForce;
import CVS.order.TradeType;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.BadLocationException;

/**
 * Builds the coloured audit-log text for order and contingency events from a ParamMap of field
 * values, and the ParamMap audit records of order, fill, contingency and login events that the
 * activity log keeps.
 */
public class AuditEventBuilder {

	/**
	 * Renders one audit record into a new StyledLogDocument. Returns null when either argument is
	 * null. Otherwise the result holds whatever was written before any exception, because the
	 * catch reports the exception and returns the same document. A null SPECIAL_INSTRUCTION
	 * selects the structured layouts below, keyed by EVENT; any other value hands the record to
	 * appendOldOrderText. The detailed flag selects appendOrder, which expands contract symbols
	 * through describeContract, instead of appendOrderDetails, which prints the stored contract
	 * name as is.
	 */
	public static StyledLogDocument formatOrderEvent(ParamMap params,
			SimpleAttributeSet attrs, boolean detailed) {

		// The document is the only output. Every write below inserts at doc.getLength(), so text
		// is only ever appended and the pieces come out in the order the code writes them.
		StyledLogDocument doc = new StyledLogDocument();
		if (attrs == null || params == null) {
			return null;
		}
		// Working copy for coloured runs. StyleConstants.setForeground changes the set it is
		// given, so colouring this clone keeps attrs as the plain style for uncoloured text. Each
		// coloured run sets its own foreground first, so a colour never carries over by accident.
		SimpleAttributeSet SetAttributes = (SimpleAttributeSet) attrs.clone();
		// One pooled buffer serves all branches. Plain text is gathered here and flushed with
		// insertString, then cleared with setLength(0), before each coloured run goes straight to
		// the document. A StringBuilder carries no style, so anything still buffered when a
		// coloured run is written would land after that run.
		StringBuilder builder = StringBuilderPool.borrow();
		try {
			// Records with no special instruction use the structured layouts below. Records that
			// carry one go to appendOldOrderText, which writes only when the value is "Old".
			if (params.getValue(FieldTag.SPECIAL_INSTRUCTION) == null) {
				// Without an EVENT nothing is written and an empty document is returned. Each
				// event test below is a separate if, not an else-if, so the record is compared
				// with every event name in turn and each branch whose name matches runs.
				if (params.getValue(FieldTag.EVENT) != null) {

					// Completed contingency: a heading with id and type, the coloured contingency
					// details, then a reason taken from MESSAGE. The builders in this class fill
					// these fields in completeContingency.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.COMPLETE_CONTINGENCY.toString())) {

						builder.append(ReportEventType.COMPLETE_CONTINGENCY
								.getDescription());
						builder.append(" - ");
						// The id and type each end with ", " so the details read on as a list. The
						// type is shown only when an id exists, because its test is nested inside
						// the id test.
						if (params.getValue(FieldTag.CONTINGENCY_ID) != null) {
							builder.append(Messages.getMessage(
									"OrderEntry", "id"));
							builder.append(": ");
							builder.append(params
									.getValue(FieldTag.CONTINGENCY_ID));
							builder.append(", ");
							if (params.getValue(FieldTag.CONTINGENCY_TYPE) != null) {
								builder.append(Messages.getMessage(
										"OrderEntry", "id_type"));
								builder.append(": ");
								builder.append(params
										.getValue(FieldTag.CONTINGENCY_TYPE));
								builder.append(", ");
							}
						}
						// Flushes the heading before the details loop, because that loop writes
						// each token straight to the document with its own style.
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						if (params.getValue(FieldTag.CONTINGENCY_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);
							// Tokenizing on spaces with returnDelims true hands back every space
							// as its own token, so the spacing is copied exactly. For "Buy 5 ESZ
							// @1500" the tokens are Buy, space, 5, space, ESZ, space, @1500: Buy
							// is dark blue, @1500 dark red, and the rest use the plain style.
							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONTINGENCY_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								// A token starting with @ is shown dark red. This test comes
								// first, so "@Buy" is red, not blue. The continue skips the side
								// tests for that token.
								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								// Buy-side words are matched case-insensitively against fixed
								// English text, not the localized labels that appendOldOrderText
								// uses, so "bought" and "BOUGHT" are both coloured blue.
								if (currentToken.equalsIgnoreCase("Buy")
										|| currentToken
												.equalsIgnoreCase("Long")
										|| currentToken
												.equalsIgnoreCase("Bought")) {

									StyleConstants.setForeground(
											SetAttributes, Color.BLUE
													.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								// Sell-side words are plain red, a lighter shade than the darker
								// red used for @ tokens.
								if (currentToken.equalsIgnoreCase("Sell")
										|| currentToken
												.equalsIgnoreCase("Short")
										|| currentToken
												.equalsIgnoreCase("Sold")) {

									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								//just regular so default
								doc.insertString(doc.getLength(), currentToken,
										attrs);

							}
							// The comma is buffered rather than inserted, so it is written in the
							// same flush as the reason that follows.
							builder.append(",");
						}

						// Reason text follows the details. MESSAGE is the comment stored by the
						// builder; the branch allows for a key=value form.
						if (params.getValue(FieldTag.MESSAGE) != null) {
							builder.append(" ");
							builder.append(Messages.getMessage("OrderEntry",
									"Reason"));
							builder.append(": ");

							// Only the text after the first '=' is shown, so "code=Insufficient
							// margin" becomes "Insufficient margin" and "a=b=c" becomes "b=c". A
							// message without '=' is shown whole.
							if (params.getValue(FieldTag.MESSAGE).contains("=")) {
								builder.append(params.getValue(
										FieldTag.MESSAGE).substring(
										params.getValue(FieldTag.MESSAGE)
												.indexOf("=") + 1));
							} else {
								builder.append(params
										.getValue(FieldTag.MESSAGE));
							}
							builder.append(" ");
						}
						// Writes the buffered comma and reason in the plain style. When neither
						// details nor message exist, this writes an empty string.
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);

					}
					// Contingency cancel-replace: the contingency heading and details, then the
					// old order from the OLD_* fields and, after "with:", the new order.
					// buildCancelReplacingContingencyMessage fills both sets of fields.
					if (params
							.getValue(FieldTag.EVENT)
							.equals(
									ReportEventType.CONTINGENCY_CANCEL_REPLACING_ORDER
											.toString())) {
						builder
								.append(ReportEventType.CONTINGENCY_CANCEL_REPLACING_ORDER
										.getDescription());
						builder.append(" - ");
						if (params.getValue(FieldTag.CONTINGENCY_ID) != null) {
							builder.append(Messages.getMessage(
									"OrderEntry", "id"));
							builder.append(": ");
							builder.append(params
									.getValue(FieldTag.CONTINGENCY_ID));
							builder.append(", ");
							if (params.getValue(FieldTag.CONTINGENCY_TYPE) != null) {
								builder.append(Messages.getMessage(
										"OrderEntry", "id_type"));
								builder.append(": ");
								builder.append(params
										.getValue(FieldTag.CONTINGENCY_TYPE));
								builder.append(", ");
							}
						}
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						// Same token colouring as the completed-contingency branch. Here a
						// trailing space goes straight to the document instead of a buffered
						// comma.
						if (params.getValue(FieldTag.CONTINGENCY_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);
							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONTINGENCY_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								if (currentToken.equalsIgnoreCase("Buy")
										|| currentToken
												.equalsIgnoreCase("Long")
										|| currentToken
												.equalsIgnoreCase("Bought")) {

									StyleConstants.setForeground(
											SetAttributes, Color.BLUE
													.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								if (currentToken.equalsIgnoreCase("Sell")
										|| currentToken
												.equalsIgnoreCase("Short")
										|| currentToken
												.equalsIgnoreCase("Sold")) {

									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								//just regular so default
								doc.insertString(doc.getLength(), currentToken,
										attrs);

							}
							doc.insertString(doc.getLength(), " ", attrs);

						}
						// The detailed form expands contract symbols through describeContract and
						// writes only old-order parts whose fields exist. The compact form after
						// the else prints stored contract names unchanged.
						if (detailed) {

							// Old order number heading: OLD_ORDER_NUMBER 1234 gives "- #1234:". It
							// is buffered and flushed at once, so the coloured side that follows
							// comes after it.
							if (params.getValue(FieldTag.OLD_ORDER_NUMBER) != null) {
								builder.append("- ");
								builder.append("#");
								builder.append(params
										.getValue(FieldTag.OLD_ORDER_NUMBER));
								builder.append(":");
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);

							// The builders in this class set OLD_LEGS only when the old order had
							// more than one leg, so a missing OLD_LEGS means the OLD_* values are
							// single, not joined with ':'.
							if (params.getValue(FieldTag.OLD_LEGS) == null) {
								if (params.getValue(FieldTag.OLD_SIDE) != null) {
									// appendSide writes the coloured Buy or Sell label and returns
									// the same document. It recolours SetAttributes, never attrs.
									doc = appendSide(params,
											FieldTag.OLD_SIDE, doc,
											SetAttributes);
								}

								if (params.getValue(FieldTag.OLD_QUANTITY) != null) {

									// representQuantity reformats quantities of contracts whose
									// names start with "FX."; any other quantity is printed as
									// stored.
									doc
											.insertString(
													doc.getLength(),
													representQuantity(
															params,
															FieldTag.OLD_QUANTITY)
															+ " ", attrs);
								}

								// A symbol the contract factory knows becomes its readable
								// description; an unknown symbol comes back unchanged from
								// describeContract. ORIGINAL_COMODITY is the fallback when no
								// contract was recorded.
								if (params.getValue(FieldTag.CONTRACT) != null) {
									builder.append(describeContract(params
											.getValue(FieldTag.CONTRACT)));
									builder.append(" ");
								} else if (params
										.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
									builder
											.append(params
													.getValue(FieldTag.ORIGINAL_COMODITY));
									builder.append(" ");
								}

								doc.insertString(doc.getLength(), builder
										.toString(), attrs);
								builder.setLength(0);

								// The old price is written as "@price" in dark red only when it
								// was recorded; the builders store it only for limit-type old
								// orders with a real price.
								if (params.getValue(FieldTag.OLD_PRICE) != null) {
									doc = appendAtValue(params,
											FieldTag.OLD_PRICE, doc,
											SetAttributes);
								}
								// For stop-with-limit old orders the limit follows the price, in a
								// brighter red, after the localized Limit label and a space.
								if (params.getValue(FieldTag.OLD_LIMIT) != null) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED
													.brighter());

									doc
											.insertString(
													doc.getLength(),
													Messages.getMessage(
															"OrderEntry",
															"Limit")
															+ " "
															+ params
																	.getValue(FieldTag.OLD_LIMIT)
															+ " ",
													SetAttributes);
								}
							} else {
								// OLD_LEGS is read with getInt. A result of -1 skips the leg loop,
								// so no leg text appears but the lifetime and "with:" still
								// follow.
								int legs = params.getInt(FieldTag.OLD_LEGS);
								if (legs != -1) {
									// Each leg reads its part of the colon-joined OLD_* values by
									// index through legPart, so OLD_SIDE and OLD_QUANTITY must
									// have at least as many parts as there are legs.
									for (int cntr = 0; cntr < legs; cntr++) {

										// Legs after the first are separated by "/", written in
										// the plain style before that leg's side.
										if (cntr > 0) {
											doc.insertString(doc.getLength(),
													"/", attrs);

										}

										// The leg's side text is compared, ignoring case, with the
										// formatter's display labels for BUY and SELL. A side that
										// matches neither writes no label but the leg's other text
										// still follows.
										if (params.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.BUY))) {
											StyleConstants.setForeground(
													SetAttributes,
													Color.BLUE.darker());

											doc
													.insertString(
															doc.getLength(),
															Messages
																	.getMessage(
																			"OrderEntry",
																			"Buy")
																	+ " ",
															SetAttributes);
										} else if (params
												.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.SELL))) {
											StyleConstants.setForeground(
													SetAttributes, Color.RED);

											doc
													.insertString(
															doc.getLength(),
															Messages
																	.getMessage(
																			"OrderEntry",
																			"Sell")
																	+ " ",
															SetAttributes);
										}

										// representLegQuantity formats one leg's quantity: with
										// OLD_QUANTITY "2:3", leg 1 starts from "3" and is only
										// reformatted for an FX contract.
										if (params
												.getValue(FieldTag.OLD_QUANTITY) != null) {
											builder
													.append(representLegQuantity(
															params,
															FieldTag.OLD_QUANTITY,
															cntr));
											builder.append(" ");
										}
										// The leg's contract symbol is split out of the joined
										// CONTRACT value before describeContract looks it up, so
										// each leg gets its own description.
										if (params
												.getValue(FieldTag.CONTRACT) != null) {
											builder
													.append(describeContract(legPart(
															params
																	.getValue(FieldTag.CONTRACT),
															cntr)));
											builder.append(" ");
										} else if (params
												.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
											builder
													.append(legPart(
															params
																	.getValue(FieldTag.ORIGINAL_COMODITY),
															cntr));
											builder.append(" ");
										}

										// Order type, price and limit apply to the whole order, so
										// they are written once, after the first leg's text has
										// been flushed.
										if (cntr == 0) {

											doc
													.insertString(
															doc.getLength(),
															builder.toString(),
															attrs);
											builder.setLength(0);
											// "@type" is written only when the old order type is
											// not the limit type; a limit order shows just its
											// "@price". A STOP type followed by a price would read
											// "@STOP @1500" when those are the stored texts.
											if (params
													.getValue(FieldTag.OLD_ORDER_TYPE) != null
													&& !params
															.getValue(FieldTag.OLD_ORDER_TYPE)
															.equalsIgnoreCase(
																	OrderTextFormatter
																			.describeOrderType(OrderType.LIMIT))) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.darker());

												doc
														.insertString(
																doc
																		.getLength(),
																"@"
																		+ params
																				.getValue(FieldTag.OLD_ORDER_TYPE)
																		+ " ",
																SetAttributes);
											}

											// appendAtValue writes the old price after the type;
											// it checks the field itself, the test here only keeps
											// the code in step with the limit test.
											if (params
													.getValue(FieldTag.OLD_PRICE) != null) {
												doc = appendAtValue(
														params,
														FieldTag.OLD_PRICE,
														doc, SetAttributes);
											}
											if (params
													.getValue(FieldTag.OLD_LIMIT) != null) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.brighter());

												doc
														.insertString(
																doc
																		.getLength(),
																Messages
																		.getMessage(
																				"OrderEntry",
																				"Limit")
																		+ params
																				.getValue(FieldTag.OLD_LIMIT)
																		+ " ",
																SetAttributes);
											}

										}
									}
								}
							}

							// Flushes whatever leg text is still buffered, then the old lifetime
							// and the "with:" bridge introduce the new order.
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							// The old lifetime is written as the localized Lifetime label, a dash
							// and the stored OLD_LIFETIME text, then a space.
							if (params.getValue(FieldTag.OLD_LIFETIME) != null) {

								doc
										.insertString(doc.getLength(), Messages
												.getMessage("OrderEntry",
														"Lifetime")
												+ "-"
												+ params
														.getValue(FieldTag.OLD_LIFETIME)
												+ " ", attrs);
							}

							// "with:" separates the old order from the new one that follows.
							doc.insertString(doc.getLength(), "with:", attrs);

							// appendOrder renders the replacement order from the non-OLD fields,
							// starting with its own "- #N:" heading.
							doc = appendOrder(doc, params, attrs);
						} else {
							// Compact form of the same old-order layout: stored contract names
							// print unchanged, and appendSide and appendAtValue test for their own
							// field, so they are called without a test here.
							if (params.getValue(FieldTag.OLD_ORDER_NUMBER) != null) {
								builder.append("- ");
								builder.append("#");
								builder.append(params
										.getValue(FieldTag.OLD_ORDER_NUMBER));
								builder.append(":");
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							if (params.getValue(FieldTag.OLD_LEGS) == null) {

								// Called without a presence test: appendSide writes nothing when
								// OLD_SIDE is missing or is not a recognized side.
								doc = appendSide(params, FieldTag.OLD_SIDE,
										doc, SetAttributes);
								doc
										.insertString(
												doc.getLength(),
												representQuantity(params,
														FieldTag.OLD_QUANTITY)
														+ " ", attrs);

								// The stored contract name is written as is, or the original
								// commodity when no contract was recorded.
								if (params.getValue(FieldTag.CONTRACT) != null) {
									builder.append(params
											.getValue(FieldTag.CONTRACT));
									builder.append(" ");
								} else {
									builder.append(params
											.getValue(FieldTag.ORIGINAL_COMODITY));
									builder.append(" ");
								}
								doc.insertString(doc.getLength(), builder
										.toString(), attrs);
								builder.setLength(0);
								// "@type" appears only for a non-limit old order type, in dark
								// red, before the "@price" run.
								if (params.getValue(FieldTag.OLD_ORDER_TYPE) != null
										&& !params
												.getValue(
														FieldTag.OLD_ORDER_TYPE)
												.equalsIgnoreCase(
														OrderTextFormatter
																.describeOrderType(OrderType.LIMIT))) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc
											.insertString(
													doc.getLength(),
													"@"
															+ params
																	.getValue(FieldTag.OLD_ORDER_TYPE)
															+ " ",
													SetAttributes);
								}
								// appendAtValue writes "@price " only when OLD_PRICE exists.
								doc = appendAtValue(params,
										FieldTag.OLD_PRICE, doc, SetAttributes);

								if (params.getValue(FieldTag.OLD_LIMIT) != null) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.brighter());

									doc.insertString(doc.getLength(), Messages
											.getMessage("OrderEntry", "Limit")
											+ " "
											+ params
													.getValue(FieldTag.OLD_LIMIT)
											+ " ", SetAttributes);
								}

							} else {
								// The leg count comes from OLD_LEGS; -1 skips the legs.
								int legs = params.getInt(FieldTag.OLD_LEGS);
								if (legs != -1) {

									for (int cntr = 0; cntr < legs; cntr++) {
										// Flushing at the top of each pass writes the previous
										// leg's quantity and contract before this leg's separator
										// and side, which go straight to the document.
										doc.insertString(doc.getLength(),
												builder.toString(), attrs);
										builder.setLength(0);
										if (cntr > 0) {
											doc.insertString(doc.getLength(),
													"/", attrs);

										}
										// Side labels in this compact branch carry no trailing
										// space, so the following quantity comes straight after
										// the label.
										if (params.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.BUY))) {
											StyleConstants.setForeground(
													SetAttributes,
													Color.BLUE.darker());

											doc.insertString(doc.getLength(),
													Messages.getMessage(
															"OrderEntry",
															"Buy"),
													SetAttributes);
										} else if (params
												.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.SELL))) {
											StyleConstants.setForeground(
													SetAttributes, Color.RED);

											doc.insertString(doc.getLength(),
													Messages.getMessage(
															"OrderEntry",
															"Sell"),
													SetAttributes);
										}

										if (params
												.getValue(FieldTag.OLD_QUANTITY) != null) {
											builder
													.append(representLegQuantity(
															params,
															FieldTag.OLD_QUANTITY,
															cntr));
										}
										// The leg's contract part is written as stored, without
										// describeContract.
										if (params
												.getValue(FieldTag.CONTRACT) != null) {
											builder
													.append(legPart(
															params
																	.getValue(FieldTag.CONTRACT),
															cntr));
										} else if (params
												.getValue(FieldTag.ORIGINAL_COMODITY) != null) {

											builder
													.append(legPart(
															params
																	.getValue(FieldTag.ORIGINAL_COMODITY),
															cntr));
											builder.append(" ");
										}
										// After the first leg only: flush, then order type, price
										// and limit, which apply to the whole order.
										if (cntr == 0) {
											doc
													.insertString(
															doc.getLength(),
															builder.toString(),
															attrs);
											builder.setLength(0);
											if (params
													.getValue(FieldTag.OLD_ORDER_TYPE) != null
													&& !params
															.getValue(FieldTag.OLD_ORDER_TYPE)
															.equalsIgnoreCase(
																	OrderTextFormatter
																			.describeOrderType(OrderType.LIMIT))) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.darker());

												doc
														.insertString(
																doc
																		.getLength(),
																"@"
																		+ params
																				.getValue(FieldTag.OLD_ORDER_TYPE)
																		+ " ",
																SetAttributes);
											}

											doc = appendAtValue(
													params,
													FieldTag.OLD_PRICE, doc,
													SetAttributes);
											if (params
													.getValue(FieldTag.OLD_LIMIT) != null) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.brighter());

												doc
														.insertString(
																doc
																		.getLength(),
																Messages
																		.getMessage(
																				"OrderEntry",
																				"Limit")
																		+ params
																				.getValue(FieldTag.OLD_LIMIT),
																SetAttributes);
											}
										}
									}
								}
							}

							// Flushes the last leg's buffered text before the lifetime.
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							if (params.getValue(FieldTag.OLD_LIFETIME) != null) {
								doc
										.insertString(doc.getLength(), Messages
												.getMessage("OrderEntry",
														"Lifetime")
												+ "-"
												+ params
														.getValue(FieldTag.OLD_LIFETIME)
												+ " ", attrs);
							}
							// "with:" leads into the new order rendered compactly below.
							doc.insertString(doc.getLength(), "with:", attrs);

							// appendOrderDetails writes the replacement order with stored contract
							// names.
							doc = appendOrderDetails(doc, params, attrs);
						}
					}

					// Contingent order placed: contingency heading and details, then the placed
					// order in detailed or compact form. buildContingentOrderPlacedMessage fills
					// these fields.
					if (params
							.getValue(FieldTag.EVENT)
							.equals(
									ReportEventType.CONTINGENCY_ORDER_PLACED
											.toString())) {
						builder
								.append(ReportEventType.CONTINGENCY_ORDER_PLACED
										.getDescription());
						builder.append(" - ");
						if (params.getValue(FieldTag.CONTINGENCY_ID) != null) {
							builder.append(Messages.getMessage(
									"OrderEntry", "id"));
							builder.append(": ");
							builder.append(params
									.getValue(FieldTag.CONTINGENCY_ID));
							builder.append(", ");
							if (params.getValue(FieldTag.CONTINGENCY_TYPE) != null) {
								builder.append(Messages.getMessage(
										"OrderEntry", "id_type"));
								builder.append(": ");
								builder.append(params
										.getValue(FieldTag.CONTINGENCY_TYPE));
								builder.append(", ");
							}
						}
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						// The coloured details use the contingency text stored as
						// CONTINGENCY_DETAILS; the same token rules as above apply.
						if (params.getValue(FieldTag.CONTINGENCY_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);
							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONTINGENCY_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								if (currentToken.equalsIgnoreCase("Buy")
										|| currentToken
												.equalsIgnoreCase("Long")
										|| currentToken
												.equalsIgnoreCase("Bought")) {

									StyleConstants.setForeground(
											SetAttributes, Color.BLUE
													.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								if (currentToken.equalsIgnoreCase("Sell")
										|| currentToken
												.equalsIgnoreCase("Short")
										|| currentToken
												.equalsIgnoreCase("Sold")) {

									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								//just regular so default
								doc.insertString(doc.getLength(), currentToken,
										attrs);

							}
							doc.insertString(doc.getLength(), " ", attrs);

						}
						// The placed order's body comes from the ORDER_NUMBER, SIDE, QUANTITY,
						// CONTRACT, type and price fields of the record.
						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {

							doc = appendOrderDetails(doc, params, attrs);
						}
					}

					// Contingency created: the same heading, details and reason layout as the
					// completed-contingency branch. The three-argument
					// buildConditionalTriggeredMessage builds records with this event.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.CREATE_CONTINGENCY.toString())) {
						builder
								.append(ReportEventType.CREATE_CONTINGENCY
										.getDescription());
						builder.append(" - ");
						if (params.getValue(FieldTag.CONTINGENCY_ID) != null) {
							builder.append(Messages.getMessage(
									"OrderEntry", "id"));
							builder.append(": ");
							builder.append(params
									.getValue(FieldTag.CONTINGENCY_ID));
							builder.append(", ");
							if (params.getValue(FieldTag.CONTINGENCY_TYPE) != null) {
								builder.append(Messages.getMessage(
										"OrderEntry", "id_type"));
								builder.append(": ");
								builder.append(params
										.getValue(FieldTag.CONTINGENCY_TYPE));
								builder.append(", ");
							}
						}
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						if (params.getValue(FieldTag.CONTINGENCY_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);
							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONTINGENCY_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								if (currentToken.equalsIgnoreCase("Buy")
										|| currentToken
												.equalsIgnoreCase("Long")
										|| currentToken
												.equalsIgnoreCase("Bought")) {

									StyleConstants.setForeground(
											SetAttributes, Color.BLUE
													.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								if (currentToken.equalsIgnoreCase("Sell")
										|| currentToken
												.equalsIgnoreCase("Short")
										|| currentToken
												.equalsIgnoreCase("Sold")) {

									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								//just regular so default
								doc.insertString(doc.getLength(), currentToken,
										attrs);

							}
							builder.append(",");
						}
						// As in the completed-contingency branch, only the text after the first
						// '=' in MESSAGE is shown as the reason.
						if (params.getValue(FieldTag.MESSAGE) != null) {
							builder.append(" ");
							builder.append(Messages.getMessage("OrderEntry",
									"Reason"));
							builder.append(":");
							builder.append(" ");
							if (params.getValue(FieldTag.MESSAGE).contains("=")) {
								builder.append(params.getValue(
										FieldTag.MESSAGE).substring(
										params.getValue(FieldTag.MESSAGE)
												.indexOf("=") + 1));
							} else {
								builder.append(params
										.getValue(FieldTag.MESSAGE));
							}
							builder.append(" ");
						}
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
					}

					// Contingency deleted: heading, details and reason. The overload of
					// buildConditionalTriggeredMessage that takes a comment stores that comment as
					// MESSAGE, which shows up here as the reason.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.DELETE_CONTINGENCY.toString())) {
						builder
								.append(ReportEventType.DELETE_CONTINGENCY
										.getDescription());
						builder.append(" - ");
						if (params.getValue(FieldTag.CONTINGENCY_ID) != null) {
							builder.append(Messages.getMessage(
									"OrderEntry", "id"));
							builder.append(": ");
							builder.append(params
									.getValue(FieldTag.CONTINGENCY_ID));
							builder.append(", ");
							if (params.getValue(FieldTag.CONTINGENCY_TYPE) != null) {
								builder.append(Messages.getMessage(
										"OrderEntry", "id_type"));
								builder.append(": ");
								builder.append(params
										.getValue(FieldTag.CONTINGENCY_TYPE));
								builder.append(", ");
							}
						}
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						if (params.getValue(FieldTag.CONTINGENCY_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);
							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONTINGENCY_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								if (currentToken.equalsIgnoreCase("Buy")
										|| currentToken
												.equalsIgnoreCase("Long")
										|| currentToken
												.equalsIgnoreCase("Bought")) {

									StyleConstants.setForeground(
											SetAttributes, Color.BLUE
													.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								if (currentToken.equalsIgnoreCase("Sell")
										|| currentToken
												.equalsIgnoreCase("Short")
										|| currentToken
												.equalsIgnoreCase("Sold")) {

									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								//just regular so default
								doc.insertString(doc.getLength(), currentToken,
										attrs);

							}
							// The comma is buffered while the space is written at once, so the
							// space reaches the document before the comma does.
							builder.append(",");
							doc.insertString(doc.getLength(), " ", attrs);

						}

						// The reason is taken from MESSAGE with the same '=' rule as the other
						// contingency branches.
						if (params.getValue(FieldTag.MESSAGE) != null) {
							builder.append(" ");
							builder.append(Messages.getMessage("OrderEntry",
									"Reason"));
							builder.append(":");
							builder.append(" ");
							if (params.getValue(FieldTag.MESSAGE).contains("=")) {
								builder.append(params.getValue(
										FieldTag.MESSAGE).substring(
										params.getValue(FieldTag.MESSAGE)
												.indexOf("=") + 1));
							} else {
								builder.append(params
										.getValue(FieldTag.MESSAGE));
							}
							builder.append(" ");
						}
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);

					}

					// Conditional order triggered: the description, then "ID: n," from
					// CONDITIONAL_ORDER_ID and the coloured CONDITIONAL_ORDER_DETAILS. No order
					// body follows.
					if (params
							.getValue(FieldTag.EVENT)
							.equals(
									ReportEventType.CONDITIONAL_ORDER_TRIGGERED
											.toString())) {
						builder
								.append(ReportEventType.CONDITIONAL_ORDER_TRIGGERED
										.getDescription());
						builder.append(" ");

						// The id part is only written when the conditional order had an id; the
						// description is always written.
						if (params.getValue(FieldTag.CONDITIONAL_ORDER_ID) != null) {

							builder.append(Messages.getMessage(
									"OrderEntry", "ID"));
							builder.append(":");
							builder.append(" ");
							builder.append(params
									.getValue(FieldTag.CONDITIONAL_ORDER_ID));
							builder.append(",");

						}

						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						// CONDITIONAL_ORDER_DETAILS is the conditional order's description,
						// coloured by the same token rules as contingency details.
						if (params.getValue(FieldTag.CONDITIONAL_ORDER_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");
							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);

							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONDITIONAL_ORDER_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								if (currentToken.equalsIgnoreCase("Buy")
										|| currentToken
												.equalsIgnoreCase("Long")
										|| currentToken
												.equalsIgnoreCase("Bought")) {

									StyleConstants.setForeground(
											SetAttributes, Color.BLUE
													.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								if (currentToken.equalsIgnoreCase("Sell")
										|| currentToken
												.equalsIgnoreCase("Short")
										|| currentToken
												.equalsIgnoreCase("Sold")) {

									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								//just regular so default
								doc.insertString(doc.getLength(), currentToken,
										attrs);

							}
							doc.insertString(doc.getLength(), " ", attrs);

						}

					}

					// Fill events share one layout. Only the leading description differs between
					// new, busted, reported and unreported fills.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.NEW_FILL.toString())
							|| params.getValue(FieldTag.EVENT).equals(
									ReportEventType.BUSTED_FILL.toString())
							|| params.getValue(FieldTag.EVENT).equals(
									ReportEventType.REPORTED_FILL.toString())
							|| params.getValue(FieldTag.EVENT).equals(
									ReportEventType.UNREPORTED_FILL.toString())) {

						// The final else covers NEW_FILL, the only event left that the outer test
						// admits.
						if (params.getValue(FieldTag.EVENT).equals(
								ReportEventType.BUSTED_FILL.toString())) {
							builder.append(ReportEventType.BUSTED_FILL
									.getDescription());
						} else if (params.getValue(FieldTag.EVENT).equals(
								ReportEventType.REPORTED_FILL.toString())) {
							builder.append(ReportEventType.REPORTED_FILL
									.getDescription());
						} else if (params.getValue(FieldTag.EVENT).equals(
								ReportEventType.UNREPORTED_FILL.toString())) {
							builder.append(ReportEventType.UNREPORTED_FILL
									.getDescription());
						} else {
							builder.append(ReportEventType.NEW_FILL
									.getDescription());
						}
						// CARE_FLAG "Y", set by the fill builders when the FilledOrder's getBooked
						// is true, adds "-Care" to the description. Any other value, or none, adds
						// nothing.
						String care = params.getValue(FieldTag.CARE_FLAG);

						if (care != null && "Y".equals(care)) {
							builder.append("-Care");
						}
						builder.append(" ");

						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						// Detailed fill line: order number, position word coloured by side,
						// open/close, quantity, contract description, put/call and strike for
						// non-option contracts, order type, price or EVEN, message, give-up and
						// EFP details.
						if (detailed) {

							// The order number heading reads "- #N:"; without a number nothing is
							// written for it.
							if (params.getValue(FieldTag.ORDER_NUMBER) != null) {
								builder.append("- ");
								builder.append("#");
								builder.append(params
										.getValue(FieldTag.ORDER_NUMBER));
								builder.append(":");
							}

							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);

							// parseSide accepts the enum name or its display text, ignoring case.
							// An unknown side gives null, and then no position word is written.
							Side side = parseSide(params
									.getValue(FieldTag.SIDE));

							// POSITION chooses the wording: NET gives Net Long or Net Short, OPEN
							// gives Long or Short, FILL gives Bought or Sold. Buys are blue and
							// sells dark red in this detailed branch.
							if (params.getValue(FieldTag.POSITION)
									.equalsIgnoreCase(OrderKind.NET.toString())) {
								if (side == Side.BUY) {
									StyleConstants.setForeground(
											SetAttributes, Color.BLUE);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Net Long"), SetAttributes);
								} else if (side == Side.SELL) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Net Short"), SetAttributes);
								}

							} else if (params.getValue(FieldTag.POSITION)
									.equalsIgnoreCase(OrderKind.OPEN.toString())) {

								if (side == Side.BUY) {
									StyleConstants.setForeground(
											SetAttributes, Color.BLUE);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Long"), SetAttributes);
								} else if (side == Side.SELL) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Short"), SetAttributes);
								}

							} else if (params
									.getValue(FieldTag.POSITION)
									.equalsIgnoreCase(OrderKind.FILL.toString())) {
								if (side == Side.BUY) {
									StyleConstants.setForeground(
											SetAttributes, Color.BLUE);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Bought"), SetAttributes);
								} else if (side == Side.SELL) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Sold"), SetAttributes);
								}

							}

							// normalizeOpenClose turns stored open/close names into display
							// labels. A colon-joined value keeps its colons, one label per leg.
							if (params.getValue(FieldTag.OPENCLOSE) != null) {

								doc
										.insertString(doc.getLength(),
												" "
														+ normalizeOpenClose(params
																.getValue(FieldTag.OPENCLOSE)),
												attrs);
							}

							// The filled quantity, with spaces on both sides, is followed by "of"
							// and the ordered quantity when the ordered quantity is at least as
							// large.
							builder.append(" "
									+ representQuantity(params,
											FieldTag.QUANTITY) + " ");
							// With ORDERED_QUANTITY 10 and QUANTITY 4 the text reads "4 of 10";
							// with ORDERED_QUANTITY 3 and QUANTITY 5 only "5" appears. Equal
							// values, 4 and 4, read "4 of 4".
							if (params.getDouble(FieldTag.ORDERED_QUANTITY) >= params
									.getDouble(FieldTag.QUANTITY)) {
								builder.append("of ");
								builder.append(representQuantity(params,
										FieldTag.ORDERED_QUANTITY));
								builder.append(" ");
							}

							// The name is written through describeContract; the lookup just below
							// is kept only to test whether the contract is an OptionContract for
							// the put/call and strike suffixes.
							String contractName = params
									.getValue(FieldTag.CONTRACT);
							Contract contract = ContractFactory.getInstance()
									.findContract(contractName);
							if (contractName != null) {
								builder.append(describeContract(contractName));
								builder.append(" ");
							} else if (params
									.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
								builder
										.append(params
												.getValue(FieldTag.ORIGINAL_COMODITY));
								builder.append(" ");
							}

							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);

							// A PUT_CALL that matches the localized Put label gives the short Put
							// label; any other value gives the short Call label. Both are skipped
							// when the contract is an OptionContract, while describeContract adds
							// Put or Call itself for contracts the factory reports as options.
							if (params.getValue(FieldTag.PUT_CALL) != null) {

								if (params
										.getValue(FieldTag.PUT_CALL)
										.equalsIgnoreCase(
												Messages.getMessage(
														"OrderEntry", "Put"))) {
									if (!(contract instanceof OptionContract)) {
										builder
												.append(Messages.getMessage(
														"OrderEntry",
														"short version Put"));
									}
								} else {

									if (!(contract instanceof OptionContract)) {
										builder.append(Messages.getMessage(
												"OrderEntry",
												"short version Call"));
									}
								}

							}

							// Every '.' is removed from the strike, so "1250.5" prints as "12505".
							// Like the put/call label, it is skipped for OptionContract instances.
							String strike = params
									.getValue(FieldTag.STRIKE);
							if (strike != null
									&& !(contract instanceof OptionContract)) {
								builder.append(strike.replaceAll("\\.", ""));
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							// "@type" is written for any non-limit fill order type, before the
							// price.
							if (params.getValue(FieldTag.ORDER_TYPE) != null
									&& !params
											.getValue(FieldTag.ORDER_TYPE)
											.equalsIgnoreCase(
													OrderTextFormatter
															.describeOrderType(OrderType.LIMIT))) {
								StyleConstants.setForeground(SetAttributes,
										Color.RED.darker());

								doc.insertString(doc.getLength(), "@"
										+ params
												.getValue(FieldTag.ORDER_TYPE)
										+ " ", SetAttributes);
							}

							// EVEN, which buildFillEventWithEven, buildReportEvent and the sent
							// check store in place of PRICE, replaces the "@price" run with its
							// own text.
							if (params.getValue(FieldTag.EVEN) != null) {

								doc.insertString(doc.getLength(), params
										.getValue(FieldTag.EVEN)
										+ " ", attrs);
							} else {

								doc = appendAtValue(params, FieldTag.PRICE,
										doc, SetAttributes);
							}
							// MESSAGE here is the FilledOrder's getOrderId2 text copied by
							// addNoteMessage, written after the localized Message label.
							if (params.getValue(FieldTag.MESSAGE) != null) {

								doc.insertString(doc.getLength(), Messages.getMessage("Order Entry","Message") + ": "
										+ params.getValue(FieldTag.MESSAGE)
										+ " ", attrs);
							}

							// Give-up text needs both firm and account. The lookup map fills the
							// "firm" and "account" placeholders of the localized "Give-up Info"
							// message.
							if (params.getValue(FieldTag.GIVEUP_ACCOUNT) != null
									&& params.getValue(FieldTag.GIVEUP_FIRM) != null) {
								HashMap lookup = new HashMap(2);
								lookup.put("firm", params
										.getValue(FieldTag.GIVEUP_FIRM));
								lookup.put("account", params
										.getValue(FieldTag.GIVEUP_ACCOUNT));
								doc.insertString(doc.getLength(), Messages
										.getMessage("OrderEntry",
												"Give-up Info", lookup), attrs);
							}

							// With a null builder describeEfp returns a separate string. It is
							// empty when no EFP fields are set, so nothing is written for ordinary
							// fills, and null after a failure, which the test also skips.
							String description = describeEfp(params, null);
							if (description != null && description.length() > 0) {
								doc.insertString(doc.getLength(), description,
										attrs);
							}
						} else {
							// Compact fill line. It differs from the detailed one in writing the
							// stored contract name, putting the order type before the put/call and
							// strike, colouring sells plain red and having no EVEN check.
							if (params.getValue(FieldTag.ORDER_NUMBER) != null) {
								builder.append("- ");
								builder.append("#");
								builder.append(params
										.getValue(FieldTag.ORDER_NUMBER));
								builder.append(":");
							}

							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							Side side = parseSide(params
									.getValue(FieldTag.SIDE));
							// Position words here carry a trailing space and sells use plain red,
							// unlike the detailed branch.
							if (params.getValue(FieldTag.POSITION)
									.equalsIgnoreCase(OrderKind.NET.toString())) {
								if (side == Side.BUY) {
									StyleConstants.setForeground(
											SetAttributes, Color.BLUE);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Net Long")
													+ " ", SetAttributes);
								} else if (side == Side.SELL) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Net Short")
													+ " ", SetAttributes);
								}
							} else if (params.getValue(FieldTag.POSITION)
									.equalsIgnoreCase(OrderKind.OPEN.toString())) {
								if (side == Side.BUY) {
									StyleConstants.setForeground(
											SetAttributes, Color.BLUE);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Long")
													+ " ", SetAttributes);
								} else if (side == Side.SELL) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Short")
													+ " ", SetAttributes);
								}
							} else if (params
									.getValue(FieldTag.POSITION)
									.equalsIgnoreCase(OrderKind.FILL.toString())) {
								if (side == Side.BUY) {
									StyleConstants.setForeground(
											SetAttributes, Color.BLUE);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Bought")
													+ " ", SetAttributes);
								} else if (side == Side.SELL) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											Messages.getMessage("OrderEntry",
													"Sold")
													+ " ", SetAttributes);
								}
							}

							if (params.getValue(FieldTag.OPENCLOSE) != null) {

								doc.insertString(doc.getLength(),
										normalizeOpenClose(params
												.getValue(FieldTag.OPENCLOSE))
												+ " ", attrs);
							}
							builder.append(representQuantity(params,
									FieldTag.QUANTITY)
									+ " ");
							if (params.getDouble(FieldTag.ORDERED_QUANTITY) >= params
									.getDouble(FieldTag.QUANTITY)) {
								builder.append("of ");
								builder.append(representQuantity(params,
										FieldTag.ORDERED_QUANTITY));
								builder.append(" ");
							}

							String contractName = params
									.getValue(FieldTag.CONTRACT);
							Contract contract = ContractFactory.getInstance()
									.findContract(contractName);
							// The stored contract name is written as is; the lookup above again
							// only decides whether option suffixes are skipped.
							if (contractName != null) {
								builder.append(contractName);
								builder.append(" ");
							} else if (params
									.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
								builder
										.append(params
												.getValue(FieldTag.ORIGINAL_COMODITY));
								builder.append(" ");
							}

							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							// In the compact line the order type run comes straight after the
							// contract, before the put/call and strike text.
							if (params.getValue(FieldTag.ORDER_TYPE) != null
									&& !params
											.getValue(FieldTag.ORDER_TYPE)
											.equalsIgnoreCase(
													OrderTextFormatter
															.describeOrderType(OrderType.LIMIT))) {
								StyleConstants.setForeground(SetAttributes,
										Color.RED.darker());

								doc.insertString(doc.getLength(), "@"
										+ params
												.getValue(FieldTag.ORDER_TYPE)
										+ " ", SetAttributes);
							}
							if (params.getValue(FieldTag.PUT_CALL) != null) {

								if (params
										.getValue(FieldTag.PUT_CALL)
										.equalsIgnoreCase(
												Messages.getMessage(
														"OrderEntry", "Put"))) {
									if (!(contract instanceof OptionContract)) {
										builder
												.append(Messages.getMessage(
														"OrderEntry",
														"short version Put"));
									}
								} else {

									if (!(contract instanceof OptionContract)) {
										builder.append(Messages.getMessage(
												"OrderEntry",
												"short version Call"));
									}
								}

							}

							String strike = params
									.getValue(FieldTag.STRIKE);
							if (strike != null
									&& !(contract instanceof OptionContract)) {
								builder.append(strike.replaceAll("\\.", ""));
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							// The compact fill always goes through appendAtValue, which writes
							// nothing when PRICE is missing, such as for an EVEN fill.
							doc = appendAtValue(params, FieldTag.PRICE, doc,
									SetAttributes);
							if (params.getValue(FieldTag.MESSAGE) != null) {

								doc.insertString(doc.getLength(), Messages.getMessage("Order Entry","Message") + ": "
										+ params.getValue(FieldTag.MESSAGE)
										+ " ", attrs);
							}

							if (params.getValue(FieldTag.GIVEUP_ACCOUNT) != null
									&& params.getValue(FieldTag.GIVEUP_FIRM) != null) {
								HashMap lookup = new HashMap(2);
								lookup.put("firm", params
										.getValue(FieldTag.GIVEUP_FIRM));
								lookup.put("account", params
										.getValue(FieldTag.GIVEUP_ACCOUNT));
								doc.insertString(doc.getLength(), Messages
										.getMessage("OrderEntry",
												"Give-up Info", lookup), attrs);
							}

							String description = describeEfp(params, null);
							if (description != null && description.length() > 0) {
								doc.insertString(doc.getLength(), description,
										attrs);
							}
						}
					}
					// Canceled order. ATTEMPT, stored as "T" when buildCancelEvent's attempt flag
					// is true, replaces the description with the literal "Canceling Order".
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_CANCELED.toString())) {

						if (params.getValue(FieldTag.ATTEMPT) != null) {
							builder.append("Canceling Order");
						} else {

							builder.append(ReportEventType.ORDER_CANCELED
									.getDescription());
						}
						builder.append(" ");
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);

						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}

					// Cancel rejected: the description and " -", then the order body. Records from
					// orderCancelRejected carry only order number, entered-by and message besides
					// the account, so the body is little more than the number heading and the
					// message.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_CANCEL_REJECTED.toString())) {
						builder
								.append(ReportEventType.ORDER_CANCEL_REJECTED
										.getDescription());
						builder.append(" -");
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);

						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}
					// Entry placed: an optional REASON prefix, the description, the order body,
					// and " - " with SERVER_SIDE_CONTINGENCY when buildOrderEntryPlacedMessage
					// recorded a routable feature.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_ENTRY_PLACED.toString())) {

						// REASON, when present, comes first and is followed by ": ".
						if (params.getValue(FieldTag.REASON) != null) {

							doc.insertString(doc.getLength(), params
									.getValue(FieldTag.REASON)
									+ ": ", attrs);

						}

						doc.insertString(doc.getLength(),
								ReportEventType.ORDER_ENTRY_PLACED
										.getDescription()
										+ " ", attrs);

						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
						// An empty SERVER_SIDE_CONTINGENCY is skipped, so no dangling " - " is
						// written.
						if (params.getValue(FieldTag.SERVER_SIDE_CONTINGENCY) != null
								&& params.getValue(
										FieldTag.SERVER_SIDE_CONTINGENCY)
										.length() > 0) {
							doc
									.insertString(
											doc.getLength(),
											" - "
													+ params
															.getValue(FieldTag.SERVER_SIDE_CONTINGENCY),
											attrs);
						}
					}

					// Order placed, rejected, status changed and suspended all write their
					// description and a space, then the order body in the chosen form.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_PLACED.toString())) {
						doc.insertString(doc.getLength(),
								ReportEventType.ORDER_PLACED.getDescription()
										+ " ", attrs);

						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}

					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_REJECTED.toString())) {
						doc.insertString(doc.getLength(),
								ReportEventType.ORDER_REJECTED.getDescription()
										+ " ", attrs);
						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_STATUS_CHANGED.toString())) {
						doc.insertString(doc.getLength(),
								ReportEventType.ORDER_STATUS_CHANGED
										.getDescription()
										+ " ", attrs);
						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_SUSPENDED.toString())) {
						builder.append(ReportEventType.ORDER_SUSPENDED
								.getDescription());
						builder.append(" ");
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}
					// Replacing order: the description, the old order from the OLD_* fields, then
					// the new order. orderReplaced builds these records.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.REPLACING_ORDER.toString())) {
						doc.insertString(doc.getLength(),
								ReportEventType.REPLACING_ORDER
										.getDescription()
										+ " ", attrs);
						// Detailed form: old number heading, old side, quantity, described
						// contract, type, price, limit and lifetime, then "with: " and the new
						// order.
						if (detailed) {

							if (params.getValue(FieldTag.OLD_ORDER_NUMBER) != null) {
								builder.append("- ");
								builder.append("#");
								builder.append(params
										.getValue(FieldTag.OLD_ORDER_NUMBER));
								builder.append(":");
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);

							// Without OLD_LEGS the old order is a single leg and its fields are
							// read whole.
							if (params.getValue(FieldTag.OLD_LEGS) == null) {

								if (params.getValue(FieldTag.OLD_SIDE) != null) {
									doc = appendSide(params,
											FieldTag.OLD_SIDE, doc,
											SetAttributes);
								}
								if (params.getValue(FieldTag.OLD_QUANTITY) != null) {

									doc
											.insertString(
													doc.getLength(),
													representQuantity(
															params,
															FieldTag.OLD_QUANTITY)
															+ " ", attrs);
								}

								if (params.getValue(FieldTag.CONTRACT) != null) {
									builder.append(describeContract(params
											.getValue(FieldTag.CONTRACT)));
									builder.append(" ");
								} else if (params
										.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
									builder
											.append(params
													.getValue(FieldTag.ORIGINAL_COMODITY));
									builder.append(" ");
								}

								doc.insertString(doc.getLength(), builder
										.toString(), attrs);
								builder.setLength(0);
								if (params.getValue(FieldTag.OLD_ORDER_TYPE) != null
										&& !params
												.getValue(
														FieldTag.OLD_ORDER_TYPE)
												.equalsIgnoreCase(
														OrderTextFormatter
																.describeOrderType(OrderType.LIMIT))) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc
											.insertString(
													doc.getLength(),
													"@"
															+ params
																	.getValue(FieldTag.OLD_ORDER_TYPE)
															+ " ",
													SetAttributes);
								}
								if (params.getValue(FieldTag.OLD_PRICE) != null) {
									doc = appendAtValue(params,
											FieldTag.OLD_PRICE, doc,
											SetAttributes);
								}

								if (params.getValue(FieldTag.OLD_LIMIT) != null) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.brighter());

									doc
											.insertString(
													doc.getLength(),
													Messages.getMessage(
															"OrderEntry",
															"Limit")
															+ " "
															+ params
																	.getValue(FieldTag.OLD_LIMIT),
													SetAttributes);
								}

							} else {
								// OLD_LEGS from getInt; -1 skips the legs.
								int legs = params.getInt(FieldTag.OLD_LEGS);
								if (legs != -1) {

									for (int cntr = 0; cntr < legs; cntr++) {

										synchronized (params) {

											if (cntr > 0) {
												doc.insertString(doc
														.getLength(), "/", attrs);

											}
										}
										// The leg side is compared with the formatter's BUY and
										// SELL display labels, ignoring case.
										if (params.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.BUY))) {
											StyleConstants.setForeground(
													SetAttributes,
													Color.BLUE.darker());

											doc
													.insertString(
															doc.getLength(),
															Messages
																	.getMessage(
																			"OrderEntry",
																			"Buy")
																	+ " ",
															SetAttributes);
										} else if (params
												.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.SELL))) {
											StyleConstants.setForeground(
													SetAttributes, Color.RED);

											doc
													.insertString(
															doc.getLength(),
															Messages
																	.getMessage(
																			"OrderEntry",
																			"Sell")
																	+ " ",
															SetAttributes);
										}

										if (params
												.getValue(FieldTag.OLD_QUANTITY) != null) {
											builder
													.append(representLegQuantity(
															params,
															FieldTag.OLD_QUANTITY,
															cntr));

										}
										builder.append(" ");
										if (params
												.getValue(FieldTag.CONTRACT) != null) {

											builder
													.append(describeContract(legPart(
															params
																	.getValue(FieldTag.CONTRACT),
															cntr)));
											builder.append(" ");
										} else {
											if (params
													.getValue(FieldTag.ORIGINAL_COMODITY) != null) {

												builder
														.append(legPart(
																params
																		.getValue(FieldTag.ORIGINAL_COMODITY),
																cntr));
											}
											builder.append(" ");
										}
										if (cntr == 0) {

											doc
													.insertString(
															doc.getLength(),
															builder.toString(),
															attrs);
											builder.setLength(0);
											if (params
													.getValue(FieldTag.OLD_ORDER_TYPE) != null
													&& !params
															.getValue(FieldTag.OLD_ORDER_TYPE)
															.equalsIgnoreCase(
																	OrderTextFormatter
																			.describeOrderType(OrderType.LIMIT))) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.darker());

												doc
														.insertString(
																doc
																		.getLength(),
																"@"
																		+ params
																				.getValue(FieldTag.OLD_ORDER_TYPE)
																		+ " ",
																SetAttributes);
											}
											if (params
													.getValue(FieldTag.OLD_PRICE) != null) {
												doc = appendAtValue(
														params,
														FieldTag.OLD_PRICE,
														doc, SetAttributes);
											}

											if (params
													.getValue(FieldTag.OLD_LIMIT) != null) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.brighter());

												doc
														.insertString(
																doc
																		.getLength(),
																Messages
																		.getMessage(
																				"OrderEntry",
																				"Limit")
																		+ params
																				.getValue(FieldTag.OLD_LIMIT)
																		+ " ",
																SetAttributes);
											}

										}
									}
								}
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);

							if (params.getValue(FieldTag.OLD_LIFETIME) != null) {
								doc
										.insertString(doc.getLength(), Messages
												.getMessage("OrderEntry",
														"Lifetime")
												+ "-"
												+ params
														.getValue(FieldTag.OLD_LIFETIME)
												+ " ", attrs);
							}
							// "with: " is used only when something beyond the description and its
							// space was written. If the description had 15 characters the document
							// holds 16 at that point; any old-order text makes it longer and
							// selects "with: ", otherwise "- " leads straight into the new order.
							if (doc.getLength() > ReportEventType.REPLACING_ORDER
									.getDescription().length() + 1) {

								doc.insertString(doc.getLength(), "with: ",
										attrs);
							} else {

								doc.insertString(doc.getLength(), "- ", attrs);
							}
							doc = appendOrder(doc, params, attrs);
						} else {

							// Compact form: stored contract names, side labels without trailing
							// spaces in the multi-leg part, and appendOrderDetails for the new
							// order.
							if (params.getValue(FieldTag.OLD_ORDER_NUMBER) != null) {
								builder.append("- ");
								builder.append("#");
								builder.append(params
										.getValue(FieldTag.OLD_ORDER_NUMBER));
								builder.append(":");
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							// Without OLD_LEGS the single-leg fields are read whole.
							if (params.getValue(FieldTag.OLD_LEGS) == null) {

								doc = appendSide(params, FieldTag.OLD_SIDE,
										doc, SetAttributes);
								doc
										.insertString(
												doc.getLength(),
												representQuantity(params,
														FieldTag.OLD_QUANTITY)
														+ " ", attrs);

								if (params.getValue(FieldTag.CONTRACT) != null) {
									builder.append(params
											.getValue(FieldTag.CONTRACT));
									builder.append(" ");
								} else if (params
										.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
									builder
											.append(params
													.getValue(FieldTag.ORIGINAL_COMODITY));
									builder.append(" ");
								}

								doc.insertString(doc.getLength(), builder
										.toString(), attrs);
								builder.setLength(0);
								if (params.getValue(FieldTag.OLD_ORDER_TYPE) != null
										&& !params
												.getValue(
														FieldTag.OLD_ORDER_TYPE)
												.equalsIgnoreCase(
														OrderTextFormatter
																.describeOrderType(OrderType.LIMIT))) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc
											.insertString(
													doc.getLength(),
													"@"
															+ params
																	.getValue(FieldTag.OLD_ORDER_TYPE)
															+ " ",
													SetAttributes);
								}
								doc = appendAtValue(params,
										FieldTag.OLD_PRICE, doc, SetAttributes);

								if (params.getValue(FieldTag.OLD_LIMIT) != null) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.brighter());

									doc
											.insertString(
													doc.getLength(),
													Messages.getMessage(
															"OrderEntry",
															"Limit")
															+ params
																	.getValue(FieldTag.OLD_LIMIT)
															+ " ",
													SetAttributes);
								}

							} else {
								// OLD_LEGS gives the leg count for the compact multi-leg old
								// order; -1 skips it.
								int legs = params.getInt(FieldTag.OLD_LEGS);
								if (legs != -1) {

									for (int cntr = 0; cntr < legs; cntr++) {
										if (cntr > 0) {
											doc.insertString(doc.getLength(),
													"/", attrs);

										}
										if (params.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.BUY))) {
											StyleConstants.setForeground(
													SetAttributes,
													Color.BLUE.darker());

											doc.insertString(doc.getLength(),
													Messages.getMessage(
															"OrderEntry",
															"Buy"),
													SetAttributes);
										} else if (params
												.getValue(FieldTag.OLD_SIDE) != null
												&& legPart(
														params
																.getValue(FieldTag.OLD_SIDE),
														cntr).equalsIgnoreCase(
														OrderTextFormatter
																.describeSide(Side.SELL))) {
											StyleConstants.setForeground(
													SetAttributes, Color.RED);

											doc.insertString(doc.getLength(),
													Messages.getMessage(
															"OrderEntry",
															"Sell"),
													SetAttributes);
										}
										if (params
												.getValue(FieldTag.OLD_QUANTITY) != null) {
											builder
													.append(representLegQuantity(
															params,
															FieldTag.OLD_QUANTITY,
															cntr));
										}

										if (params
												.getValue(FieldTag.CONTRACT) != null) {
											builder
													.append(legPart(
															params
																	.getValue(FieldTag.CONTRACT),
															cntr));
										} else if (params
												.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
											builder
													.append(legPart(
															params
																	.getValue(FieldTag.ORIGINAL_COMODITY),
															cntr));
											builder.append(" ");
										}
										if (cntr == 0) {

											doc
													.insertString(
															doc.getLength(),
															builder.toString(),
															attrs);
											builder.setLength(0);
											if (params
													.getValue(FieldTag.OLD_ORDER_TYPE) != null
													&& !params
															.getValue(FieldTag.OLD_ORDER_TYPE)
															.equalsIgnoreCase(
																	OrderTextFormatter
																			.describeOrderType(OrderType.LIMIT))) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.darker());

												doc
														.insertString(
																doc
																		.getLength(),
																"@"
																		+ params
																				.getValue(FieldTag.OLD_ORDER_TYPE)
																		+ " ",
																SetAttributes);
											}

											if (params
													.getValue(FieldTag.OLD_PRICE) != null) {

												doc = appendAtValue(
														params,
														FieldTag.OLD_PRICE,
														doc, SetAttributes);
											}

											if (params
													.getValue(FieldTag.OLD_LIMIT) != null) {
												StyleConstants
														.setForeground(
																SetAttributes,
																Color.RED
																		.brighter());

												doc
														.insertString(
																doc
																		.getLength(),
																Messages
																		.getMessage(
																				"OrderEntry",
																				"Limit")
																		+ params
																				.getValue(FieldTag.OLD_LIMIT),
																SetAttributes);
											}

										}
									}
								}
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
							if (params.getValue(FieldTag.OLD_LIFETIME) != null) {
								doc
										.insertString(doc.getLength(), Messages
												.getMessage("OrderEntry",
														"Lifetime")
												+ "-"
												+ params
														.getValue(FieldTag.OLD_LIFETIME)
												+ " ", attrs);
							}
							// Same length test as the detailed form: "with: " only when old-order
							// text follows the description.
							if (doc.getLength() > ReportEventType.REPLACING_ORDER
									.getDescription().length() + 1) {

								doc.insertString(doc.getLength(), "with: ",
										attrs);
							} else {

								doc.insertString(doc.getLength(), "- ", attrs);
							}
							doc = appendOrderDetails(doc, params, attrs);

						}
					}

					// Contingency order canceled. ATTEMPT, set when buildCancelContingencyMessage
					// is called with attempt true, selects the literal "Canceling Contingency
					// Order - " heading.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.CANCEL_CONTINGENCY_ORDER.toString())) {

						// Either heading ends with " - " so the contingency id follows on the same
						// line.
						if (params.getValue(FieldTag.ATTEMPT) != null) {

							doc.insertString(doc.getLength(),
									"Canceling Contingency Order - ", attrs);
						} else {
							doc.insertString(doc.getLength(),
									ReportEventType.CANCEL_CONTINGENCY_ORDER
											.getDescription()
											+ " - ", attrs);

						}
						// The id and type come after the heading; buildCancelContingencyMessage
						// stores the contingency's display name as the type and its type name as
						// the details.
						if (params.getValue(FieldTag.CONTINGENCY_ID) != null) {
							builder.append(Messages.getMessage(
									"OrderEntry", "id"));
							builder.append(": ");
							builder.append(params
									.getValue(FieldTag.CONTINGENCY_ID));
							builder.append(", ");
							if (params.getValue(FieldTag.CONTINGENCY_TYPE) != null) {
								builder.append(Messages.getMessage(
										"OrderEntry", "id_type"));
								builder.append(": ");
								builder.append(params
										.getValue(FieldTag.CONTINGENCY_TYPE));
								builder.append(", ");
							}
						}
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						// The details are coloured token by token as in the other contingency
						// branches, then a space before the order body.
						if (params.getValue(FieldTag.CONTINGENCY_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);
							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONTINGENCY_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								if (currentToken.equalsIgnoreCase("Buy")
										|| currentToken
												.equalsIgnoreCase("Long")
										|| currentToken
												.equalsIgnoreCase("Bought")) {

									StyleConstants.setForeground(
											SetAttributes, Color.BLUE
													.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								if (currentToken.equalsIgnoreCase("Sell")
										|| currentToken
												.equalsIgnoreCase("Short")
										|| currentToken
												.equalsIgnoreCase("Sold")) {

									StyleConstants.setForeground(
											SetAttributes, Color.RED);

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}
								//just regular so default
								doc.insertString(doc.getLength(), currentToken,
										attrs);

							}
							doc.insertString(doc.getLength(), " ", attrs);
						}
						// The canceled order's body follows the contingency part, detailed or
						// compact.
						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}
				}

				// Returns the buffer to the pool once all branches for a structured record have
				// run.
				StringBuilderPool.recycle(builder);
				return doc;
			} else {
				// old order event text
				appendOldOrderText(params, attrs, doc, detailed);
				// The document passed to appendOldOrderText is filled in place, so it is returned
				// directly.
				return doc;
			}

		} catch (Exception ex) {
			// Any exception during rendering is reported and the partly written document returned,
			// so the log still shows as much of the line as was built.
			ErrorReporter.report(ex,AuditEventBuilder.class);
			return doc;
		}

	}


    /**
     * Renders records whose SPECIAL_INSTRUCTION is "Old": a heading from the event code and order
     * number, then MESSAGE with side words and @ tokens coloured. Records with any other
     * instruction leave the document unchanged. Writes into the given document rather than
     * returning one.
     */
    private static void appendOldOrderText(ParamMap params, SimpleAttributeSet styles, StyledLogDocument document, boolean isLog) {
        try {
            // Coloured runs use this copy, so styles stays the plain style for ordinary tokens.
            final SimpleAttributeSet styles2 = (SimpleAttributeSet) styles.clone();
            // The instruction value must be exactly "Old", with that case.
            if (params.getValue(FieldTag.SPECIAL_INSTRUCTION).equals("Old")) {
                if (params.getValue(FieldTag.EVENT) != null) {
                    // ReportEventType.fromCode maps the stored EVENT code back to its enum so its
                    // description can head the line.
                    document.insertString(document.getLength(),
                                          ReportEventType.fromCode(params.getValue(FieldTag.EVENT)).getDescription() + " ", styles);
                    // With an order number the heading ends " - #N:"; without one it ends in a
                    // bare "-".
                    if (params.getValue(FieldTag.ORDER_NUMBER) != null) {
                        document.insertString(document.getLength(), " " + "-" + " #" + params.getValue(FieldTag.ORDER_NUMBER) + ":", styles);
                    } else {
                        document.insertString(document.getLength(), "-", styles);
                    }
                }
                if (params.getValue(FieldTag.MESSAGE) != null) {
                    // Side words are matched against the localized labels, so the colouring
                    // follows the language the messages are loaded in.
                    final String buy = Messages.getMessage("OrderEntry", "Buy");
                    final String bought = Messages.getMessage("OrderEntry", "Bought");
                    final String Long = Messages.getMessage("OrderEntry", "Long");

                    final String sell = Messages.getMessage("OrderEntry", "Sell");
                    final String Short = Messages.getMessage("OrderEntry", "Short");
                    final String sold = Messages.getMessage("OrderEntry", "Sold");

                    final String message = params.getValue(FieldTag.MESSAGE);

                    // An empty document means no EVENT heading was written, so the whole message
                    // is written plain, without trimming or colouring.
                    if (document.getLength() == 0) {
                        document.insertString(document.getLength(), message, styles);
                    } else {
                        String newMessage = message;
                        // A message with a ':' that does not mention Instructions keeps only the
                        // text after its first ':', so "Order #123: Buy 5 ESZ" becomes " Buy 5
                        // ESZ" and the number already in the heading is not repeated.
                        if (message.contains(":") && !message.contains("Instructions")) {
                            newMessage = message.substring(message.indexOf(":") + 1);
                        } else {
                            // Otherwise, if the order number appears in the message, everything up
                            // to and including its last occurrence is dropped: with ORDER_NUMBER
                            // "123", "Order 123 filled" becomes " filled". When the number is not
                            // found the message is kept whole.
                            int orderNumPos = -1;
                            if (params.getValue(FieldTag.ORDER_NUMBER) != null) {
                                orderNumPos = message.lastIndexOf(params.getValue(FieldTag.ORDER_NUMBER));
                            }
                            if (orderNumPos != -1) {
                                newMessage = message.substring(orderNumPos + params.getValue(FieldTag.ORDER_NUMBER).length());
                            }
                        }

                        // Spaces come back as tokens, so spacing is kept while each word gets its
                        // own colour.
                        final StringTokenizer tokenizer = new StringTokenizer(newMessage, " ", true);
                        while (tokenizer.hasMoreTokens()) {
                            final String token = tokenizer.nextToken();
                            // @ tokens are dark red, buy words dark blue, sell words red, and
                            // everything else plain; the @ test comes first.
                            if (token.startsWith("@")) {
                                StyleConstants.setForeground(styles2, Color.RED.darker());
                                document.insertString(document.getLength(), token, styles2);
                            } else if (token.equalsIgnoreCase(buy) || token.equalsIgnoreCase(Long) || token.equalsIgnoreCase(bought)) {
                                StyleConstants.setForeground(styles2, Color.BLUE.darker());
                                document.insertString(document.getLength(), token, styles2);

                            } else if (token.equalsIgnoreCase(sell) || token.equalsIgnoreCase(Short) || token.equalsIgnoreCase(sold)) {
                                StyleConstants.setForeground(styles2, Color.RED);
                                document.insertString(document.getLength(), token, styles2);

                            } else {
                                document.insertString(document.getLength(), token, styles);
                            }

                        }
                    }
                }
            }
        } catch (Exception E) {
            // A failure is reported; the caller still returns the document with whatever was
            // written.
            ErrorReporter.report(E, AuditEventBuilder.class);
        }
    }


    /**
     * Writes the localized Buy or Sell label plus a space for the side stored under key: dark blue
     * for buys, red for sells, nothing for a missing or unrecognized side. It sets the foreground
     * on styles itself, so every caller here passes a cloned working set. Returns the same
     * document so callers can reassign it.
     */
    private static StyledLogDocument appendSide(ParamMap paramMap, FieldTag key, StyledLogDocument document, SimpleAttributeSet styles) {
        if (paramMap.getValue(key) != null) {
            final Side s = parseSide(paramMap.getValue(key));
            if (s == Side.BUY) {
                StyleConstants.setForeground(styles, Color.BLUE.darker());
                try {
                    document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Buy") + " ", styles);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e, AuditEventBuilder.class);
                }

            } else if (s == Side.SELL) {
                StyleConstants.setForeground(styles, Color.RED);
                try {
                    document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Sell") + " ", styles);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e, AuditEventBuilder.class);
                }
            }
        }
        return document;
    }


    private static StyledLogDocument appendAtValue(ParamMap paramMap, FieldTag key, StyledLogDocument document,
                                                   SimpleAttributeSet styles) {
        if (paramMap.getValue(key) != null) {
            StyleConstants.setForeground(styles, Color.RED.darker());
            try {
                document.insertString(document.getLength(), "@" + paramMap.getValue(key) + " ", styles);
            } catch (BadLocationException e) {
                e.printStackTrace();
                ErrorReporter.report(e, AuditEventBuilder.class);
            }
        }
        return document;
    }


    /**
     * Compact order body: a heading with the order number, then side, open/close, quantity,
     * iceberg or QTS parameter and stored contract name, followed by coloured type, price, limit
     * and EFP offset, then lifetime, give-up, EFP, status, canceled-by and message. Multi-leg
     * records repeat the leg part for each leg. Exceptions are reported and the document returned
     * as far as it got.
     */
    private static StyledLogDocument appendOrderDetails(StyledLogDocument document, ParamMap paramMap,
                                                        SimpleAttributeSet styles) {
        try {
            // Plain text is buffered in text and flushed before each coloured run; coloured runs
            // use styles2 so styles stays plain.
            final StringBuilder text = StringBuilderPool.borrow();
            final SimpleAttributeSet styles2 = (SimpleAttributeSet) styles.clone();

            // With an order number but no status, the plain "#N:" header is written. Unplaced
            // orders show "#unplaced:N" with no trailing colon.
            if (paramMap.getValue(FieldTag.ORDER_NUMBER) != null) {
                // The status is compared with the display text of the two unplaced states,
                // ignoring case.
                if (paramMap.getValue(FieldTag.ORDER_STATUS) != null) {
                    if (paramMap.getValue(FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED)) ||
                        paramMap.getValue(FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED_DELETED))) {
                        document.insertString(document.getLength(), "-" + " " + "#unplaced:" + paramMap.getValue(FieldTag.ORDER_NUMBER), styles);
                    }
                    else {
                        document.insertString(document.getLength(), "-" + " " + "#" + paramMap.getValue(FieldTag.ORDER_NUMBER) + ":", styles);
                    }
                } else {
                    document.insertString(document.getLength(), "-" + " " + "#" + paramMap.getValue(FieldTag.ORDER_NUMBER) + ":", styles);
                }
            } else {
                document.insertString(document.getLength(), "-" + " ", styles);
            }

            // The builders store LEGS only for orders with more than one leg; without it every
            // field is read whole.
            if (paramMap.getValue(FieldTag.LEGS) == null) {
                if (paramMap.getValue(FieldTag.SIDE) != null) {
                    document = appendSide(paramMap, FieldTag.SIDE, document, styles2);
                }
                if (paramMap.getValue(FieldTag.OPENCLOSE) != null) {
                    text.append(normalizeOpenClose(paramMap.getValue(FieldTag.OPENCLOSE)));
                    text.append(" ");
                }

                // REMAINING_QUANTITY is preferred over QUANTITY, so an order of 10 with 4 left
                // shows 4. Single-leg records from orderReplaced, orderRejected and orderSuspended
                // carry no remaining quantity and show the total.
                if (paramMap.getValue(FieldTag.REMAINING_QUANTITY) != null) {
                    text.append(representQuantity(paramMap, FieldTag.REMAINING_QUANTITY)).append(" ");
                } else if (paramMap.getValue(FieldTag.QUANTITY) != null) {
                    text.append(representQuantity(paramMap, FieldTag.QUANTITY)).append(" ");
                }

                // Iceberg and QTS orders show their parameter in parentheses: an iceberg with
                // CONTINGENCY_PARAM 5 adds "(5) ". Any other feature adds nothing here.
                if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                    if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                        text.append("(");
                        text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                        text.append(")");
                        text.append(" ");
                    } else if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                        text.append("(");
                        text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                        text.append(")");
                        text.append(" ");
                    }
                }

                if (paramMap.getValue(FieldTag.CONTRACT) != null) {
                    text.append(paramMap.getValue(FieldTag.CONTRACT)).append(" ");
                } else if (paramMap.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
                    text.append(paramMap.getValue(FieldTag.ORIGINAL_COMODITY)).append(" ");
                }

                // Flushes side, open/close, quantity and contract before the coloured order type
                // and price.
                document.insertString(document.getLength(), text.toString(), styles);

                text.setLength(0);
                if (paramMap.getValue(FieldTag.ORDER_TYPE) != null &&
                    !paramMap.getValue(FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                    StyleConstants.setForeground(styles2, Color.RED.darker());
                    document.insertString(document.getLength(), "@" + paramMap.getValue(FieldTag.ORDER_TYPE) + " ", styles2);
                }
                // appendAtValue adds "@price" in dark red after any "@type" run.
                if (paramMap.getValue(FieldTag.PRICE) != null) {
                    document = appendAtValue(paramMap, FieldTag.PRICE, document, styles2);
                }
                // The limit is shown with the localized Limit label, a space and the value, in
                // brighter red.
                if (paramMap.getValue(FieldTag.LIMIT) != null) {
                    StyleConstants.setForeground(styles2, Color.RED.brighter());
                    document.insertString(
                            document.getLength(),
                            Messages.getMessage("OrderEntry", "Limit") + " " + paramMap.getValue(FieldTag.LIMIT) + " ", styles2);
                }
                // the EFP offset follows the price
                final String priceSpread = paramMap.getValue(FieldTag.EFP_OFFSET);
                if (priceSpread != null && priceSpread.length() > 0) {
                    document.insertString(document.getLength(), priceSpread + " ", styles2);
                }
            } else {
                // LEGS is read with getInt; -1 skips the per-leg text, leaving just the heading
                // and the trailing fields.
                final int legs = paramMap.getInt(FieldTag.LEGS);
                if (legs != -1) {
                    for (int index = 0; index < legs; index++) {
                        // Flushing at the top of each pass writes the previous leg's buffered text
                        // before this leg's separator and side.
                        document.insertString(document.getLength(), text.toString(), styles);

                        text.setLength(0);
                        // if not the first leg then add the leg separator symbol
                        if (index > 0) {
                            document.insertString(document.getLength(), "/ ", styles);
                        }

                        if (paramMap.getValue(FieldTag.OPENCLOSE) != null) {
                            // Open/close, side, quantity and contract are picked per leg by index
                            // from their colon-joined values: SIDE "BUY:SELL" gives BUY for leg 0
                            // and SELL for leg 1.
                            text.append(normalizeOpenClose(legPart(paramMap.getValue(FieldTag.OPENCLOSE), index)));
                            text.append(" ");
                        }

                        if (paramMap.getValue(FieldTag.SIDE) != null) {
                            final Side s = parseSide(legPart(paramMap.getValue(FieldTag.SIDE), index));
                            if (s == Side.BUY) {
                                StyleConstants.setForeground(styles2, Color.BLUE.darker());
                                document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Buy") + " ", styles2);
                            } else if (s == Side.SELL) {
                                StyleConstants.setForeground(styles2, Color.RED);
                                document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Sell") + " ", styles2);
                            }
                        }
                        // The remaining quantity of this leg is preferred, as in the single-leg
                        // case.
                        if (paramMap.getValue(FieldTag.REMAINING_QUANTITY) != null) {
                            text.append(representLegQuantity(paramMap, FieldTag.REMAINING_QUANTITY, index)).append(" ");
                        } else if (paramMap.getValue(FieldTag.QUANTITY) != null) {
                            text.append(representLegQuantity(paramMap, FieldTag.QUANTITY, index)).append(" ");
                        }
                        if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                            if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                                text.append("(");
                                text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                                text.append(")");
                                text.append(" ");
                            } else if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                                text.append("(");
                                text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                                text.append(")");
                                text.append(" ");
                            }
                        }

                        if (paramMap.getValue(FieldTag.CONTRACT) != null) {
                            text.append(legPart(paramMap.getValue(FieldTag.CONTRACT), index)).append(" ");
                        } else if (paramMap.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
                            text.append(legPart(paramMap.getValue(FieldTag.ORIGINAL_COMODITY), index)).append(" ");
                        }
                        // After the first leg the buffered text is flushed so the type, price,
                        // limit and offset follow that leg directly.
                        if (index == 0) {
                            // Order type, price and limit are put after first leg only
                            document.insertString(document.getLength(), text.toString(), styles);

                            text.setLength(0);
                            if (paramMap.getValue(FieldTag.ORDER_TYPE) != null &&
                                !paramMap.getValue(FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                                StyleConstants.setForeground(styles2, Color.RED.darker());
                                document.insertString(
                                        document.getLength(), "@" + paramMap.getValue(FieldTag.ORDER_TYPE) + " ",
                                        styles2);
                            }

                            if (paramMap.getValue(FieldTag.PRICE) != null) {
                                document = appendAtValue(paramMap, FieldTag.PRICE, document, styles2);
                                text.append(" ");
                            }

                            if (paramMap.getValue(FieldTag.LIMIT) != null) {
                                StyleConstants.setForeground(styles2, Color.RED.brighter());
                                document.insertString(
                                        document.getLength(),
                                        Messages.getMessage("OrderEntry", "Limit") + " " + paramMap.getValue(FieldTag.LIMIT) +
                                        " ", styles2);
                            }
                            final String priceSpread = paramMap.getValue(FieldTag.EFP_OFFSET);
                            if (priceSpread != null && priceSpread.length() > 0) {
                                document.insertString(document.getLength(), priceSpread + " ", styles2);
                            }
                        }
                    }
                }
            }

            // Lifetime with the FAK minimum in parentheses: LIFETIME text X and MIN_QTY 5 give the
            // Lifetime label, "-X(5)" and a space. MIN_QTY is only recorded for FAK orders.
            if (paramMap.getValue(FieldTag.LIFETIME) != null) {
                text.append(Messages.getMessage("OrderEntry", "Lifetime")).append("-").append(paramMap.getValue(FieldTag.LIFETIME));
                if (paramMap.getValue(FieldTag.MIN_QTY) != null) {
                    text.append("(").append(paramMap.getValue(FieldTag.MIN_QTY)).append(")");
                }
                text.append(" ");
            }
            // Give-up text needs both firm and account, filled into the localized "Give-up Info"
            // message.
            if (paramMap.getValue(FieldTag.GIVEUP_ACCOUNT) != null && paramMap.getValue(FieldTag.GIVEUP_FIRM) != null) {
                final HashMap map = new HashMap(2);
                map.put("firm", paramMap.getValue(FieldTag.GIVEUP_FIRM));
                map.put("account", paramMap.getValue(FieldTag.GIVEUP_ACCOUNT));
                text.append(Messages.getMessage("OrderEntry", "Give-up Info", map)).append(" ");
            }
            // describeEfp appends straight into text here, so the EFP description joins the same
            // flush; its return value is not needed.
            if (paramMap.getValue(FieldTag.EFP_FIRM) != null || paramMap.getValue(FieldTag.EFP_ACCOUNT) != null ||
                paramMap.getValue(FieldTag.EFP_CONTRACT) != null || paramMap.getValue(FieldTag.ENLT_ACC_OF_TP_CLIENT) != null) {
                describeEfp(paramMap, text);
                text.append(" ");
            }

            // The stored status label is parsed back to an OrderStatus and described again for
            // display; "-Care" follows when CARE_FLAG is "Y".
            if (paramMap.getValue(FieldTag.ORDER_STATUS) != null) {
                text.append(Messages.getMessage("OrderEntry", "Status")).append("-").append(
                        OrderTextFormatter.describeOrderStatus
                        (OeDefaults.BuySellCodec.parseOrderStatus(paramMap.getValue(FieldTag.ORDER_STATUS))));
                String tempValue = paramMap.getValue(FieldTag.CARE_FLAG);
                if (tempValue != null && tempValue.equals("Y")) {
                    text.append("-Care");
                }
                text.append(" ");
            }
            // CANCELED_BY is the order's canceled-by tag, copied by addCanceledBy only when it is
            // not empty.
            if (paramMap.getValue(FieldTag.CANCELED_BY) != null) {
                text.append(Messages.getMessage("OrderEntry", "id_oal_canceled_by"));
                text.append("-").append(paramMap.getValue(FieldTag.CANCELED_BY));
                text.append(" ");
            }
            // All trailing plain fields go out in one flush in the plain style.
            document.insertString(document.getLength(), text.toString(), styles);
            // A blank message is skipped; trim() makes a MESSAGE of only spaces count as blank.
            // The message is written last, after the localized Message label.
            if (paramMap.getValue(FieldTag.MESSAGE) != null && paramMap.getValue(FieldTag.MESSAGE).trim().length() > 0) {
                document.insertString(document.getLength(), Messages.getMessage("Order Entry", "Message") + ": " + paramMap.getValue(FieldTag.MESSAGE), styles);
            }
            StringBuilderPool.recycle(text);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return document;
    }


    /**
     * Detailed order body with the same layout as appendOrderDetails, except that contract symbols
     * are expanded through describeContract, the unplaced heading ends with a space, the Limit
     * label is joined to its value, and multi-leg records holding only ORIGINAL_COMODITY put the
     * localized "Original Comodity" label before each leg's commodity.
     */
    private static StyledLogDocument appendOrder(StyledLogDocument doc, ParamMap oal, SimpleAttributeSet styleSet) {
        try {
            final StringBuilder sb = StringBuilderPool.borrow();
            final SimpleAttributeSet working = (SimpleAttributeSet) styleSet.clone();

            // A number with no status writes the plain "- #N:" prefix. The bare "- " prefix is
            // written only when there is no order number.
            if (oal.getValue(FieldTag.ORDER_NUMBER) != null) {
                // An unplaced or unplaced-deleted status, compared ignoring case, gets the
                // "#unplaced:" form.
                if (oal.getValue(FieldTag.ORDER_STATUS) != null) {
                    if (!oal.getValue(FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED))
                            && !oal.getValue(FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED_DELETED))) {
                        doc.insertString(doc.getLength(), "- #" + oal.getValue(FieldTag.ORDER_NUMBER) + ":", styleSet);
                    } else {
                        doc.insertString(doc.getLength(), "- #unplaced:" + oal.getValue(FieldTag.ORDER_NUMBER) + " ", styleSet);
                    }
                } else {
                    doc.insertString(doc.getLength(), "- #" + oal.getValue(FieldTag.ORDER_NUMBER) + ":", styleSet);
                }
            } else {
                doc.insertString(doc.getLength(), "- ", styleSet);
            }

            if (oal.getValue(FieldTag.LEGS) == null) {
                // appendSide tests SIDE itself, so no presence check is needed here.
                doc = appendSide(oal, FieldTag.SIDE, doc, working);
                if (oal.getValue(FieldTag.OPENCLOSE) != null) {
                    sb.append(normalizeOpenClose(oal.getValue(FieldTag.OPENCLOSE)));
                    sb.append(" ");
                }
                // REMAINING_QUANTITY wins over QUANTITY; when neither exists no quantity is
                // written.
                if (oal.getValue(FieldTag.REMAINING_QUANTITY) != null) {
                    sb.append(representQuantity(oal, FieldTag.REMAINING_QUANTITY));
                    sb.append(" ");
                } else if (oal.getValue(FieldTag.QUANTITY) != null) {
                    sb.append(representQuantity(oal, FieldTag.QUANTITY));
                    sb.append(" ");
                }
                if (oal.getValue(FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                    if (oal.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                        sb.append("(");
                        sb.append(oal.getValue(FieldTag.CONTINGENCY_PARAM));
                        sb.append(")");
                        sb.append(" ");
                    } else if (oal.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                        sb.append("(");
                        sb.append(oal.getValue(FieldTag.CONTINGENCY_PARAM));
                        sb.append(")");
                        sb.append(" ");
                    }
                }
                // describeContract turns a known symbol into pricing code, year, instrument and
                // option details; the else branch adds a space even when no commodity exists.
                if (oal.getValue(FieldTag.CONTRACT) != null) {
                    sb.append(describeContract(oal.getValue(FieldTag.CONTRACT)));
                    sb.append(" ");
                } else {
                    if (oal.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
                        sb.append(oal.getValue(FieldTag.ORIGINAL_COMODITY));
                    }
                    sb.append(" ");
                }
                doc.insertString(doc.getLength(), sb.toString(), styleSet);
                sb.setLength(0);
                if (oal.getValue(FieldTag.ORDER_TYPE) != null && !oal.getValue(FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                    StyleConstants.setForeground(working, Color.RED.darker());
                    doc.insertString(doc.getLength(), "@" + oal.getValue(FieldTag.ORDER_TYPE) + " ", working);
                }
                if (oal.getValue(FieldTag.PRICE) != null) {
                    doc = appendAtValue(oal, FieldTag.PRICE, doc, working);
                }
                if (oal.getValue(FieldTag.LIMIT) != null) {
                    StyleConstants.setForeground(working, Color.RED.brighter());
                    // The localized Limit label is followed directly by the value, in brighter
                    // red.
                    doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Limit") + oal.getValue(FieldTag.LIMIT) + " ", working);
                }

                // The EFP offset comes from addPriceAndLimit or addLegPriceAndLimit and is written
                // right after price and limit, in whatever colour working was last given.
                final String efpOffset = oal.getValue(FieldTag.EFP_OFFSET);
                if (efpOffset != null && efpOffset.length() > 0) {
                    doc.insertString(doc.getLength(), efpOffset + " ", working);
                }
            } else {
                // Legs are read by index from colon-joined values; -1 from getInt skips them.
                final int legsCount = oal.getInt(FieldTag.LEGS);
                if (legsCount != -1) {
                    for (int j = 0; j < legsCount; j++) {
                        doc.insertString(doc.getLength(), sb.toString(), styleSet);
                        sb.setLength(0);
                        // Legs after the first are preceded by "/ ", in the plain style.
                        if (j > 0) {
                            doc.insertString(doc.getLength(), "/ ", styleSet);
                        }
                        if (oal.getValue(FieldTag.OPENCLOSE) != null) {
                            sb.append(normalizeOpenClose(legPart(oal.getValue(FieldTag.OPENCLOSE), j)));
                            sb.append(" ");
                        }
                        if (oal.getValue(FieldTag.SIDE) != null) {
                            final Side side = parseSide(legPart(oal.getValue(FieldTag.SIDE), j));
                            if (side == Side.BUY) {
                                StyleConstants.setForeground(working, Color.BLUE.darker());
                                doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Buy") + " ", working);
                            } else if (side == Side.SELL) {
                                StyleConstants.setForeground(working, Color.RED);
                                doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Sell") + " ", working);
                            }
                        }
                        if (oal.getValue(FieldTag.REMAINING_QUANTITY) != null) {
                            sb.append(representLegQuantity(oal, FieldTag.REMAINING_QUANTITY, j));
                        } else if (oal.getValue(FieldTag.QUANTITY) != null) {
                            sb.append(representLegQuantity(oal, FieldTag.QUANTITY, j));
                        }
                        // A space follows the leg quantity even when neither quantity field
                        // exists.
                        sb.append(" ");

                        if (oal.getValue(FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                            if (oal.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                                sb.append("(");
                                sb.append(oal.getValue(FieldTag.CONTINGENCY_PARAM));
                                sb.append(")");
                                sb.append(" ");
                            } else if (oal.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                                sb.append("(");
                                sb.append(oal.getValue(FieldTag.CONTINGENCY_PARAM));
                                sb.append(")");
                                sb.append(" ");
                            }
                        }
                        if (oal.getValue(FieldTag.CONTRACT) != null) {
                            sb.append(describeContract(legPart(oal.getValue(FieldTag.CONTRACT), j)));
                            sb.append(" ");
                        } else if (oal.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
                            // Only this leg's part of ORIGINAL_COMODITY follows the label: "A:B"
                            // gives the label and then "B" for leg 1.
                            sb.append(Messages.getMessage("OrderEntry", "Original Comodity"));
                            sb.append(" ");
                            sb.append(legPart(oal.getValue(FieldTag.ORIGINAL_COMODITY), j));
                            sb.append(" ");
                        }
                        // As in appendOrderDetails, type, price, limit and EFP offset follow the
                        // first leg only.
                        if (j == 0) {
                            doc.insertString(doc.getLength(), sb.toString(), styleSet);
                            sb.setLength(0);
                            if (oal.getValue(FieldTag.ORDER_TYPE) != null && !oal.getValue(FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                                StyleConstants.setForeground(working, Color.RED.darker());
                                doc.insertString(doc.getLength(), "@" + oal.getValue(FieldTag.ORDER_TYPE) + " ", working);
                            }
                            if (oal.getValue(FieldTag.PRICE) != null) {
                                doc = appendAtValue(oal, FieldTag.PRICE, doc, working);
                            }
                            if (oal.getValue(FieldTag.LIMIT) != null) {
                                StyleConstants.setForeground(working, Color.RED.brighter());
                                doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Limit") + oal.getValue(FieldTag.LIMIT) + " ", working);
                            }

                            final String efpOffset = oal.getValue(FieldTag.EFP_OFFSET);
                            if (efpOffset != null && efpOffset.length() > 0) {
                                doc.insertString(doc.getLength(), efpOffset + " ", working);
                            }
                        }
                    }
                }
            }

            // Lifetime, with the FAK minimum quantity in parentheses when one was recorded.
            if (oal.getValue(FieldTag.LIFETIME) != null) {
                sb.append(Messages.getMessage("OrderEntry", "Lifetime"));
                sb.append("-");
                sb.append(oal.getValue(FieldTag.LIFETIME));
                if (oal.getValue(FieldTag.MIN_QTY) != null) {
                    sb.append("(").append(oal.getValue(FieldTag.MIN_QTY)).append(")");
                }
                sb.append(" ");
            }
            if (oal.getValue(FieldTag.GIVEUP_ACCOUNT) != null && oal.getValue(FieldTag.GIVEUP_FIRM) != null) {
                final HashMap subst = new HashMap(2);
                subst.put("firm", oal.getValue(FieldTag.GIVEUP_FIRM));
                subst.put("account", oal.getValue(FieldTag.GIVEUP_ACCOUNT));
                sb.append(Messages.getMessage("OrderEntry", "Give-up Info", subst));
                sb.append(" ");
            }
            // Any one EFP-related field is enough to call describeEfp, which writes only the parts
            // that are present.
            if (oal.getValue(FieldTag.EFP_FIRM) != null || oal.getValue(FieldTag.EFP_ACCOUNT) != null
                    || oal.getValue(FieldTag.EFP_CONTRACT) != null || oal.getValue(FieldTag.ENLT_ACC_OF_TP_CLIENT) != null) {
                describeEfp(oal, sb);
                sb.append(" ");
            }
            if (oal.getValue(FieldTag.ORDER_STATUS) != null) {
                sb.append(Messages.getMessage("OrderEntry", "Status"));
                sb.append("-");
                // The stored status label is parsed back and described again; CARE_FLAG "Y" adds
                // "-Care".
                sb.append(OrderTextFormatter.describeOrderStatus(BuySellCodec.parseOrderStatus(oal.getValue(FieldTag.ORDER_STATUS))));
                final String careFlag = oal.getValue(FieldTag.CARE_FLAG);
                if (careFlag != null && careFlag.equals("Y")) {
                    sb.append("-Care");
                }
                sb.append(" ");
            }
            if (oal.getValue(FieldTag.CANCELED_BY) != null) {
                sb.append(Messages.getMessage("OrderEntry", "id_oal_canceled_by"));
                sb.append("-");
                sb.append(oal.getValue(FieldTag.CANCELED_BY));
                sb.append(" ");
            }

            // The buffered trailing fields are written in the plain style before the message.
            doc.insertString(doc.getLength(), sb.toString(), styleSet);
            if (oal.getValue(FieldTag.MESSAGE) != null && oal.getValue(FieldTag.MESSAGE).trim().length() > 0) {
                doc.insertString(doc.getLength(), Messages.getMessage("Order Entry", "Message") + ": " + oal.getValue(FieldTag.MESSAGE), styleSet);
            }
            StringBuilderPool.recycle(sb);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return doc;
    }


    /**
     * Builds the EFP/EFR/ENLT text: the PNT value and ": ", then the localized contra firm, contra
     * account and contract-number messages with their values filled in, then the third-party
     * client text from OrderTextFormatter. With a caller's builder it appends there and returns
     * that builder's whole content; with null it uses a pooled builder and returns just the EFP
     * text. Any Throwable is reported with the record and null returned.
     */
    private static String describeEfp(ParamMap oal, StringBuilder sb) {
        try {
            final int year = 1;
            final boolean resultParamSet = sb != null;
            // resultParamSet records whether the builder was supplied, so only a builder borrowed
            // here goes back to the pool.
            if (!resultParamSet) sb = StringBuilderPool.borrow();
            
            // PNT holds the feature or trade-type name stored by addEfpFields, addLegEfpFields or
            // addNoteEfpFields.
            if (oal.getValue(FieldTag.PNT) != null)
                sb.append(oal.getValue(FieldTag.PNT)).append(": ");
            // Each message gets a one-entry map whose key names the placeholder in that localized
            // message.
            if (oal.getValue(FieldTag.EFP_FIRM) != null) {
                final HashMap subst = new HashMap(1);
                subst.put("firmID", oal.getValue(FieldTag.EFP_FIRM));
                sb.append(Messages.getMessage("OrderEntry", "EFP Contra FirmID", subst));
            }
            if (oal.getValue(FieldTag.EFP_ACCOUNT) != null) {
                final HashMap subst = new HashMap(1);
                subst.put("account", oal.getValue(FieldTag.EFP_ACCOUNT));
                sb.append(Messages.getMessage("OrderEntry", "EFP Contra Account", subst));
            }
            if (oal.getValue(FieldTag.EFP_CONTRACT) != null) {
                final HashMap subst = new HashMap(1);
                subst.put("contractNo", oal.getValue(FieldTag.EFP_CONTRACT));
                sb.append(Messages.getMessage("OrderEntry", "EFP Contract#", subst));
            }
            if (oal.getValue(FieldTag.ENLT_ACC_OF_TP_CLIENT) != null) {
                OrderTextFormatter.appendAccountOfTpClient(sb, oal.getValue(FieldTag.ENLT_ACC_OF_TP_CLIENT));
            }
            // The text is read out before the borrowed builder is recycled, because recycling may
            // clear or reuse it.
            final String value = sb.toString();
            if (!resultParamSet) StringBuilderPool.recycle(sb);
            return value;
        } catch (Throwable t) {
            ErrorReporter.report(t, AuditEventBuilder.class,
                    "exception generating EFP representation from oal message: " + oal);
            return null;
        }
    }


    /**
     * Returns the quantity value of the given field, formatted for FX contracts.
     */
    private static String representQuantity(ParamMap oal, FieldTag fieldTag) {
        // A null record or tag gives an empty string; otherwise the stored text is the default
        // result.
        if (oal != null && fieldTag != null) {
            String qty = oal.getValue(fieldTag);
            try {
                String contractName = oal.getValue(FieldTag.CONTRACT);
                // Only contract names starting "FX." are reformatted, and only when the integer
                // quantity is positive; a zero or negative quantity keeps the stored text. Any
                // failure in lookup or formatting is reported and the stored text returned.
                if (contractName != null && contractName.startsWith("FX.")) {
                    int intQty = oal.getInt(fieldTag);
                    if (intQty > 0) {
                        qty = OrderEntryUtilities.formatQty(ContractFactory.getInstance().findContract(contractName), intQty);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, AuditEventBuilder.class, "represent qty");
            }
            return qty;
        } else {
            return "";
        }
    }


    /**
     * Returns the quantity value of the given field for one leg, formatted for FX contracts.
     */
    private static String representLegQuantity(ParamMap oal, FieldTag fieldTag, int index) {
        // Callers check that the field exists before calling, because legPart runs before the try
        // block and a null value would throw there.
        if (oal != null && fieldTag != null) {
            String qty = legPart(oal.getValue(fieldTag), index);
            try {
                // The contract for this leg is split out by the same index, so quantity and
                // contract parts must line up leg for leg.
                String contractName = legPart(oal.getValue(FieldTag.CONTRACT), index);
                if (contractName != null && contractName.startsWith("FX.")) {
                    // Integer.parseInt accepts only whole-number text, so a leg quantity stored as
                    // "2.0" throws here, is reported, and the stored "2.0" is returned.
                    int intQty = Integer.parseInt(qty);
                    if (intQty > 0) {
                        qty = OrderEntryUtilities.formatQty(ContractFactory.getInstance().findContract(contractName), intQty);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, AuditEventBuilder.class, "represent qty leg");
            }
            return qty;
        } else {
            return "";
        }
    }


    /**
     * Picks one leg from a colon-joined value: legPart("ESZ4:ESH5", 1) gives "ESH5". An index at
     * or past the number of parts throws ArrayIndexOutOfBoundsException, and String.split drops
     * trailing empty parts, so "A::" has just one part. A null value throws NullPointerException.
     */
    private static String legPart(String paramValue, int legIndex) {
        return paramValue.split(":")[legIndex];
    }


    /**
     * Expands a contract symbol into readable parts, each followed by a space: pricing code, short
     * year, settlement name for option contracts, instrument name, Put or Call, strike without
     * dots, and "OTC" for OTC contracts. A symbol the factory cannot find is returned unchanged,
     * and any part that is null is left out.
     */
    private static String describeContract(String contractSymbol) {
        final ContractFactory factory = ContractFactory.getInstance();
        final Contract contract = factory.findContract(contractSymbol);
        final StringBuilder sb = StringBuilderPool.borrow();
        if (contract != null) {
            if (contract.getPricing() != null) {
                sb.append(contract.getPricing().getCode());
                sb.append(" ");
            }
            if (contract.getSettings() != null) {
                sb.append(contract.getSettings().getShortYear());
                sb.append(" ");
            }
            // The settlement name needs an OptionContract instance, while Put/Call below depends
            // on the factory's isOption test.
            if (contract instanceof OptionContract) {
                final OptionContract optionContract = (OptionContract) contract;
                if (optionContract.getSettlement() != null) {
                    sb.append(optionContract.getSettlement().getName());
                    sb.append(" ");
                }
            }
            if (contract.getInstrument() != null) {
                sb.append(contract.getInstrument().getName());
                sb.append(" ");
            }
            // The cast relies on isOption being true only for OptionContract instances;
            // getOptionType P gives the Put label and any other type the Call label.
            if (factory.isOption(contract)) {
                final OptionContract optionContract = (OptionContract) contract;
                if (optionContract.getOptionType() == OptionType.P) {
                    sb.append(Messages.getMessage("OrderEntry", "Put"));
                    sb.append(" ");
                } else {
                    sb.append(Messages.getMessage("OrderEntry", "Call"));
                    sb.append(" ");
                }
            }
            // getStrike gives NaN for non-options and on a parse failure, which leaves the strike
            // out. A strike formatted as "12.50" prints as "1250".
            final double strike = getStrike(contract);
            if (!Double.isNaN(strike)) {
                sb.append(PriceCodec.formatValue(getSymbolChar(contract), strike).replaceAll("\\.", ""));
                sb.append(" ");
            }
            if (factory.isOtc(contract)) {
                sb.append("OTC ");
            }
            return sb.toString();
        } else {
            return contractSymbol;
        }
    }


    /**
     * Rate code of the contract's instrument, used as the PriceCodec format character for the
     * strike. Any failure, such as a missing instrument, is reported and ' ' returned.
     */
    private static char getSymbolChar(Contract contract) {
        try{
            return contract.getInstrument().getRateCode();
        }catch (Throwable t){
            ErrorReporter.report(t, AuditEventBuilder.class);
            return ' ';
        }
    }


    /**
     * For options, parses a price out of the contract's full name through the ContractDetails
     * cast; for anything else, or when parsing throws, returns NaN.
     */
    private static double getStrike(Contract contract) {
        final ContractFactory factory = ContractFactory.getInstance();
        if (factory.isOption(contract)) {
            try {
                return PriceCodec.parsePrice(((ContractDetails) contract).getFullName());
            } catch (Throwable t) {
                ErrorReporter.report(t, AuditEventBuilder.class);
                return Double.NaN;
            }
        } else {
            return Double.NaN;
        }
    }


    /**
     * Builds a record whose EVENT is CREATE_CONTINGENCY: session, time, trading type, account,
     * then the contingency's id, type name, descriptor and display name. A null account or
     * contingency leaves those fields out; exceptions are reported and the partly filled map
     * returned.
     */
    public static ParamMap buildConditionalTriggeredMessage(AccountDescription account, OrderContingency contingency, CVS.order.TradingMode tradingMode) {
        ParamMap msg = new ParamMap();
        try {
            // Every builder starts with this stamp: the activity log's session timestamp, the
            // current time in milliseconds, and the trading type.
            msg.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            msg.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            // The parameter is CVS.order.TradingMode, while the unqualified TradingMode here is
            // this package's type. PAPER maps to PAPER_TRADING; every other mode, null included,
            // maps to LIVE_TRADING.
            TradingMode mode = tradingMode == CVS.order.TradingMode.PAPER ?
                    TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            msg.put(FieldTag.TRADING_TYPE, mode.toString());
            msg.put(FieldTag.EVENT, ReportEventType.CREATE_CONTINGENCY.toString());
            // The account block repeated in every builder: the id always, the name when set, the
            // provider encoded as text, then firm and user from the account settings only when
            // provider and settings exist.
            if (account != null) {
                msg.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    msg.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    msg.put(FieldTag.PROVIDER, BuySellCodec.encodeProvider(account.getProvider()));
                    if (account.getSettings() != null) {
                        msg.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            msg.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (contingency != null) {
                // getEffectiveId becomes CONTINGENCY_ID. Type and descriptor are only recorded
                // when the contingency has order info, while the display name is always stored as
                // CONTINGENCY_DETAILS, which formatOrderEvent colours token by token.
                msg.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getTypeName();

                    msg.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                    msg.put(FieldTag.CONTINGENCY_DESCRIPTOR, contingency.getOrderInfo().toString());
                }
                msg.put(FieldTag.CONTINGENCY_DETAILS, contingency.getDisplayName());
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return msg;
    }


    /**
     * Builds a record whose EVENT is DELETE_CONTINGENCY with the same contingency fields minus the
     * descriptor, plus comment as MESSAGE, which formatOrderEvent shows as the reason.
     */
    public static ParamMap buildConditionalTriggeredMessage(AccountDescription account, OrderContingency contingency, CVS.order.TradingMode tradingMode, String comment) {
        ParamMap msg = new ParamMap();
        try {
            msg.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            msg.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode mode = tradingMode == CVS.order.TradingMode.PAPER ?
                    TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            msg.put(FieldTag.TRADING_TYPE, mode.toString());
            msg.put(FieldTag.EVENT, ReportEventType.DELETE_CONTINGENCY.toString());
            if (account != null) {
                msg.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    msg.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    msg.put(FieldTag.PROVIDER, BuySellCodec.encodeProvider(account.getProvider()));
                    if (account.getSettings() != null) {
                        msg.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            msg.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (contingency != null) {
                msg.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getTypeName();

                    msg.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                msg.put(FieldTag.CONTINGENCY_DETAILS, contingency.getDisplayName());
            }
            msg.put(FieldTag.MESSAGE, comment);
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return msg;
    }


    /**
     * Builds the COMPLETE_CONTINGENCY record with the same account and contingency fields as the
     * create record, without the descriptor.
     */
    public static ParamMap completeContingency(AccountDescription account, OrderContingency contingency, CVS.order.TradingMode tradingMode) {
        ParamMap msg = new ParamMap();
        try {
            msg.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            msg.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode mode = tradingMode == CVS.order.TradingMode.PAPER ?
                    TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            msg.put(FieldTag.TRADING_TYPE, mode.toString());
            msg.put(FieldTag.EVENT, ReportEventType.COMPLETE_CONTINGENCY.toString());
            if (account != null) {
                msg.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    msg.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    msg.put(FieldTag.PROVIDER, BuySellCodec.encodeProvider(account.getProvider()));
                    if (account.getSettings() != null) {
                        msg.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            msg.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (contingency != null) {
                msg.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getTypeName();

                    msg.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                msg.put(FieldTag.CONTINGENCY_DETAILS, contingency.getDisplayName());
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return msg;
    }

    /**
     * Builds the CONTINGENCY_CANCEL_REPLACING_ORDER record: contingency fields; the new order's
     * number, status, lifetime, legs, type, price and limit; and the old order's fields under the
     * OLD_* tags that formatOrderEvent reads for this event.
     */
    public static ParamMap buildCancelReplacingContingencyMessage(
            AccountDescription accountDesc, CVSOrder oldOrder, CVSOrder order, OrderContingency contingency, CVS.order.TradingMode mode)
    {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == CVS.order.TradingMode.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CONTINGENCY_CANCEL_REPLACING_ORDER.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (contingency != null) {
                params.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {

                    // Here CONTINGENCY_TYPE gets the display name and CONTINGENCY_DETAILS the type
                    // name, the reverse of the create, delete and complete builders.
                    String contingencyType = contingency.getDisplayName();
                    params.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                params.put(FieldTag.CONTINGENCY_DETAILS, contingency.getTypeName());
            }

            if (order != null) {
                params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                if (order.getTag(OrderLinkType.ENTERED_BY) != null) {
                    params.put(FieldTag.ENTERED_BY, order.getTag(OrderLinkType.ENTERED_BY));
                }
                params.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.toLabel(order.getState()));
                addTimeInForce(params, order);
                // More than one leg: LEGS plus colon-joined per-leg values, which formatOrderEvent
                // reads back through legPart. A single leg stores plain values and no LEGS tag.
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    // When no leg has a contract, the legs' original commodities are stored
                    // instead.
                    if (joinContractCodes(order) == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(order));
                    } else {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }

                    if (joinRefs(order) != null) {
                        params.put(FieldTag.SIDE, joinRefs(order));
                    }

                    if (joinQuantities(order) != null) {
                        params.put(FieldTag.QUANTITY, joinQuantities(order));
                    }

                    // REMAINING_QUANTITY holds the per-leg remaining quantities joined by
                    // joinPriorities.
                    if (joinPriorities(order) != null) {
                        params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    }
                } else {
                    if (order.getContract() == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, order.getOriginalCommodity());
                    } else {
                        Contract contract = ContractConverter.toGui(order.getContract());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }

                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }

                    if (order.getBuySell() != null) {
                        params.put(FieldTag.SIDE, order.getBuySell().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(order.getTotalQty()));
                    params.put(FieldTag.REMAINING_QUANTITY, String.valueOf(order.getRemainingQty()));
                }
                // Once an order is given its type label is always stored; price and limit only for
                // types that use them.
                OrderType orderType = order.getExchangeType();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    // NaN means the order holds no price, so PRICE is left out.
                    double price = order.getPrice();
                    if (!Double.isNaN(price)) {
                        // The order's own format character is used unless prices are shown as
                        // decimals, in which case the contract's decimal format character replaces
                        // it.
                        char formatChar = order.getPriceFormatChar();
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, formatChar));
                    }
                }
                // LIMIT takes the stop price for stop-with-limit types.
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = order.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = order.getPriceFormatChar();
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.LIMIT, PriceConverter.formatValue(limit, formatChar));
                    }
                }
            }

            // Old order: number, type, quantities, side, lifetime, price and limit under the OLD_*
            // tags.
            if (oldOrder != null) {
                params.put(FieldTag.OLD_ORDER_NUMBER, oldOrder.getThisOrderId());

                OrderType orderType = oldOrder.getExchangeType();
                params.put(FieldTag.OLD_ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                if (oldOrder.getLegCount() > 1) {
                    params.put(FieldTag.OLD_LEGS, String.valueOf(oldOrder.getLegCount()));
                    params.put(FieldTag.OLD_QUANTITY, joinQuantities(oldOrder));
                } else {
                    params.put(FieldTag.OLD_QUANTITY, String.valueOf(oldOrder.getTotalQty()));
                }
                // OLD_SIDE here holds the single order-level side, even for multi-leg old orders.
                params.put(FieldTag.OLD_SIDE, String.valueOf(oldOrder.getBuySell().toString()));
                if (oldOrder.getDuration() != null) {
                    params.put(FieldTag.OLD_LIFETIME, oldOrder.getDuration().toString());
                }

                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = oldOrder.getPrice();
                    if (!Double.isNaN(price)) {
                        char formatChar = oldOrder.getPriceFormatChar();
                        // Old prices use PriceCodec with the old order's own format character and
                        // no decimal-mode swap.
                        params.put(FieldTag.OLD_PRICE, PriceCodec.formatValue(formatChar, price));
                    }
                }
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = oldOrder.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = oldOrder.getPriceFormatChar();
                        params.put(FieldTag.OLD_LIMIT, PriceCodec.formatValue(formatChar, limit));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }

        return params;
    }


    /**
     * Builds the CANCEL_CONTINGENCY_ORDER record. attempt true adds ATTEMPT "T", which
     * formatOrderEvent turns into the "Canceling Contingency Order" heading.
     */
    public static ParamMap buildCancelContingencyMessage(AccountDescription accountDesc, CVSOrder order,
            OrderContingency contingency, CVS.order.TradingMode mode, boolean attempt)
    {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == CVS.order.TradingMode.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CANCEL_CONTINGENCY_ORDER.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (contingency != null) {
                params.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getDisplayName();
                    params.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                params.put(FieldTag.CONTINGENCY_DETAILS, contingency.getTypeName());
            }

            if (order != null) {
                addTimeInForce(params, order);
                // Multi-leg orders store joined sides, quantities and remaining quantities; the
                // contract is stored only when some leg has one.
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    if (joinRefs(order) != null) {
                        params.put(FieldTag.SIDE, joinRefs(order));
                    }
                    params.put(FieldTag.QUANTITY, joinQuantities(order));
                    params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    if (joinContractCodes(order) != null) {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));// contract name
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                } else {
                    if (order.getBuySell() != null) {
                        params.put(FieldTag.SIDE, order.getBuySell().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(order.getTotalQty()));
                    params.put(FieldTag.REMAINING_QUANTITY, String.valueOf(order.getRemainingQty()));
                    if (order.getContract() != null) {
                        Contract contract = ContractConverter.toGui(order.getContract());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    } else {
                        // A single-leg order without a contract stores joinSequenceNumbers, which
                        // for one leg is just that leg's original commodity.
                        params.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                }
                if (order.getThisOrderId() != null) {
                    params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                }
                OrderType orderType = order.getExchangeType();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = order.getPrice();
                    if (!Double.isNaN(price)) {
                        char formatChar = order.getPriceFormatChar();
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, formatChar));
                    }
                }
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = order.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = order.getPriceFormatChar();
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.LIMIT, PriceConverter.formatValue(limit, formatChar));
                    }
                }

                // CANCELED_BY is added only when the order has a non-empty canceled-by tag.
                addCanceledBy(params, order);
            }
            if (attempt) {
                params.put(FieldTag.ATTEMPT, "T");
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }


    /**
     * Builds the CONDITIONAL_ORDER_TRIGGERED record: account fields plus the conditional order's
     * id and description, which formatOrderEvent prints as "ID" and coloured details.
     */
    public static ParamMap buildConditionalTriggeredMessage(AccountDescription accountDesc, ConditionalOrder conditionalOrder, CVS.order.TradingMode mode)
    {

        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == CVS.order.TradingMode.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CONDITIONAL_ORDER_TRIGGERED.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (conditionalOrder != null) {
                params.put(FieldTag.CONDITIONAL_ORDER_ID, conditionalOrder.getConditionalOrderId());
                params.put(FieldTag.CONDITIONAL_ORDER_DETAILS, conditionalOrder.getDescription());
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }


    /**
     * Builds the ORDER_ENTRY_PLACED record from a MultiLegOrder: server-side feature and its
     * parameter, lifetime, give-up and EFP fields, legs, type, price, limit, comment and care
     * flag.
     */
    public static ParamMap buildOrderEntryPlacedMessage(AccountDescription accountDesc, MultiLegOrder legOrder, CVS.order.TradingMode mode)
    {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == CVS.order.TradingMode.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.ORDER_ENTRY_PLACED.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            // The first entry of getAccountList is taken as the order feature; an empty list
            // leaves it null.
            OrderFeature feature = null;
            if (legOrder.getAccountList().size() > 0) {
                feature = (OrderFeature) legOrder.getAccountList().first();
            }
            // Routable features are stored as SERVER_SIDE_CONTINGENCY. formatOrderEvent appends it
            // after the order, and the order bodies use it to show an iceberg or QTS parameter.
            if (OrderFeature.isRoutable(feature)) {
                params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(feature));
            }
            // For an iceberg the first allocation, cast to Integer, becomes CONTINGENCY_PARAM. If
            // that throws, the exception is dropped and no parameter is stored.
            if (feature == OrderFeature.ICEBERG) {
                try {
                    int intValue = (Integer) legOrder.getAllocations().first();
                    params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(intValue));
                } catch (Exception ex) {
                }
            }
            // QTS stores getFillCount as its parameter; a failure is dropped the same way.
            if (feature == OrderFeature.QTS) {
                try {
                    params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(legOrder.getFillCount()));
                } catch (Exception ex) {
                }
            }

            if (legOrder != null) {
                // Lifetime, give-up and EFP fields go in before the leg fields.
                addLegTimeInForce(params, legOrder, accountDesc);

                addLegGiveUpFields(params, legOrder);

                addLegEfpFields(params, legOrder);

                if (legOrder.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(legOrder.getLegCount()));
                    if (joinLegValues(legOrder) != null) {
                        params.put(FieldTag.SIDE, joinLegValues(legOrder));
                    }
                    params.put(FieldTag.QUANTITY, joinLegQuantities(legOrder));
                    if (joinLegContracts(legOrder) != null) {
                        params.put(FieldTag.CONTRACT, joinLegContracts(legOrder));
                    }
                    if (joinLegCodes(legOrder) != null) {
                        params.put(FieldTag.PUT_CALL, joinLegCodes(legOrder));
                    }
                    if (joinLegTypes(legOrder) != null) {
                        params.put(FieldTag.OPENCLOSE, joinLegTypes(legOrder));
                    }
                } else {
                    // Single leg: SIDE is the current leg instrument's toString, QUANTITY its
                    // quantity, and CONTRACT the GUI form of its security.
                    if (legOrder.getCurrentLegInstrument() != null) {
                        params.put(FieldTag.SIDE, legOrder.getCurrentLegInstrument().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(legOrder.getCurrentLegQuantity()));

                    if (legOrder.getCurrentLegSecurity() != null) {
                        Contract contract = ContractConverter.toGui(legOrder.getCurrentLegSecurity());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }
                    // PUT_CALL is the display label of the option right when the security has an
                    // option type.
                    if (OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity()) != null) {
                        params.put(FieldTag.PUT_CALL, OrderTextFormatter
                                .describeOptionRightLabel(OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity())));
                    }
                    // OPENCLOSE is filled from joinLegTypes, which joins each leg's getLegPrice,
                    // when the current leg has one.
                    if (legOrder.getCurrentLegPrice() != null) {
                        params.put(FieldTag.OPENCLOSE, joinLegTypes(legOrder));
                    }
                }
                OrderType orderType = legOrder.getRouting();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // addLegPriceAndLimit also sets EFP_OFFSET when the ticket has a visible price
                // description.
                addLegPriceAndLimit(params, legOrder, orderType, accountDesc);

                if (legOrder.getComment() != null) {
                    params.put(FieldTag.MESSAGE, legOrder.getComment());
                }

                // Manual execution sets CARE_FLAG "Y", shown as "-Care" after the status.
                if (ExecutionMode.MANUAL_ORDER == legOrder.getExecutionMode()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }


    /**
     * Builds a login-event record: the given event type, the account fields, and the session
     * exception's message as MESSAGE.
     */
    public static ParamMap buildLoginEventMessage(AccountDescription accountDesc, SessionException exception,
            CVS.order.TradingMode mode, ReportEventType eventType)
    {

        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == CVS.order.TradingMode.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            // A null event type is stored as an empty EVENT, which no branch of formatOrderEvent
            // matches.
            if (eventType != null) {
                params.put(FieldTag.EVENT, eventType.toString());
            } else {
                params.put(FieldTag.EVENT, "");
            }

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (exception != null) {
                params.put(FieldTag.MESSAGE, exception.getMessage());
            }
        } catch (Exception ex) {
            // The report text includes the exception message when there is one.
            ErrorReporter.report(ex, AuditEventBuilder.class,
                    "Exception login error " + (exception != null ? exception.getMessage() : ""));
        }
        return params;
    }


    /**
     * Builds the CONTINGENCY_ORDER_PLACED record for a ticket placed by a contingency: contingency
     * fields, the given order number, and the ticket's legs, type, price and limit.
     */
    public static ParamMap buildContingentOrderPlacedMessage(AccountDescription accountDesc, MultiLegOrder legOrder,
            OrderContingency contingency, CVS.order.TradingMode mode, String orderNumber)
    {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == CVS.order.TradingMode.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CONTINGENCY_ORDER_PLACED.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (contingency != null) {
                params.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());

                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getDisplayName();
                    params.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                params.put(FieldTag.CONTINGENCY_DETAILS, contingency.getTypeName());
            }

            if (orderNumber != null) {
                params.put(FieldTag.ORDER_NUMBER, orderNumber);
            }

            if (legOrder != null) {
                addLegTimeInForce(params, legOrder, accountDesc);

                if (legOrder.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(legOrder.getLegCount()));
                    if (joinLegValues(legOrder) != null) {
                        params.put(FieldTag.SIDE, joinLegValues(legOrder));
                    }

                    params.put(FieldTag.QUANTITY, joinLegQuantities(legOrder));
                    if (joinLegContracts(legOrder) != null) {
                        params.put(FieldTag.CONTRACT, joinLegContracts(legOrder));
                    }
                    if (joinLegCodes(legOrder) != null) {
                        params.put(FieldTag.PUT_CALL, joinLegCodes(legOrder));
                    }
                    if (joinLegTypes(legOrder) != null) {
                        params.put(FieldTag.OPENCLOSE, joinLegTypes(legOrder));
                    }
                } else {
                    if (legOrder.getCurrentLegInstrument() != null) {
                        // Here the single-leg side is stored as OrderTextFormatter's display text,
                        // which parseSide also accepts.
                        params.put(FieldTag.SIDE, OrderTextFormatter.describeSide(legOrder.getCurrentLegInstrument()));
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(legOrder.getCurrentLegQuantity()));

                    if (legOrder.getCurrentLegSecurity() != null) {
                        Contract contract = ContractConverter.toGui(legOrder.getCurrentLegSecurity());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }
                    if (OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity()) != null) {
                        params.put(FieldTag.PUT_CALL, OrderTextFormatter
                                .describeOptionRightLabel(OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity())));
                    }
                    if (legOrder.getCurrentLegPrice() != null) {
                        // The single-leg open/close is the display text of getCurrentLegPrice.
                        params.put(FieldTag.OPENCLOSE, OrderTextFormatter.describeOpenClose(legOrder.getCurrentLegPrice()));
                    }
                }
                OrderType orderType = legOrder.getRouting();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = legOrder.getPrice();
                    if (!Double.isNaN(price)) {
                        // The price format comes from the ticket through
                        // OrderEntryUtil.getTicketPfi, or from the leg security's decimal format
                        // character in decimal mode. Unlike addLegPriceAndLimit, no EFP offset is
                        // recorded.
                        char formatChar = OrderEntryUtil.getTicketPfi(legOrder);
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(legOrder.getCurrentLegSecurity());
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, formatChar));
                    }
                }
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = legOrder.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = OrderEntryUtil.getTicketPfi(legOrder);
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(legOrder.getCurrentLegSecurity());
                        }
                        params.put(FieldTag.LIMIT, PriceConverter.formatValue(limit, formatChar));
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }

    
    /**
     * Builds the ORDER_PLACED record for a CVSOrder; paperTrading true marks it PAPER_TRADING.
     */
    public static ParamMap orderPlaced(AccountDescription a, CVSOrder cvsOrder, boolean paperTrading) {
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (paperTrading)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_PLACED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().getString(AccountSettings.firmKey));
                        if (a.getSettings().getString(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().getString(AccountSettings.usernameKey));
                    }
                }
            }

            // Without an order only the stamp and account fields are stored.
            if (cvsOrder != null) {
                paramMap.put(FieldTag.ORDER_NUMBER, cvsOrder.getThisOrderId());
                if (cvsOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, cvsOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(cvsOrder.getState()));
                // An accepted order is flagged CARE_FLAG "Y", which the order bodies show as
                // "-Care" after the status.
                if (cvsOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                addTimeInForce(paramMap, cvsOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, cvsOrder);
                addEfpFields(paramMap, cvsOrder);

                // contracts
                if (cvsOrder.getLegCount() <= 1) {
                    // Up to one leg: plain contract or original commodity, side, remaining and
                    // total quantity, and open/close.
                    if (cvsOrder.getContract() == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, cvsOrder.getOriginalCommodity());
                    else {
                        Contract ct = ContractConverter.toGui(cvsOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    if (cvsOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, cvsOrder.getBuySell().toString());
                    paramMap.put(FieldTag.REMAINING_QUANTITY, String.valueOf(cvsOrder.getRemainingQty()));
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(cvsOrder.getTotalQty()));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(cvsOrder.getLegCount()));
                    // joinPriorities gives the per-leg remaining quantities joined by ':', so legs
                    // with 3 and 0 left give "3:0" when the quantities print as whole numbers.
                    if (joinPriorities(cvsOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(cvsOrder));
                    if (joinContractCodes(cvsOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(cvsOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(cvsOrder));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(cvsOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(cvsOrder));
                    if (joinQuantities(cvsOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(cvsOrder));
                }

                // other attributes             
                if (cvsOrder.hasContingencies()) {
                    // When an order has both ICEBERG and QTS, the QTS values are written second
                    // and replace the iceberg ones.
                    if (cvsOrder.hasContingency(OrderFeature.ICEBERG)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        // The iceberg parameter is the first value of getIcebergPattern.
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getIcebergPattern().first()));
                    }
                    if (cvsOrder.hasContingency(OrderFeature.QTS)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getQtsCount()));
                    }
                }

                // Order type and price
                OrderType orderType = cvsOrder.getExchangeType();
                // The stored type label is later compared with the limit type's display text to
                // decide whether "@type" is shown.
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                // addPriceAndLimit adds PRICE, LIMIT and, when the order has a price description,
                // EFP_OFFSET.
                addPriceAndLimit(paramMap, cvsOrder, orderType);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }

    
    /**
     * Builds the REPLACING_ORDER record: the new order under the usual tags and the old order
     * under OLD_* tags, read by formatOrderEvent's replacing branch.
     */
    public static ParamMap orderReplaced(AccountDescription a, CVSOrder oldOrder, CVSOrder newOrder, CVS.order.TradingMode mode) {
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (mode == CVS.order.TradingMode.PAPER)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING ;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.REPLACING_ORDER;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().getString(AccountSettings.firmKey));
                        if (a.getSettings().getString(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().getString(AccountSettings.usernameKey));
                    }
                }
            }

            // New Order
            if (newOrder != null) {
                if (newOrder.getThisOrderId() != null)
                    paramMap.put(FieldTag.ORDER_NUMBER, newOrder.getThisOrderId());
                if (newOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, newOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(newOrder.getState()));
                if (newOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                addTimeInForce(paramMap, newOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, newOrder);
                addEfpFields(paramMap, newOrder);

                // contracts
                if (newOrder.getLegCount() <= 1) {
                    // Single-leg new orders store total quantity only, so the order bodies show
                    // QUANTITY for them.
                    if (newOrder.getContract() == null) {
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, newOrder.getOriginalCommodity());
                    } else {
                        Contract ct = ContractConverter.toGui(newOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    String openClose = joinAuxValues(newOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (newOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, newOrder.getBuySell().toString());
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(newOrder.getTotalQty()));
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(newOrder.getLegCount()));
                    if (joinPriorities(newOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(newOrder));
                    if (joinContractCodes(newOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(newOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(newOrder));
                    String openClose = joinAuxValues(newOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(newOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(newOrder));
                    if (joinQuantities(newOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(newOrder));
                }
                
                // other attributes             
                if (newOrder.hasContingencies()) {
                    if (newOrder.hasContingency(OrderFeature.ICEBERG)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(newOrder.getIcebergPattern().first()));
                    }
                    if (newOrder.hasContingency(OrderFeature.QTS)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(newOrder.getQtsCount()));
                    }
                }
                
                // Order type and price
                OrderType orderType = newOrder.getExchangeType();
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(paramMap, newOrder, orderType);
                
            }

            // Old order
            if (oldOrder != null) {
                // The old order's number and type label are always stored. OLD_SIDE below is the
                // joined per-leg sides for a multi-leg order with any leg side, otherwise the
                // order-level side.
                paramMap.put(FieldTag.OLD_ORDER_NUMBER, oldOrder.getThisOrderId());
                OrderType orderType = oldOrder.getExchangeType();
                paramMap.put(FieldTag.OLD_ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                
                // Legs
                if (oldOrder.getLegCount() > 1) {
                    // Multi-leg old orders store OLD_LEGS and joined quantities; single-leg ones
                    // store the total.
                    paramMap.put(FieldTag.OLD_LEGS, String.valueOf(oldOrder.getLegCount()));
                    paramMap.put(FieldTag.OLD_QUANTITY, joinQuantities(oldOrder));
                } 
                else {
                    // single leg
                    paramMap.put(FieldTag.OLD_QUANTITY, String.valueOf(oldOrder.getTotalQty()));
                }
                
                // Side
                paramMap.put(FieldTag.OLD_SIDE, oldOrder.getLegCount() > 1 && joinRefs(oldOrder) != null ? joinRefs(oldOrder) : String.valueOf(oldOrder.getBuySell().toString()));

                // TimeInForce
                if (oldOrder.getDuration() != null) {
                	paramMap.put(FieldTag.OLD_LIFETIME, oldOrder.getDuration().toString());
                }
                
                // Price
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    // Old price and limit use PriceCodec with the old order's format character, as
                    // in buildCancelReplacingContingencyMessage.
                    double price = oldOrder.getPrice();
                    if (!Double.isNaN(price)) {
                        char priceFormatChar = oldOrder.getPriceFormatChar();
                        paramMap.put(FieldTag.OLD_PRICE, PriceCodec.formatValue(priceFormatChar, price));
                    }
                }
                
                // Limit price
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = oldOrder.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char priceFormatChar = oldOrder.getPriceFormatChar();
                        paramMap.put(FieldTag.OLD_LIMIT, PriceCodec.formatValue(priceFormatChar, limit));
                    }
                }
            }
        }
        catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return paramMap;
    }


    /**
     * Builds the ORDER_CANCEL_REJECTED record from plain values; null or empty strings are left
     * out.
     */
    public static ParamMap orderCancelRejected(AccountDescription a, String orderNumber, String enteredBy, String message, CVS.order.TradingMode mode) { 
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (mode == CVS.order.TradingMode.PAPER)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_CANCEL_REJECTED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().getString(AccountSettings.firmKey));
                        if (a.getSettings().getString(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().getString(AccountSettings.usernameKey));
                    }
                }
            }
            
            if (orderNumber != null && orderNumber.length() > 0) {
                paramMap.put(FieldTag.ORDER_NUMBER, orderNumber);
            }
            if (enteredBy != null && enteredBy.length() > 0) {
                paramMap.put(FieldTag.ENTERED_BY, enteredBy);
            }
            if (message != null && message.length() > 0) {
                paramMap.put(FieldTag.MESSAGE, message);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }

    
    /**
     * Builds the ORDER_REJECTED record: like orderPlaced, but single-leg orders get no
     * REMAINING_QUANTITY, the iceberg parameter needs a non-empty pattern, and the order's
     * getOrderType text is added as MESSAGE.
     */
    public static ParamMap orderRejected(AccountDescription a, CVSOrder cvsOrder, boolean paperTrading) {
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (paperTrading)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_REJECTED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().getString(AccountSettings.firmKey));
                        if (a.getSettings().getString(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().getString(AccountSettings.usernameKey));
                    }
                }
            }

            if (cvsOrder != null) {
                paramMap.put(FieldTag.ORDER_NUMBER, cvsOrder.getThisOrderId());
                if (cvsOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, cvsOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(cvsOrder.getState()));
                if (cvsOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                addTimeInForce(paramMap, cvsOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, cvsOrder);
                addEfpFields(paramMap, cvsOrder);

                // contracts
                if (cvsOrder.getLegCount() <= 1) {
                    if (cvsOrder.getContract() == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, cvsOrder.getOriginalCommodity());
                    else {
                        Contract ct = ContractConverter.toGui(cvsOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (cvsOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, cvsOrder.getBuySell().toString());
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(cvsOrder.getTotalQty()));
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(cvsOrder.getLegCount()));
                    if (joinPriorities(cvsOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(cvsOrder));
                    if (joinContractCodes(cvsOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(cvsOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(cvsOrder));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(cvsOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(cvsOrder));
                    if (joinQuantities(cvsOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(cvsOrder));
                }

                // other attributes             
                if (cvsOrder.hasContingencies()) {
                    // The pattern must exist and hold at least one value before its first value is
                    // read.
                    if (cvsOrder.hasContingency(OrderFeature.ICEBERG) 
                            && cvsOrder.getIcebergPattern() != null 
                            && cvsOrder.getIcebergPattern().size() > 0) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getIcebergPattern().first()));
                    }
                    if (cvsOrder.hasContingency(OrderFeature.QTS)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getQtsCount()));
                    }
                }

                // Order type and price
                OrderType orderType = cvsOrder.getExchangeType();
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(paramMap, cvsOrder, orderType);
                
                // Message
                addMessage(paramMap, cvsOrder);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }

    
    /**
     * Builds the ORDER_SUSPENDED record with the same fields as orderRejected; the message is
     * added before the lifetime.
     */
    public static ParamMap orderSuspended(AccountDescription a, CVSOrder cvsOrder, boolean paperTrading) { 
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (paperTrading)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_SUSPENDED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().getString(AccountSettings.firmKey));
                        if (a.getSettings().getString(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().getString(AccountSettings.usernameKey));
                    }
                }
            }

            if (cvsOrder != null) {
                paramMap.put(FieldTag.ORDER_NUMBER, cvsOrder.getThisOrderId());
                if (cvsOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, cvsOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(cvsOrder.getState()));
                if (cvsOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                addMessage(paramMap, cvsOrder);
                addTimeInForce(paramMap, cvsOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, cvsOrder);
                addEfpFields(paramMap, cvsOrder);

                // contracts
                if (cvsOrder.getLegCount() <= 1) {
                    if (cvsOrder.getContract() == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, cvsOrder.getOriginalCommodity());
                    else {
                        Contract ct = ContractConverter.toGui(cvsOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (cvsOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, cvsOrder.getBuySell().toString());
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(cvsOrder.getTotalQty()));
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(cvsOrder.getLegCount()));
                    if (joinPriorities(cvsOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(cvsOrder));
                    if (joinContractCodes(cvsOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(cvsOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(cvsOrder));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(cvsOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(cvsOrder));
                    if (joinQuantities(cvsOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(cvsOrder));
                }

                // other attributes             
                if (cvsOrder.hasContingencies()) {
                    if (cvsOrder.hasContingency(OrderFeature.ICEBERG)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getIcebergPattern().first()));
                    }
                    if (cvsOrder.hasContingency(OrderFeature.QTS)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getQtsCount()));
                    }
                }

                // Order type and price
                OrderType orderType = cvsOrder.getExchangeType();
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(paramMap, cvsOrder, orderType);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }


    /**
     * Builds the ORDER_CANCELED record with the canceled-by tag, message and both total and
     * remaining quantities. attempt adds ATTEMPT "T" for the "Canceling Order" heading.
     */
    public static ParamMap buildCancelEvent(AccountDescription account, CVSOrder order, CVS.order.TradingMode tradingMode, boolean attempt) {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode tradingType = tradingMode == CVS.order.TradingMode.PAPER ? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            params.put(FieldTag.EVENT, ReportEventType.ORDER_CANCELED.toString());
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (order != null) {
                params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                if (order.getTag(OrderLinkType.ENTERED_BY) != null) {
                    params.put(FieldTag.ENTERED_BY, order.getTag(OrderLinkType.ENTERED_BY));
                }
                // CANCELED_BY is added when the order has a non-empty canceled-by tag.
                addCanceledBy(params, order);
                params.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(order.getState()));
                if (order.isAccepted()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addMessage(params, order);
                addTimeInForce(params, order);
                addGiveUpFields(params, order);
                addEfpFields(params, order);
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    if (joinPriorities(order) != null) {
                        params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    }
                    if (joinContractCodes(order) == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(order));
                    } else {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                    if (joinRefs(order) != null) {
                        params.put(FieldTag.SIDE, joinRefs(order));
                    }
                    if (joinQuantities(order) != null) {
                        params.put(FieldTag.QUANTITY, joinQuantities(order));
                    }
                } else {
                    if (order.getContract() == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, order.getOriginalCommodity());
                    } else {
                        Contract contract = ContractConverter.toGui(order.getContract());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                    if (order.getBuySell() != null) {
                        params.put(FieldTag.SIDE, order.getBuySell().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(order.getTotalQty()));
                    params.put(FieldTag.REMAINING_QUANTITY, String.valueOf(order.getRemainingQty()));
                }
                // When both ICEBERG and QTS are present, the QTS values written second replace the
                // iceberg ones.
                if (order.hasContingencies()) {
                    if (order.hasContingency(OrderFeature.ICEBERG)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getIcebergPattern().first()));
                    }
                    if (order.hasContingency(OrderFeature.QTS)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getQtsCount()));
                    }
                }
                OrderType orderType = order.getExchangeType();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(params, order, orderType);
            }
            if (attempt) {
                params.put(FieldTag.ATTEMPT, "T");
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }


    /**
     * Builds the ORDER_STATUS_CHANGED record with the same fields as buildCancelEvent, without
     * ATTEMPT.
     */
    public static ParamMap buildStatusEvent(AccountDescription account, CVSOrder order, boolean paper) {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode tradingType = paper ? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            params.put(FieldTag.EVENT, ReportEventType.ORDER_STATUS_CHANGED.toString());
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (order != null) {
                params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                if (order.getTag(OrderLinkType.ENTERED_BY) != null) {
                    params.put(FieldTag.ENTERED_BY, order.getTag(OrderLinkType.ENTERED_BY));
                }
                addCanceledBy(params, order);
                params.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(order.getState()));
                if (order.isAccepted()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addMessage(params, order);
                addTimeInForce(params, order);
                addGiveUpFields(params, order);
                addEfpFields(params, order);
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    if (joinPriorities(order) != null) {
                        params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    }
                    if (joinContractCodes(order) == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(order));
                    } else {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                    if (joinRefs(order) != null) {
                        params.put(FieldTag.SIDE, joinRefs(order));
                    }
                    if (joinQuantities(order) != null) {
                        params.put(FieldTag.QUANTITY, joinQuantities(order));
                    }
                } else {
                    if (order.getContract() == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, order.getOriginalCommodity());
                    } else {
                        Contract contract = ContractConverter.toGui(order.getContract());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                    if (order.getBuySell() != null) {
                        params.put(FieldTag.SIDE, order.getBuySell().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(order.getTotalQty()));
                    params.put(FieldTag.REMAINING_QUANTITY, String.valueOf(order.getRemainingQty()));
                }
                if (order.hasContingencies()) {
                    if (order.hasContingency(OrderFeature.ICEBERG)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getIcebergPattern().first()));
                    }
                    if (order.hasContingency(OrderFeature.QTS)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getQtsCount()));
                    }
                }
                OrderType orderType = order.getExchangeType();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(params, order, orderType);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }


    /**
     * Builds a fill record from an OrderEntry: NEW_FILL, or REPORTED_FILL for a FilledOrder whose
     * getStatus2 is REPORTED.
     */
    public static ParamMap buildFillEvent(AccountDescription account, OrderEntry entry, boolean paper) {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode tradingType = paper ? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            String eventName = ReportEventType.NEW_FILL.toString();
            if (entry instanceof FilledOrder && ((FilledOrder) entry).getStatus2() == ExecutionStatus.REPORTED) {
                eventName = ReportEventType.REPORTED_FILL.toString();
            }
            params.put(FieldTag.EVENT, eventName);
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (entry != null) {
                // ORDER_NUMBER is taken from getAccountName.
                params.put(FieldTag.ORDER_NUMBER, entry.getAccountName());
                if (entry.getOrderTag() != null) {
                    params.put(FieldTag.ENTERED_BY, entry.getOrderTag());
                }
                if (entry.getSide() != null) {
                    params.put(FieldTag.SIDE, entry.getSide().toString());
                }
                if (entry.getOrderKind() != null) {
                    params.put(FieldTag.POSITION, entry.getOrderKind().toString());
                }
                // The ordered quantity written here is compared with QUANTITY by formatOrderEvent
                // to decide on the "of" text.
                if (entry instanceof FilledOrder) {
                    FilledOrder filled = (FilledOrder) entry;
                    // For a FilledOrder the ordered quantity is the last quantity times
                    // getQuantityMultiplier, so 2 and 5 give "10". Any other entry logs its last quantity
                    // alone.
                    params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(filled.getLastQuantity() * filled.getQuantityMultiplier()));
                } else {
                    params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(entry.getLastQuantity()));
                }
                params.put(FieldTag.QUANTITY, String.valueOf(entry.getOrderQuantity()));
                String openClose = openCloseString(entry);
                if (openClose != null) {
                    params.put(FieldTag.OPENCLOSE, openClose);
                }
                // The contract comes from getPrice. A resolvable contract is replaced by its
                // normalized form when that is not null, then converted to its GUI form. Without a
                // contract, getVenue is stored as ORIGINAL_COMODITY.
                Contract contract = entry.getPrice();
                if (contract != null) {
                    if (ContractFactory.getInstance().canResolve(contract)) {
                        Contract resolved = ContractFactory.getInstance().normalize(contract);
                        if (resolved != null) {
                            contract = resolved;
                        }
                    }
                    contract = ContractConverter.toGui(contract);
                    params.put(FieldTag.CONTRACT, contract.toString());
                } else {
                    params.put(FieldTag.ORIGINAL_COMODITY, entry.getVenue());
                }
                // The fill price is read from getQuantity. Its format character is the instrument
                // price code when getQuantityValue is a number, otherwise the entry's type code;
                // in decimal mode it is swapped for the decimal character of the same unit when
                // PriceCodec knows that unit. Without a contract the character stays ' '.
                boolean hasQuantity = !Double.isNaN(entry.getQuantityValue());
                double price = entry.getQuantity();
                if (!Double.isNaN(price)) {
                    char priceChar = ' ';
                    if (contract != null) {
                        if (hasQuantity) {
                            priceChar = contract.getInstrument().getPriceCode();
                        } else {
                            priceChar = entry.getTypeCode();
                        }
                        if (PriceConverter.isDecimal()) {
                            double unit = PriceCodec.getUnit(priceChar);
                            if (!Double.isNaN(unit)) {
                                priceChar = PriceConverter.getDecimalPfi(priceChar, unit);
                            }
                        }
                    }
                    params.put(FieldTag.PRICE, PriceConverter.formatValue(price, priceChar));
                }
                // Message, care flag, give-up and EFP come from FilledOrder getters; other entries
                // add none of them.
                addNoteMessage(params, entry);
                if (entry instanceof FilledOrder && ((FilledOrder) entry).getBooked()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addNoteGiveUpFields(params, entry);
                addNoteEfpFields(params, entry);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }


    /**
     * Same fill record as buildFillEvent, except that a sent FilledOrder stores EVEN "EVEN" in
     * place of PRICE and the ordered quantity is the last quantity without a multiplier.
     */
    public static ParamMap buildFillEventWithEven(AccountDescription account, OrderEntry entry, boolean paper) {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode tradingType = paper ? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            String eventName = ReportEventType.NEW_FILL.toString();
            if (entry instanceof FilledOrder && ((FilledOrder) entry).getStatus2() == ExecutionStatus.REPORTED) {
                eventName = ReportEventType.REPORTED_FILL.toString();
            }
            params.put(FieldTag.EVENT, eventName);
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (entry != null) {
                params.put(FieldTag.ORDER_NUMBER, entry.getAccountName().toString());
                if (entry.getOrderTag() != null) {
                    params.put(FieldTag.ENTERED_BY, entry.getOrderTag());
                }
                if (entry.getSide() != null) {
                    params.put(FieldTag.SIDE, entry.getSide().toString());
                }
                if (entry.getOrderKind() != null) {
                    params.put(FieldTag.POSITION, entry.getOrderKind().toString());
                }
                params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(entry.getLastQuantity()));
                params.put(FieldTag.QUANTITY, String.valueOf(entry.getOrderQuantity()));
                String openClose = openCloseString(entry);
                if (openClose != null) {
                    params.put(FieldTag.OPENCLOSE, openClose);
                }
                Contract contract = entry.getPrice();
                if (contract != null) {
                    if (ContractFactory.getInstance().canResolve(contract)) {
                        Contract resolved = ContractFactory.getInstance().normalize(contract);
                        if (resolved != null) {
                            contract = resolved;
                        }
                    }
                    contract = ContractConverter.toGui(contract);
                    params.put(FieldTag.CONTRACT, contract.toString());
                } else {
                    params.put(FieldTag.ORIGINAL_COMODITY, entry.getVenue());
                }
                boolean hasQuantity = !Double.isNaN(entry.getQuantityValue());
                // For a sent FilledOrder no price is stored at all; formatOrderEvent writes the
                // EVEN text where the price would go.
                if (entry instanceof FilledOrder && ((FilledOrder) entry).getSent()) {
                    params.put(FieldTag.EVEN, "EVEN");
                } else {
                    double price = entry.getQuantity();
                    if (!Double.isNaN(price)) {
                        char priceChar = ' ';
                        if (contract != null) {
                            if (hasQuantity) {
                                priceChar = contract.getInstrument().getPriceCode();
                            } else {
                                priceChar = entry.getTypeCode();
                            }
                            if (PriceConverter.isDecimal()) {
                                double unit = PriceCodec.getUnit(priceChar);
                                if (!Double.isNaN(unit)) {
                                    priceChar = PriceConverter.getDecimalPfi(priceChar, unit);
                                }
                            }
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, priceChar));
                    }
                }
                if (entry instanceof FilledOrder && ((FilledOrder) entry).getBooked()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addNoteMessage(params, entry);
                addNoteGiveUpFields(params, entry);
                addNoteEfpFields(params, entry);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }


    /**
     * Builds a fill record for a report action: MARK_AS_REPORTED gives REPORTED_FILL,
     * MARK_AS_UNREPORTED gives UNREPORTED_FILL, and anything else, null included, gives NEW_FILL.
     * The fields follow buildFillEventWithEven.
     */
    public static ParamMap buildReportEvent(AccountDescription account, FilledOrder fill, ReportAction action, boolean paper) {
        ParamMap params = new ParamMap();
        // The event name is decided before the try, from the action alone.
        String eventName = ReportEventType.NEW_FILL.toString();
        if (ReportAction.MARK_AS_REPORTED == action) {
            eventName = ReportEventType.REPORTED_FILL.toString();
        } else if (ReportAction.MARK_AS_UNREPORTED == action) {
            eventName = ReportEventType.UNREPORTED_FILL.toString();
        }
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode tradingType = paper ? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            params.put(FieldTag.EVENT, eventName);
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (fill != null) {
                params.put(FieldTag.ORDER_NUMBER, fill.getAccountName().toString());
                if (fill.getOrderTag() != null) {
                    params.put(FieldTag.ENTERED_BY, fill.getOrderTag());
                }
                if (fill.getSide() != null) {
                    params.put(FieldTag.SIDE, fill.getSide().toString());
                }
                if (fill.getOrderKind() != null) {
                    params.put(FieldTag.POSITION, fill.getOrderKind().toString());
                }
                params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(fill.getLastQuantity()));
                params.put(FieldTag.QUANTITY, String.valueOf(fill.getOrderQuantity()));
                String openClose = openCloseString(fill);
                if (openClose != null) {
                    params.put(FieldTag.OPENCLOSE, openClose);
                }
                Contract contract = fill.getPrice();
                if (contract != null) {
                    if (ContractFactory.getInstance().canResolve(contract)) {
                        Contract resolved = ContractFactory.getInstance().normalize(contract);
                        if (resolved != null) {
                            contract = resolved;
                        }
                    }
                    contract = ContractConverter.toGui(contract);
                    params.put(FieldTag.CONTRACT, contract.toString());
                } else {
                    params.put(FieldTag.ORIGINAL_COMODITY, fill.getVenue());
                }
                boolean hasQuantity = !Double.isNaN(fill.getQuantityValue());
                // A sent fill stores EVEN in place of PRICE, as in buildFillEventWithEven.
                if (fill instanceof FilledOrder && fill.getSent()) {
                    params.put(FieldTag.EVEN, "EVEN");
                } else {
                    double price = fill.getQuantity();
                    if (!Double.isNaN(price)) {
                        char priceChar = ' ';
                        if (contract != null) {
                            if (hasQuantity) {
                                priceChar = contract.getInstrument().getPriceCode();
                            } else {
                                priceChar = fill.getTypeCode();
                            }
                            if (PriceConverter.isDecimal()) {
                                double unit = PriceCodec.getUnit(priceChar);
                                if (!Double.isNaN(unit)) {
                                    priceChar = PriceConverter.getDecimalPfi(priceChar, unit);
                                }
                            }
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, priceChar));
                    }
                }
                if (fill instanceof FilledOrder && fill.getBooked()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addNoteMessage(params, fill);
                addNoteGiveUpFields(params, fill);
                addNoteEfpFields(params, fill);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }

	/**
	 * Builds the BUSTED_FILL record from a fill entry, with the same fill fields as buildFillEvent
	 * without the multiplier, and the provider described by BuySellCodec.INSTANCE.
	 */
	public static ParamMap getBustedFillLogRecord(AccountDescription account,
			OrderEntry order, boolean paperTrading) {
		// Always returned, filled as far as the code got before any exception.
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

			if (account != null) {
				map.put(FieldTag.ACCOUNT, account.getId());
				if (account.getName() != null) {
					map.put(FieldTag.ACCOUNT_NAME, account.getName());
				}

				if (account.getProvider() != null) {
					String p = BuySellCodec.INSTANCE.describeProvider(account.getProvider());
					map.put(FieldTag.PROVIDER, p);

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
					map.put(FieldTag.ORIGINAL_COMODITY, order.getVenue());
				}

				boolean versusQuantity = !Double
						.isNaN(order.getQuantityValue());
				double price = order.getQuantity();
				char pfi = ' ';
				if (!Double.isNaN(price)) {
					if (contract != null) {
						if (versusQuantity) {
							pfi = contract.getInstrument().getPriceCode();
						} else {
							pfi = order.getTypeCode();
						}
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

				// Only a booked FilledOrder is flagged with CARE_FLAG "Y".
				if (order instanceof FilledOrder) {
					FilledOrder note = (FilledOrder) order;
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
	 * Per-leg open/close values joined by ':', skipping null legs, with the trailing ':' cut off.
	 * With no per-leg value it tries getOpenCloseArray the same way, and returns null when neither
	 * gives anything.
	 */
	private static String joinAuxValues(CVSOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getOpenClose(i) != null) {
				s = s + order.getOpenClose(i).toString() + ":";
			}
		}
		// s ends with ':' after every value, so dropping the last character turns "A:B:" into
		// "A:B".
		if (!s.equals("")) {
			return s.substring(0, s.length() - 1);
		}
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


	/**
	 * The entry's settlement text if set; otherwise, for a FixFill, its per-leg open/close values
	 * joined like joinAuxValues; null when neither gives anything.
	 */
	private static String openCloseString(OrderEntry order) {
		if (order.getSettlement() != null) {
			return order.getSettlement().toString();
		}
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


	/**
	 * GUI forms of each leg's contract joined by ':'. Legs without a contract are skipped, and
	 * null means no leg had one, which makes callers fall back to joinSequenceNumbers.
	 */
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


	/**
	 * Per-leg buy/sell values joined by ':', skipping null legs; null when no leg has one.
	 */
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
	 * Every leg's total quantity joined by ':', with no skipping, so two legs of 2 and 3 give
	 * "2:3" when they print as whole numbers. Null only when there are no legs.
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


	/**
	 * Every leg's remaining quantity joined by ':'; null only when there are no legs.
	 */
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
	 * Each leg's original commodity joined by ':', used when no leg has a contract.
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


	/**
	 * getLegPrice values joined by ':', skipping null legs; stored as OPENCLOSE for tickets.
	 */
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


	/**
	 * Option types of the leg securities joined by ':', skipping legs without one; stored as
	 * PUT_CALL.
	 */
	private static String joinLegCodes(MultiLegOrder order) {
		String s = "";
		for (int i = 0; i < order.getLegCount(); i++) {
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


	/**
	 * GUI forms of the leg securities joined by ':', skipping legs without one; stored as CONTRACT
	 * for tickets.
	 */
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


	/**
	 * Every leg's quantity joined by ':'; null only when there are no legs.
	 */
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


	/**
	 * Each leg instrument's text joined by ':', skipping null legs; stored as SIDE for multi-leg
	 * tickets.
	 */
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
	 * Stores the order duration as LIFETIME, and for FAK orders a positive minimum quantity as
	 * MIN_QTY: a FAK order with minimum 5 gets "5", one with 0 gets none.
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


	/**
	 * Ticket version of addTimeInForce; the FAK minimum is read from getSequence.
	 */
	private static void addLegTimeInForce(ParamMap map, MultiLegOrder order,
			AccountDescription account) {
		if (null != order.getTimeInForce()) {
			// The skip needs one of the three features and also a non-null account whose provider
			// is QOR.
			if ((order.hasAccount(OrderFeature.EFP)
					|| order.hasAccount(OrderFeature.EFR) || order
					.hasAccount(OrderFeature.ENLT))
					&& null != account && account.getProvider() == FeedSource.QOR) {
				// no time in force for EFP, EFR and ENLT tickets on QOR
			} else {
				map.put(FieldTag.LIFETIME, order.getTimeInForce().toString());
				if (order.getTimeInForce() == TimeInForce.FAK
						&& order.getSequence() > 0) {
					map.put(FieldTag.MIN_QTY, "" + order.getSequence());
				}
			}
		}
	}


	// Give UP fields
	private static void addGiveUpFields(ParamMap map, CVSOrder order) {
		// Both give-up values are stored, without null checks, whenever the order has the GIVE_UP
		// feature; the renderers show give-up text only when both are present.
		if (order.hasContingency(OrderFeature.GIVE_UP)) {
			map.put(FieldTag.GIVEUP_ACCOUNT, order.getGiveUpAccount());// Give up
																		// Account

			map.put(FieldTag.GIVEUP_FIRM, order.getGiveUpFirmId());// GiveUp Firm

		}
	}


	/**
	 * Ticket version: the account comes from getStagingId and the firm from getExternalRef.
	 */
	private static void addLegGiveUpFields(ParamMap map, MultiLegOrder leg) {
		if (leg.hasAccount(OrderFeature.GIVE_UP)) {
			map.put(FieldTag.GIVEUP_ACCOUNT, leg.getStagingId());
			map.put(FieldTag.GIVEUP_FIRM, leg.getExternalRef());
		}
	}


	/**
	 * Fill version: only FilledOrder entries with both account and firm set.
	 */
	private static void addNoteGiveUpFields(ParamMap map, OrderEntry note) {
		if (note instanceof FilledOrder) {
			FilledOrder giveupnote = (FilledOrder) note;
			if (giveupnote.getGiveupAccount() != null
					&& giveupnote.getGiveupFirmId() != null) {
				map.put(FieldTag.GIVEUP_ACCOUNT, giveupnote.getGiveupAccount());
				map.put(FieldTag.GIVEUP_FIRM, giveupnote.getGiveupFirmId());
			}
		}
	}


	// EFP Fields.
	private static void addEfpFields(ParamMap map, CVSOrder order) {
		// PNT records the first of EFP, EFR and ENLT the order has, tested in that order; contra
		// firm, contra account, contract number and client name are each stored when set.
		if (order.hasContingency(OrderFeature.EFP)
				|| order.hasContingency(OrderFeature.EFR)
				|| order.hasContingency(OrderFeature.ENLT)) {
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


	/**
	 * Ticket version: contra firm from getReference, account from getMemo, contract number from
	 * getRouteCode and client from getNote.
	 */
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


	/**
	 * Fill version, keyed on the FilledOrder's trade type, which is itself stored as PNT.
	 */
	private static void addNoteEfpFields(ParamMap map, OrderEntry note) {
		if (note instanceof FilledOrder) {
			FilledOrder efpnote = (FilledOrder) note;
			if (efpnote.getStatus() == TradeType.EFP
					|| efpnote.getStatus() == TradeType.EFR
					|| efpnote.getStatus() == TradeType.ENLT) {
				map.put(FieldTag.PNT, efpnote.getStatus().toString());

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


	/**
	 * PRICE for limit types and LIMIT, from the stop price, for stop-with-limit types, each
	 * skipped when NaN and formatted with the order's character or, in decimal mode, the
	 * contract's.
	 */
	private static void addPriceAndLimit(ParamMap map, CVSOrder order,
			OrderType type) {
		// order price and limit
		if (OrderEntryUtilities.isLimitType(type)) {
			double price = order.getPrice();
			if (!Double.isNaN(price)) {
				char pfi = order.getPriceFormatChar();
				if (PriceConverter.isDecimal()) {
					pfi = PriceConverter.getPriceFormatChar(order.getContract());
				}
				map.put(FieldTag.PRICE,
						PriceConverter.formatValue(price, pfi));
			}
		}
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

		// When OrderEntryUtilities gives a price description in parentheses, PRICE is written
		// again for any order type with a price, and the description becomes EFP_OFFSET, which the
		// order bodies print after price and limit.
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


	/**
	 * Ticket version, with the format character from getTicketPfi or the current leg security, and
	 * the description from describePriceIfVisible for the account.
	 */
	private static void addLegPriceAndLimit(ParamMap map, MultiLegOrder order,
			OrderType type, AccountDescription acct) {
		if (OrderEntryUtilities.isLimitType(type)) {
			double price = order.getPrice();
			if (!Double.isNaN(price)) {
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
		// A non-empty visible description sets PRICE for any type with a price and stores the
		// description as EFP_OFFSET.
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


	/**
	 * The order's getOrderType text becomes MESSAGE when it is not blank after trimming.
	 */
	private static void addMessage(ParamMap map, CVSOrder order) {
		if (null != order && null != map) {
			String msg = order.getOrderType();
			if (null != msg && msg.trim().length() > 0) {
				map.put(FieldTag.MESSAGE, msg);
			}
		}
	}


	/**
	 * Only FilledOrder entries: getOrderId2 becomes MESSAGE when it is not blank.
	 */
	private static void addNoteMessage(ParamMap map, OrderEntry order) {
		if (order instanceof FilledOrder && null != map) {
			FilledOrder fn = (FilledOrder) order;
			String msg = fn.getOrderId2();
			if (null != msg && msg.trim().length() > 0) {
				map.put(FieldTag.MESSAGE, msg);
			}
		}
	}


	/**
	 * The order's CANCELED_BY tag is stored when it is not empty.
	 */
	private static void addCanceledBy(ParamMap map, CVSOrder order) {
		if (null != order && null != map) {
			String ref = order.getTag(OrderLinkType.CANCELED_BY);
			if (null != ref && ref.length() > 0) {
				map.put(FieldTag.CANCELED_BY, ref);
			}
		}
	}


	/**
	 * Maps stored open/close names to display labels, ignoring case. A single value that is
	 * neither gives "". In a colon-joined value every part keeps its ':' but unknown parts become
	 * empty, so parts open, X, close give the open label, "::" and the close label.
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
		// Each part is matched on its own; a ':' goes before every part after the first, so the
		// number of colons never changes.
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

		String s = builder.toString();
		StringBuilderPool.recycle(builder);
		return s;
	}


	/**
	 * Accepts the enum name or the formatter's display label, ignoring case. Null or anything else
	 * gives null, which makes side-dependent text be skipped.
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
