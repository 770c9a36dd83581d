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

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Builds the coloured audit-log text for order and contingency events from a ParamMap of field
 * values.
 */
public class AuditEventBuilder {

	/**
	 * Returns null if attrs or params is null. If there is no EVENT value, returns an empty
	 * document. When SPECIAL_INSTRUCTION is set, the older order text format is used. detailed
	 * selects appendOrder and described contract names; otherwise appendOrderDetails and the raw
	 * contract names are used.
	 */
	public static ActivationPanel formatOrderEvent(ParamMap params,
			SimpleAttributeSet attrs, boolean detailed) {

		ActivationPanel doc = new ActivationPanel();
		if (attrs == null || params == null) {
			return null;
		}
		// Foreground colours are set on this clone, never on attrs, so plain text keeps the
		// caller's style. Each coloured insert sets its own colour first, because the last colour
		// set stays on SetAttributes for every later insert that uses it.
		SimpleAttributeSet SetAttributes = (SimpleAttributeSet) attrs.clone();
		// The builder gathers plain-styled text and is written to the document before every styled
		// insert, so text stays in reading order.
		StringBuilder builder = StringBuilderPool.borrow();
		try {
			// SPECIAL_INSTRUCTION marks the older event layout, which appendOldOrderText handles
			// in full.
			if (params.getValue(FieldTag.SPECIAL_INSTRUCTION) == null) {
				if (params.getValue(FieldTag.EVENT) != null) {

					// Each event test is a separate if, not an else-if. Every test compares
					// against a different constant, so only the matching branch writes text.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.COMPLETE_CONTINGENCY.toString())) {

						builder.append(ReportEventType.COMPLETE_CONTINGENCY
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
						// The header is written before the details, because the detail tokens are
						// inserted straight into the document with their own colours.
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						// The builder is cleared after every write so nothing is written twice.
						builder.setLength(0);
						if (params.getValue(FieldTag.CONTINGENCY_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

							doc.insertString(doc.getLength(),
									builder.toString(), attrs);
							builder.setLength(0);
							// The third argument (true) returns each space as its own token, so
							// the original spacing survives. For example, "Buy 10 @MKT" gives
							// "Buy", " ", "10", " ", "@MKT", and only "Buy" and "@MKT" are
							// coloured.
							StringTokenizer tokenizer = new StringTokenizer(
									params
											.getValue(FieldTag.CONTINGENCY_DETAILS),
									" ", true);

							while (tokenizer.hasMoreTokens()) {
								String currentToken = tokenizer.nextToken();

								// The "@" test runs before the keyword tests, so a token such as
								// "@Buy" gets the darker red and not blue.
								if (currentToken.startsWith("@")) {
									StyleConstants.setForeground(
											SetAttributes, Color.RED.darker());

									doc.insertString(doc.getLength(),
											currentToken, SetAttributes);

									continue;
								}

								// Keywords match whole tokens, ignoring case. "buy," or "Buying"
								// is written in the plain style.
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
							// The comma goes into the builder, not the document, so it is written
							// at the next flush: after the details and in front of the reason.
							builder.append(",");
						}

						if (params.getValue(FieldTag.MESSAGE) != null) {
							builder.append(" ");
							builder.append(Messages.getMessage("OrderEntry",
									"Reason"));
							builder.append(": ");

							// Only the text after the first "=" is kept. For example,
							// "code=Timeout" shows "Timeout", and "code=" shows nothing after the
							// label.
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
					// Old order first, then "with:", then the new order from appendOrder or
					// appendOrderDetails.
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
							// A single space, not a comma, separates the details from the order
							// text for this event.
							doc.insertString(doc.getLength(), " ", attrs);

						}
						// Detailed output runs contract names through describeContract. The other
						// branch prints them as given.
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

							// No OLD_LEGS value means a single-leg old order. Otherwise each leg
							// is taken with legPart by index.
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

								if (params.getValue(FieldTag.OLD_PRICE) != null) {
									doc = appendAtValue(params,
											FieldTag.OLD_PRICE, doc,
											SetAttributes);
								}
								// The old limit follows the price in a brighter red.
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
								// A leg count of -1 skips all leg text. Only the order number,
								// lifetime and the new order are written then.
								int legs = params.getInt(FieldTag.OLD_LEGS);
								if (legs != -1) {
									for (int cntr = 0; cntr < legs; cntr++) {

										// Legs are joined by "/". For example, two legs give "Buy
										// 1 A /Sell 1 B ", followed by the first leg's price
										// details.
										if (cntr > 0) {
											doc.insertString(doc.getLength(),
													"/", attrs);

										}

										// The side is matched against
										// OrderTextFormatter.describeSide, ignoring case. A leg
										// whose side text matches neither BUY nor SELL gets no
										// side word.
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
															FieldTag.QUANTITY,
															cntr));
											builder.append(" ");
										}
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

										// Order type, price and limit are written once, right
										// after the first leg. Later legs show only side, quantity
										// and contract after their "/".
										if (cntr == 0) {

											doc
													.insertString(
															doc.getLength(),
															builder.toString(),
															attrs);
											builder.setLength(0);
											// LIMIT is the default type and is not shown. Any
											// other type is written in darker red as "@" plus the
											// type.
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

							doc = appendOrder(doc, params, attrs);
						} else {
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
								} else {
									builder.append(params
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

									doc.insertString(doc.getLength(), Messages
											.getMessage("OrderEntry", "Limit")
											+ " "
											+ params
													.getValue(FieldTag.OLD_LIMIT)
											+ " ", SetAttributes);
								}

							} else {
								int legs = params.getInt(FieldTag.OLD_LEGS);
								if (legs != -1) {

									for (int cntr = 0; cntr < legs; cntr++) {
										// At the start of each leg, any text the previous leg left
										// in the builder is written first, before the "/"
										// separator.
										doc.insertString(doc.getLength(),
												builder.toString(), attrs);
										builder.setLength(0);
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
															FieldTag.QUANTITY,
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
							doc.insertString(doc.getLength(), "with:", attrs);

							doc = appendOrderDetails(doc, params, attrs);
						}
					}

					// The contingency header and details come first, then the placed order.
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
						// Detailed events use appendOrder. Otherwise the shorter
						// appendOrderDetails is used.
						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {

							doc = appendOrderDetails(doc, params, attrs);
						}
					}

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
							// The comma waits in the builder and is written with the reason text
							// below.
							builder.append(",");
						}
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
							// The comma stays in the builder, while the space is written at once.
							// So the space comes before the comma and the reason.
							builder.append(",");
							doc.insertString(doc.getLength(), " ", attrs);

						}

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

					// The trigger header uses the "ID" message key, which is not the "id" key used
					// by the contingency events.
					if (params
							.getValue(FieldTag.EVENT)
							.equals(
									ReportEventType.CONDITIONAL_ORDER_TRIGGERED
											.toString())) {
						builder
								.append(ReportEventType.CONDITIONAL_ORDER_TRIGGERED
										.getDescription());
						builder.append(" ");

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
						// Details are tokenized and coloured like the contingency details. A
						// trailing space is written after them.
						if (params.getValue(FieldTag.CONDITIONAL_ORDER_DETAILS) != null) {
							builder.append(Messages.getMessage("OrderEntry",
									"id_details"));
							builder.append(": ");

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

					// All four fill events share this layout. Only the opening label differs.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.NEW_FILL.toString())
							|| params.getValue(FieldTag.EVENT).equals(
									ReportEventType.BUSTED_FILL.toString())
							|| params.getValue(FieldTag.EVENT).equals(
									ReportEventType.REPORTED_FILL.toString())
							|| params.getValue(FieldTag.EVENT).equals(
									ReportEventType.UNREPORTED_FILL.toString())) {

						// NEW_FILL is the fallback label, used when none of the other three fill
						// events matches.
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
						// CARE_FLAG is optional. Without it the label has no suffix.
						String care = params.getValue(FieldTag.CARE_FLAG);

						// The check is case-sensitive: only "Y" adds the "-Care" suffix.
						if (care != null && "Y".equals(care)) {
							builder.append("-Care");
						}
						builder.append(" ");

						doc.insertString(doc.getLength(), builder.toString(),
								attrs);
						builder.setLength(0);
						// Detailed fills use describeContract and put a space before open/close.
						// The short form prints the raw contract name and puts a trailing space
						// after the side label.
						if (detailed) {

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

							// POSITION is read without a null check. If it is missing, the call
							// throws, the catch below runs, and the text built so far is returned.
							if (params.getValue(FieldTag.POSITION)
									.equalsIgnoreCase(OrderKind.NET.toString())) {
								// Only BUY and SELL sides produce a label. Any other result from
								// parseSide writes no side word for the position kind.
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

							// The open/close value is passed through normalizeOpenClose before
							// display.
							if (params.getValue(FieldTag.OPENCLOSE) != null) {

								doc
										.insertString(doc.getLength(),
												" "
														+ normalizeOpenClose(params
																.getValue(FieldTag.OPENCLOSE)),
												attrs);
							}

							// The leading space separates the quantity from the side label,
							// because in this branch the labels carry no trailing space.
							builder.append(" "
									+ representQuantity(params,
											FieldTag.QUANTITY) + " ");
							// The ordered quantity is shown when it is at least the filled
							// quantity. For example, a fill of 5 on an order of 10 reads "5 of
							// 10", and a full fill reads "10 of 10".
							if (params.getDouble(FieldTag.ORDERED_QUANTITY) >= params
									.getDouble(FieldTag.QUANTITY)) {
								builder.append("of ");
								builder.append(representQuantity(params,
										FieldTag.ORDERED_QUANTITY));
								builder.append(" ");
							}

							String contractName = params
									.getValue(FieldTag.CONTRACT);
							// The contract is resolved only to decide on the put/call label and
							// the strike. When it is not an OptionContract, including when the
							// name is null, both are appended as text.
							Contract contract = ContractFactory.getInstance()
									.resolve(contractName);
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

							if (params.getValue(FieldTag.PUT_CALL) != null) {

								// PUT_CALL is compared with the localized "Put" text, ignoring
								// case. Any other non-null value is treated as a call.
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
								// Every dot is taken out of the strike. For example, "102.5"
								// becomes "1025".
								builder.append(strike.replaceAll("\\.", ""));
							}
							doc.insertString(doc.getLength(), builder
									.toString(), attrs);
							builder.setLength(0);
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

							// When EVEN is present it is written in place of the price.
							if (params.getValue(FieldTag.EVEN) != null) {

								doc.insertString(doc.getLength(), params
										.getValue(FieldTag.EVEN)
										+ " ", attrs);
							} else {

								doc = appendAtValue(params, FieldTag.PRICE,
										doc, SetAttributes);
							}
							if (params.getValue(FieldTag.MESSAGE) != null) {

								doc.insertString(doc.getLength(), Messages.getMessage("Order Entry","Message") + ": "
										+ params.getValue(FieldTag.MESSAGE)
										+ " ", attrs);
							}

							if (params.getValue(FieldTag.GIVEUP_ACCOUNT) != null
									&& params.getValue(FieldTag.GIVEUP_FIRM) != null) {
								// The keys "firm" and "account" are passed with the "Give-up Info"
								// message, and both must be present before the line is written.
								HashMap lookup = new HashMap(2);
								lookup.put("firm", params
										.getValue(FieldTag.GIVEUP_FIRM));
								lookup.put("account", params
										.getValue(FieldTag.GIVEUP_ACCOUNT));
								doc.insertString(doc.getLength(), Messages
										.getMessage("OrderEntry",
												"Give-up Info", lookup), attrs);
							}

							// The result is inserted only when it is non-null and non-empty.
							String description = describeEfp(params, null);
							if (description != null && description.length() > 0) {
								doc.insertString(doc.getLength(), description,
										attrs);
							}
						} else {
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

								// The space follows the value here, because the side labels in
								// this branch already end with a space.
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
									.resolve(contractName);
							// The raw contract name is used here. The detailed branch runs it
							// through describeContract.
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
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_CANCELED.toString())) {

						// A present ATTEMPT value means the cancel is still in progress, so
						// "Canceling Order" replaces the event description.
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

					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_CANCEL_REJECTED.toString())) {
						builder
								.append(ReportEventType.ORDER_CANCEL_REJECTED
										.getDescription());
						// The label ends in " -", and the order text from appendOrder or
						// appendOrderDetails follows it directly.
						builder.append(" -");
						doc.insertString(doc.getLength(), builder.toString(),
								attrs);

						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.ORDER_ENTRY_PLACED.toString())) {

						// The reason, when present, comes before the event description as "reason:
						// ".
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
						// The server-side contingency is added after the order text only when it
						// is non-null and non-empty.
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
					// The replaced order is described first, then "with: " or "- ", then the new
					// order.
					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.REPLACING_ORDER.toString())) {
						doc.insertString(doc.getLength(),
								ReportEventType.REPLACING_ORDER
										.getDescription()
										+ " ", attrs);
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

							// Side and quantity are written only when present. The contract falls
							// back to ORIGINAL_COMODITY when CONTRACT is missing.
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
								int legs = params.getInt(FieldTag.OLD_LEGS);
								if (legs != -1) {

									for (int cntr = 0; cntr < legs; cntr++) {

										// The lock on params covers only the separator insert. The
										// reads of params that follow run without it.
										synchronized (params) {

											if (cntr > 0) {
												doc.insertString(doc
														.getLength(), "/", attrs);

											}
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
															FieldTag.QUANTITY,
															cntr));

										}
										// A space is always added after the quantity, even when
										// none was written, so the contract text stays separated.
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
							// Writes out any per-leg text still in the builder after the loop, so
							// it comes before the lifetime and the new order.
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
							// The header written above is the description plus one space. So a
							// length greater than description length + 1 means more text followed
							// it, and "with: " joins it to the new order. Otherwise "- " is used.
							// For example, a 15-character description gives a 16-character header,
							// and the test passes only if something was added after it.
							if (doc.getLength() > ReportEventType.REPLACING_ORDER
									.getDescription().length() + 1) {

								doc.insertString(doc.getLength(), "with: ",
										attrs);
							} else {

								doc.insertString(doc.getLength(), "- ", attrs);
							}
							doc = appendOrder(doc, params, attrs);
						} else {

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
															FieldTag.QUANTITY,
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
							if (doc.getLength() >= ReportEventType.REPLACING_ORDER
									.getDescription().length() + 1) {

								doc.insertString(doc.getLength(), "with: ",
										attrs);
							} else {

								doc.insertString(doc.getLength(), "- ", attrs);
							}
							doc = appendOrderDetails(doc, params, attrs);

						}
					}

					if (params.getValue(FieldTag.EVENT).equals(
							ReportEventType.CANCEL_CONTINGENCY_ORDER.toString())) {

						// As with ORDER_CANCELED, a present ATTEMPT value switches to the
						// in-progress wording.
						if (params.getValue(FieldTag.ATTEMPT) != null) {

							doc.insertString(doc.getLength(),
									"Canceling Contingency Order - ", attrs);
						} else {
							doc.insertString(doc.getLength(),
									ReportEventType.CANCEL_CONTINGENCY_ORDER
											.getDescription()
											+ " - ", attrs);

						}
						// Same id and type header as the other contingency events, written after
						// the cancel label.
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
							doc.insertString(doc.getLength(), " ", attrs);
						}
						if (detailed) {
							doc = appendOrder(doc, params, attrs);
						} else {
							doc = appendOrderDetails(doc, params, attrs);
						}
					}
				}

				// The builder goes back to the pool here and must not be used after this line.
				StringBuilderPool.recycle(builder);
				return doc;
			} else {
				// old order event text
				appendOldOrderText(params, attrs, doc, detailed);
				return doc;
			}

		} catch (Exception ex) {
			// Any exception during formatting is reported, and the document is returned with
			// whatever text it already holds. The caller never sees the exception.
			ErrorReporter.report(ex,AuditEventBuilder.class);
			return doc;
		}

	}

}
