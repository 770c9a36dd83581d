/*
 * Works out the colours, font and alignment for each cell of the strikes table. styleFor reads the
 * table model, the strike tracker, the bid/ask estimator and the quote data, then fills in and
 * returns one shared TextStyle. Defaults from the constructor stand until applySettings copies
 * colours and flags from the table properties and pushes the highlight colours to the strike
 * tracker. After release the table is dropped and styleFor returns the style unchanged.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.tooltip.BidAskEstimator;
import CVS.tooltip.Side;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.whatif.WhatIfController;
import CVS.uds.ui.UdsBuilder;
import CVS.util.ColorUtil;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;

class StrikesCellStyler extends LifecycleObject {

	/**
	 * Keeps text readable: when ColorUtil finds the text colour too close to the background, a
	 * colour adjusted from the background and text is used instead; otherwise the text colour is
	 * returned as is.
	 */
	private static final Color ensureContrast(final Color text,
			final Color background) {
		if (ColorUtil.isTooClose(text, background))
			return ColorUtil.adjustColor(background, text, false);
		return text;
	}

	/**
	 * Single style object reused by every styleFor call, so each call overwrites what the last one
	 * returned; a caller must read it before asking for the next cell.
	 */
	private TextStyle cellStyle;
	// Colors for even rows
	private Color evenBackground;
	private Color evenText;
	private Color evenNcPositive;
	private Color evenNcNegative;

	// Colors for odd rows
	private Color oddBackground;
	private Color oddText;
	private Color oddNcPositive;
	private Color oddNcNegative;

	// Color for highlighting prices
	private Color highlightBackground;
	private Color highlightText;

	// Color for highlighting "last"
	private Color highlightLastBackground;
	private Color highlightLastText;
	// Highlight colors for strikes
	private Color strikesDegardeeBackground;
	private Color strikesDegardeeText;
	private ColorPalette strikeColors;

	private boolean enableStrikesColorCoding;

	private Color overrideBidBackground;
	private Color overrideBidText;
	private boolean enableOverrideBidColors;

	private Color overrideAskBackground;
	private Color overrideAskText;
	private boolean enableOverrideAskColors;

	private boolean highlightAskBidEnabled;

	private Color highlightAskBidBackground;
	private Color highlightAskBidText;

	private Color estimationForeground;

	private Font font;

	/**
	 * Source of all cell data; release sets it to null, and applySettings needs it still set.
	 */
	private StrikesTableModel table;
	private int pricesAlignment;

	private int strikesAlignment;

	private boolean ncColorForLast;

	private boolean colorNumericCells;

	private boolean colorLastCells;

	private Color underlyingPriceColor;

	private boolean underlyingPriceEnabled;

	/**
	 * Sets starting colours and a plain 12-point font so the styler works before applySettings;
	 * the override bid and ask colours start from the TableProperties defaults but stay disabled.
	 */
	public StrikesCellStyler(final StrikesTableModel table) {
		this.table = table;
		this.cellStyle = new TextStyle();

		// Colors for even rows
		evenBackground = Color.WHITE;
		evenText = Color.BLACK;
		evenNcNegative = Color.RED;
		evenNcPositive = Color.GREEN;

		// Colors for odd rows
		oddBackground = Color.WHITE;
		oddText = Color.BLACK;
		oddNcNegative = Color.RED;
		oddNcPositive = Color.GREEN;

		// Color for highlighting prices
		highlightBackground = Color.BLUE;
		highlightText = Color.YELLOW;

		// Color for highlighting "last"
		highlightLastBackground = Color.BLUE;
		highlightLastText = Color.YELLOW;

		// Colors for strikes
		strikesDegardeeBackground = Color.BLACK;
		strikesDegardeeText = Color.ORANGE;
		// The strikeColors is resolved relative to the strikesDegardeeBackground.
		strikeColors = new ColorPalette();

		enableStrikesColorCoding = true;

		// override quote Bid Colors
		overrideBidBackground = TableProperties.overrideBidBackground;
		overrideBidText = TableProperties.overrideBidText;

		enableOverrideBidColors = false;

		overrideAskBackground = TableProperties.overrideAskBackground;
		overrideAskText = TableProperties.overrideAskText;

		enableOverrideAskColors = false;

		// colors for highlighting ask and bid
		highlightAskBidBackground = Color.BLUE;
		highlightAskBidText = Color.YELLOW;

		// colors for the estimates
		estimationForeground = new Color(0x1e, 0x3c, 0x73);

		font = FontFactory.deriveFontBySize(
				FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0F);

		pricesAlignment = 0;
		strikesAlignment = 0;

		ncColorForLast = false;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		strikeColors.release();

		this.table = null;

		super.release();
	}

	/**
	 * Returns the shared style for one cell. Selector columns may return early with only their
	 * colours and alignment; every other path goes through strike, row, bid/ask and highlight
	 * colouring, then the variance and greek foregrounds, and ends by setting font and alignment.
	 */
	public TextStyle styleFor(final int row, final int column) {
		// The field is copied before the released check so one reference is used for the whole
		// call, even if release clears the field meanwhile.
		final StrikesTableModel localTable = this.table;
		if (isReleased2())
			return cellStyle;

		try {
			final boolean isEvenRow = ((row % 2) == 0);

			final StrikeColumnModel columnModel = localTable.getColumnModel();
			if (columnModel == null)
				return cellStyle;

			final StrikeColumn tableColumn = (StrikeColumn) columnModel
					.getColumn(column);
			if (tableColumn == null)
				return cellStyle;

			int alignment = pricesAlignment;

			// Call and put selector columns are coloured by the UdsBuilder when it is active, or
			// else by the what-if controller when it is ready. The builder wins whenever it is
			// active, even if it lacks the contract, and then the what-if colours are not tried.
			if (tableColumn.getKind() == OptionColumn.SELECT_CALL_COLUMN
					|| tableColumn.getKind() == OptionColumn.SELECT_PUT_COLUMN) {
				Color background = null;
				Color foreground = null;

				alignment = strikesAlignment;

				// The put flag is true only for the put selector column, so the quote for the
				// matching side of this strike is fetched.
				final QuoteModel quote = localTable.getOrder(
						localTable.getStrikeAt(row),
						tableColumn.getKind() == OptionColumn.SELECT_PUT_COLUMN);
				final UdsBuilder builder = localTable.getDataModel()
						.getTableView();
				// support single colors mode and color based on side.
				final WhatIfController what = localTable.getDataModel()
						.getGreeksView();

				if (builder != null && builder.isActive()) {
					if (quote != null && builder.containsContract(quote.getUnderlying())) {
						background = builder.colorFor(quote.getUnderlying());
						foreground = builder.getPlainColor();
					}
				} else if (what != null && what.isReady() && quote != null) {
					background = what.getPositionColor(quote.getUnderlying());
					foreground = what.getNeutralColor();
				}

				// The style is returned here only when both colours were found; the font is not
				// set on this path, so the font from the previous call stays. Otherwise the column
				// falls through to the normal colouring.
				if (background != null && foreground != null) {
					cellStyle.setBackground(background);
					cellStyle.setForeground(foreground);
					cellStyle.setFontSize(alignment);
					return cellStyle;
				}

			}

			// column type 0 marks the strikes column
			if (tableColumn.getColumnType() == 0)
				alignment = strikesAlignment;

			// Strike cells take their colour from the distance to the row getAtmRow returns: with
			// that row at 10, row 7 gives 3 and row 12 gives -2 for strikeColors.colorFor. The row
			// itself uses underlyingPriceColor when that is enabled.
			if (tableColumn.getColumnType() == 0
					&& enableStrikesColorCoding) {
				// Colors for the strikes column
				final int dif = localTable.getAtmRow() - row;
				Color baseColor = null;
				if (dif == 0 && underlyingPriceEnabled)
					baseColor = underlyingPriceColor;
				else
					baseColor = strikeColors.colorFor(dif);
				cellStyle.setBackground(baseColor);
				cellStyle.setForeground(ensureContrast(strikesDegardeeText,
						cellStyle.getBackground()));
			} else {
				// Other cells start from the even or odd row colours; the bid and ask overrides
				// below and the highlights after them may replace these.
				if (isEvenRow) {
					cellStyle.setBackground(evenBackground);
					cellStyle.setForeground(evenText);
				} else {
					cellStyle.setBackground(oddBackground);
					cellStyle.setForeground(oddText);
				}

				if (tableColumn.getKind() == OptionColumn.BID_COLUMN) {
					if (enableOverrideBidColors) {
						cellStyle.setBackground(overrideBidBackground);
						cellStyle.setForeground(ensureContrast(overrideBidText,
								cellStyle.getBackground()));
					}

					final BidAskEstimator stateTimer = localTable
							.getStateTimer();
					final SyncAdapter entryAt = localTable
							.getEntryAt(row, column);
					// An empty or null formatted bid means no live bid; if the estimator has a bid
					// estimate for this entry, only the text colour changes to mark it.
					final String bid = PriceConverter.formatQuotePrice("bd", entryAt.getContract());
					final boolean bidNull = bid == null || bid.isEmpty();
					if (bidNull) {
						if (stateTimer.hasEstimate(entryAt, Side.BID)) {
							cellStyle.setForeground(estimationForeground);
						}
					}
				} else if (tableColumn.getKind() == OptionColumn.ASK_COLUMN) {
					if (enableOverrideAskColors) {
						cellStyle.setBackground(overrideAskBackground);
						cellStyle.setForeground(ensureContrast(overrideAskText,
								cellStyle.getBackground()));
					}

					final BidAskEstimator stateTimer = localTable
							.getStateTimer();
					final SyncAdapter entryAt = localTable
							.getEntryAt(row, column);
					// Same rule as the bid column, for the ask side.
					final String ask = PriceConverter.formatQuotePrice("ak", entryAt.getContract());
					final boolean askNull = ask == null || ask.isEmpty();
					if (askNull) {
						if (stateTimer.hasEstimate(entryAt, Side.ASK)) {
							cellStyle.setForeground(estimationForeground);
						}
					}
				}

				final Object value = localTable.getValueAt(row, column);
				final byte cellState = localTable.getStrikeTracker()
						.getCellState(row, column);
				// Highlights apply only to cells with a value whose tracker state is not 3; all
				// other cells go to the net change colouring below.
				final boolean highlightNumeric = (value != null && cellState != 3);
				if (highlightNumeric) {
					// Last, low and high use the last-price highlight for the cell state, ask and
					// bid the ask/bid highlight, and other columns the general highlight, each
					// only when its flag is on; a highlight replaces any override set above.
					if (tableColumn.getKind() == OptionColumn.LAST_COLUMN
							|| tableColumn.getKind() == OptionColumn.LOW_COLUMN
							|| tableColumn.getKind() == OptionColumn.HIGH_COLUMN) {
						if (colorLastCells) {
							final Color background = localTable.getStrikeTracker()
									.getLastHighlightColor(cellState);
							cellStyle.setBackground(background);
							cellStyle.setForeground(highlightLastText);
						}
					} else if (tableColumn.getKind() == OptionColumn.ASK_COLUMN
							|| tableColumn.getKind() == OptionColumn.BID_COLUMN) {
						if (highlightAskBidEnabled) {
							final Color background = localTable.getStrikeTracker()
									.getAskBidColor(cellState);
							cellStyle.setBackground(background);
							cellStyle.setForeground(highlightAskBidText);
						}
					} else if (colorNumericCells) {
						final Color background = localTable.getStrikeTracker()
								.getHighlightColor(cellState);
						final Color foreground = localTable.getStrikeTracker()
								.getCellColor(cellState);
						cellStyle.setBackground(background);
						cellStyle.setForeground(foreground);
					}
				} else {
					// Net change cells, and last cells when ncColorForLast is on, take a
					// foreground from the sign of the quote's nc value: -0.25 picks the negative
					// colour, 0.25 the positive one, and 0 keeps the row text colour.
					// Double.compare ranks NaN above zero, so NaN takes the positive colour.
					if (tableColumn.getKind() == OptionColumn.NET_CHANGE_COLUMN
							|| (tableColumn.getKind() == OptionColumn.LAST_COLUMN && ncColorForLast)) {
						final ContractCode strikeAt = localTable
								.getStrikeAt(row);
						if (strikeAt != null) {
							final QuoteModel quote = localTable.getQuote(
									strikeAt, tableColumn.getColumnType());
							if (quote != null) {
								final double netChange = quote
								.getValueFor("nc");

								final int sign = Double.compare(netChange, 0D);
								if (sign < 0) {
									if (isEvenRow)
										cellStyle.setForeground(evenNcNegative);
									else
										cellStyle.setForeground(oddNcNegative);
								} else if (sign > 0) {
									if (isEvenRow)
										cellStyle.setForeground(evenNcPositive);
									else
										cellStyle.setForeground(oddNcPositive);
								}
							}
						}
					}
				}
			}

			// Variance cells are coloured by the sign of getVolatility for this row, asking for
			// the side where column type is 2; NaN is skipped and leaves the colour as set above.
			if (tableColumn.getKind() == OptionColumn.VARIANCE_COLUMN) {
				final double varianceDelta = localTable.getVolatility(row,
						tableColumn.getColumnType() == 2);
				if (!Double.isNaN(varianceDelta)) {
					final int sign = Double.compare(varianceDelta, 0D);
					if (sign < 0) {
						if (isEvenRow)
							cellStyle.setForeground(evenNcNegative);
						else
							cellStyle.setForeground(oddNcNegative);
					} else if (sign > 0) {
						if (isEvenRow)
							cellStyle.setForeground(evenNcPositive);
						else
							cellStyle.setForeground(oddNcPositive);
					}
				}
			} else if (tableColumn.getKind() == OptionColumn.VOLATILITY_COLUMN
					|| tableColumn.getKind() == OptionColumn.DELTA_COLUMN
					|| tableColumn.getKind() == OptionColumn.GAMMA_COLUMN
					|| tableColumn.getKind() == OptionColumn.RHO_COLUMN
					|| tableColumn.getKind() == OptionColumn.THETA_COLUMN
					|| tableColumn.getKind() == OptionColumn.VEGA_COLUMN
					|| tableColumn.getKind() == OptionColumn.FAIR_VALUE_COLUMN
					|| tableColumn.getKind() == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN) {
				// Greek, fair value and days-to-expiration cells are coloured by the Moneyness
				// getCellLevel returns: UNDER takes the negative colour, ABOVE the positive, and
				// any other result keeps the current text colour.
				final Moneyness where = localTable.getCellLevel(
						localTable.getStrikeAt(row),
						(tableColumn.getColumnType() == 2),
						tableColumn.getKind());

				if (where == Moneyness.UNDER) {
					if (isEvenRow)
						cellStyle.setForeground(evenNcNegative);
					else
						cellStyle.setForeground(oddNcNegative);
				} else if (where == Moneyness.ABOVE) {
					if (isEvenRow)
						cellStyle.setForeground(evenNcPositive);
					else
						cellStyle.setForeground(oddNcPositive);
				}
			}

			cellStyle.setFont(font);
			cellStyle.setFontSize(alignment);
			return cellStyle;

		} catch (final Throwable t) {
			return cellStyle;
		}
	}

	/**
	 * Copies every colour, flag, alignment and font style from the table properties. Highlight,
	 * last-price and ask/bid colours are also pushed into the strike tracker after the table cache
	 * rebuilds its colours, so the table must still be set; after release this throws.
	 */
	public void applySettings(final TableProperties model) {
		evenBackground = model.getColor("Even_Background");
		evenText = model.getColor("Even_Text");
		evenNcNegative = model.getColor("Even_NC_Negative");
		evenNcPositive = model.getColor("Even_NC_Positive");

		oddBackground = model.getColor("Odd_Background");
		oddText = model.getColor("Odd_Text");
		oddNcNegative = model.getColor("Odd_NC_Negative");
		oddNcPositive = model.getColor("Odd_NC_Positive");

		highlightBackground = model
				.getColor("Highlight_Background");
		highlightText = model.getColor("Highlight_Text");
		table.getTableCache().initColors();
		table.getStrikeTracker().updateHighlightColors(highlightBackground,
				highlightText);

		highlightLastBackground = model
				.getColor("Highlight_Last_Background");
		highlightLastText = model.getColor("Highlight_Last_Text");
		table.getStrikeTracker().updateLastHighlightColors(highlightLastBackground,
				highlightLastText);

		strikesDegardeeBackground = model
				.getColor("Strikes_Degardee_Background");
		strikesDegardeeText = model
				.getColor("Strikes_Degardee_Text");
		underlyingPriceColor = model
				.getColor("Underlying Price Color");
		underlyingPriceEnabled = model.isUnderlyingPriceColorEnabled();

		strikeColors.setBaseColor(strikesDegardeeBackground);
		enableStrikesColorCoding = model
				.getBoolean("Enable_Strikes_Color_Coding");

		overrideBidBackground = model
				.getColor("Override Bid Background Color");
		overrideBidText = model.getColor("Override Bid Text Color");
		enableOverrideBidColors = model
				.getBoolean("Enable Override Bid Colors");

		overrideAskBackground = model
				.getColor("Override Ask Background Color");
		overrideAskText = model.getColor("Override Ask Text Color");
		enableOverrideAskColors = model
				.getBoolean("Enable Override Ask Colors");

		// colors for highlighting ask and bid
		highlightAskBidBackground = model
				.getColor("Highlight Ask Bid Background");
		highlightAskBidText = model
				.getColor("Highlight Ask Bid Text");
		table.getStrikeTracker().updateAskBidColors(highlightAskBidBackground,
				highlightAskBidText);

		highlightAskBidEnabled = model.isHighlightAskBidEnabled();

		// The font is rebuilt only when the bold value differs from the current style, keeping its
		// size: a 12-point plain font asked to be bold becomes a 12-point bold one.
		final int fontStyle = model.getBoldValue();
		if (fontStyle != font.getStyle()) {
			font = FontFactory.deriveFontBySize(FontFactory
					.getDefaultFontByStyle(FontStyle.fromValue(fontStyle)),
					font.getSize());
		}

		strikesAlignment = model.getAlignment("Alignment_For_Strikes");
		pricesAlignment = model.getAlignment("Alignment_For_Prices");

		ncColorForLast = model.getBoolean("NC_Color_For_Last");
		colorNumericCells = model.isHighlightEnabled();
		colorLastCells = model.isHighlightLastEnabled();

		estimationForeground = model.getColor("Estimation Foreground");
	}

	/**
	 * The style argument is used as the point size. The font is rebuilt only when the size, the
	 * family or the style of the given font differs, so repeating the same font and size keeps the
	 * current object.
	 */
	public void setFont(final Font font, final int style) {
		if (this.font.getSize() != style
				|| !FontFactory.isSameFamily(this.font, font)
				|| this.font.getStyle() != font.getStyle())
			this.font = FontFactory.deriveFontBySize(font, style);
	}

	public int getFontSize() {
		return font.getSize();
	}

	public Font getFont() {
		return font;
	}

}
