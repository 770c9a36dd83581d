/*
 * Fills and returns one reusable TextStyle per call with a cell's colours, font and alignment. The
 * sources, in order, are alternating even/odd row colours, bid/ask overrides, liquidity-state
 * highlights from the model's row cache, and then column rules for variance, greeks, strike colour
 * coding and position colours. applyTheme loads every colour and flag from TableProperties and
 * also pushes highlight colours into the model's scheduler and row cache. The same style instance
 * is returned each time, so a caller must use it before asking for the next cell.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.cache.ContractCode;
import CVS.tooltip.BidAskEstimator;
import CVS.tooltip.Side;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.whatif.WhatIfController;
import CVS.uds.ui.UdsBuilder;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingConstants;

/**
 * Computes cell colors, font and alignment for the options table.
 *
 */
class RowCellStyler extends LifecycleObject {
	private OptionsTableModel model;
	/**
	 * The one style object rewritten and returned by every getCellStyle call.
	 */
	private TextStyle cellStyle;
	/**
	 * Even-row pair of background and text colours, followed by the colours for negative and
	 * positive net change; the odd-row set below mirrors it.
	 */
	private Color evenBackground;
	private Color evenText;
	private Color evenNcPositive;
	private Color evenNcNegative;
	private Color oddBackground;
	private Color oddText;
	private Color oddNcPositive;
	private Color oddNcNegative;
	/**
	 * Highlight colours handed to the row cache, which picks the actual highlight for each
	 * liquidity state.
	 */
	private Color highlightBackground;
	private Color highlightText;
	private Color highlightAskBidText;
	private Color highlightAskBidBackground;
	private Color highlightLastBackground;
	private Color highlightLastText;
	/**
	 * Text colour for a bid or ask cell that has no quoted price but has an estimate.
	 */
	private Color estimationForeground;
	/**
	 * Base colour of the strike palette; the paired text colour is blended against each palette
	 * colour.
	 */
	private Color strikesDegardeeBackground;
	private Color strikesDegardeeText;
	private ColorPalette palette;
	/**
	 * When set, strike and select columns are coloured by distance from the end of the chain.
	 */
	private boolean strikeColorCoding;
	private Color overrideBidBackground;
	private Color overrideBidText;
	private boolean overrideBidEnabled;
	private Color overrideAskBackground;
	private Color overrideAskText;
	private boolean overrideAskEnabled;
	private Font cellFont;
	/**
	 * SwingConstants alignments, passed to the renderer through the style's font-size slot.
	 */
	private int priceAlignment;
	private int strikeAlignment;
	/**
	 * When set, the last-price column also takes net change colouring.
	 */
	private boolean ncColorForLast;
	private boolean highlightEnabled;
	private boolean highlightLastEnabled;
	private boolean highlightAskBidEnabled;
	
	/**
	 * These defaults hold until applyTheme runs; the three highlight flags start false, so no
	 * liquidity highlighting happens before then.
	 */
	public RowCellStyler(OptionsTableModel source) {
		this.model = source;
		cellStyle = new TextStyle();
		evenBackground = Color.WHITE;
		evenText = Color.BLACK;
		evenNcNegative = Color.RED;
		evenNcPositive = Color.GREEN;
		oddBackground = Color.WHITE;
		oddText = Color.BLACK;
		oddNcNegative = Color.RED;
		oddNcPositive = Color.GREEN;
		highlightBackground = Color.BLUE;
		highlightText = Color.YELLOW;
		strikesDegardeeBackground = Color.BLACK;
		strikesDegardeeText = Color.ORANGE;
		palette = new ColorPalette();
		strikeColorCoding = true;
		overrideBidBackground = TableProperties.overrideBidBackground;
		overrideBidText = TableProperties.overrideBidText;
		overrideBidEnabled = false;
		overrideAskBackground = TableProperties.overrideAskBackground;
		overrideAskText = TableProperties.overrideAskText;
		overrideAskEnabled = false;
		highlightAskBidBackground = Color.BLUE;;
		highlightAskBidText = Color.YELLOW;
		highlightLastBackground = Color.BLUE;
		highlightLastText = Color.YELLOW;
		estimationForeground = new Color(30, 60, 115);
		cellFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0f);
		strikeAlignment = SwingConstants.LEFT;
		priceAlignment = SwingConstants.LEFT;
		ncColorForLast = false;
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		model = null;
		super.release();
	}
	
	/**
	 * Gets the cell style for a given row/column address
	 * @param row The row index of the cell
	 * @param col The column index of the cell
	 * @return A text style object describing the cell
	 */
	public TextStyle getCellStyle(int row, int col) {
		// Returns null after release or without a model, so callers must handle a null style.
		if (isReleased2()) return null; 
		if (model == null) return null;
		try {
			ItemRef header = (ItemRef)model.getColumnModel().getColumn(col).getHeaderValue();
			String columnName = header.getParentName();
			// Row 0 counts as even, and rows alternate between the even and odd colour sets.
			boolean isEvenRow = row % 2 == 0 ? true : false;
			
			Color foreground = null;
			Color background = null;
			
			Object cellValue = model.getValueAt(row, col);
			// Liquidity state of the cell from the row cache; a state of 3 is handled like a
			// missing value below.
			byte liquidityLevel = model.getRowCache().getCellState(row, col);
			// The foreground slot takes the background colour and the background slot takes the
			// text colour; the renderer reads them crosswise.
			if (isEvenRow) {
				this.cellStyle.setForeground(evenBackground);
				this.cellStyle.setBackground(evenText);
			} else {
				this.cellStyle.setForeground(oddBackground);
				this.cellStyle.setBackground(oddText);
			}
			
			if (columnName == "bd") {
				// Override colours replace the row colours, and the override text is blended
				// against the override background when the two contrast too little.
				if (overrideBidEnabled) {
					this.cellStyle.setForeground(overrideBidBackground);
					this.cellStyle.setBackground(blendColor(overrideBidText, cellStyle.getForeground()));
				}
				
				BidAskEstimator manager = model.getOrderEntryManager();
				SyncAdapter listener = model.getOptionEntry(row);
				String bidText = PriceConverter.formatQuotePrice("bd", listener.getContract());
				// An empty bid price with an estimate on the bid side switches the text colour to
				// the estimation colour.
				if (bidText == null || bidText.isEmpty()) {
					if (manager.hasEstimate(listener, Side.BID)) {
						this.cellStyle.setBackground(estimationForeground);
					}
				}
			} else if (columnName == "ak") {
				if (overrideAskEnabled) {
					this.cellStyle.setForeground(overrideAskBackground);
					this.cellStyle.setBackground(blendColor(overrideAskText, cellStyle.getForeground()));
				}
				
				BidAskEstimator manager = model.getOrderEntryManager();
				SyncAdapter listener = model.getOptionEntry(row);
				String askText = PriceConverter.formatQuotePrice("ak", listener.getContract());
				// Same estimate rule as the bid column, checked on the ask side.
				if (askText == null || askText.isEmpty()) {
					if (manager.hasEstimate(listener, Side.ASK)) {
						this.cellStyle.setBackground(estimationForeground);
					}
				}
			}
			
			// Net change colouring applies only when the value is null or the state is 3; other
			// cells take the column highlight branches below. Double.compare orders -0.0 below
			// zero and NaN above it, so -0.0 gets the negative colour, NaN the positive one, and
			// 0.0 keeps the row text colour.
			if (cellValue == null || liquidityLevel == 3) {
				if (columnName == "nc"
						|| (columnName == "ls" && this.ncColorForLast)) {
					ContractCode strikeCode = model.getStrikeByRow(row);
					if (strikeCode != null) {
						QuoteModel quote = model.getQuoteByStrike(strikeCode);
						if (quote != null) {
							double netChange = quote.getValueFor("nc");
							int comparison = Double.compare(netChange, 0.0d);
							if (comparison < 0) {
								if (isEvenRow) {
									this.cellStyle.setBackground(evenNcNegative);
								} else {
									this.cellStyle.setBackground(oddNcNegative);
								}
							} else if (comparison > 0) {
								if (isEvenRow) {
									this.cellStyle.setBackground(evenNcPositive);
								} else {
									this.cellStyle.setBackground(oddNcPositive);
								}
							}
						}
					}
				}
			} else if (columnName == "ls" || columnName == "st"
					|| columnName == "lw" || columnName == "hg") {
				// For these four columns, the row cache colour for the state fills the background
				// slot and highlightLastText fills the text slot.
				if (highlightLastEnabled) {
					foreground = model.getRowCache().getLastHighlightColor(liquidityLevel);
					background = highlightLastText;
					this.cellStyle.setForeground(foreground);
					this.cellStyle.setBackground(background);
				}
			} else if (columnName == "bd" || columnName == "ak") {
				// Reached for bid and ask only when the value is present and the state is not 3.
				if (highlightAskBidEnabled) {
					foreground = model.getRowCache().getAskBidColor(liquidityLevel);
					this.cellStyle.setForeground(foreground);
					this.cellStyle.setBackground(highlightAskBidText);
				}
			} else {
				// All remaining columns use the general highlight and cell colours from the row
				// cache for the state.
				if (highlightEnabled) {
					foreground = model.getRowCache().getHighlightColor(liquidityLevel);
					background = model.getRowCache().getCellColor(liquidityLevel);
					this.cellStyle.setForeground(foreground);
					this.cellStyle.setBackground(background);
				}
			} 
			
			// Column rules from here run after the liquidity colours and replace them where they
			// apply; a NaN theoretical value leaves the text colour unchanged.
			if (header.getParent() == OptionColumn.VARIANCE_COLUMN) {
				double netChange = model.getTheoreticalValue(row);
				if (!Double.isNaN(netChange)) {
					int sign = Double.compare(netChange, 0.0d);
					if (sign < 0) {
						if (isEvenRow) {
							this.cellStyle.setBackground(evenNcNegative);
						} else {
							this.cellStyle.setBackground(oddNcNegative);
						}
					} else if (sign > 0) {
						if (isEvenRow) {
							this.cellStyle.setBackground(evenNcPositive);
						} else {
							this.cellStyle.setBackground(oddNcPositive);
						}
					}
				}
			} else if (header.getParent() == OptionColumn.VOLATILITY_COLUMN
					|| header.getParent() == OptionColumn.DELTA_COLUMN 
					|| header.getParent() == OptionColumn.GAMMA_COLUMN 
					|| header.getParent() == OptionColumn.RHO_COLUMN
					|| header.getParent() == OptionColumn.THETA_COLUMN 
					|| header.getParent() == OptionColumn.VEGA_COLUMN
					|| header.getParent() == OptionColumn.FAIR_VALUE_COLUMN 
					|| header.getParent() == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN) {
				// UNDER and ABOVE reuse the net change colours, and any other level leaves the
				// text colour as it is.
				Moneyness level = model.getGreekLevel(model.getStrikeByRow(row), header.getParent());
				if (level == Moneyness.UNDER) {
					if (isEvenRow) {
						this.cellStyle.setBackground(evenNcNegative);
					} else {
						this.cellStyle.setBackground(oddNcNegative);
					}
				} else if (level == Moneyness.ABOVE) {
					if (isEvenRow) {
						this.cellStyle.setBackground(evenNcPositive);
					} else {
						this.cellStyle.setBackground(oddNcPositive);
					}
				}
			} else if (header.getParent() == OptionColumn.STRIKE_COLUMN && strikeColorCoding == true) {
				// Distance is counted from the chain size: with a chain size of 20, row 0 gets
				// palette index 20 and row 19 gets index 1.
				int degardee = model.getChainSize() - row;
				this.cellStyle.setForeground(palette.colorFor(degardee));
				// The strike text colour is used as is, or blended against the palette colour when
				// contrast is low.
				this.cellStyle.setBackground(blendColor(strikesDegardeeText, cellStyle.getForeground()));
			} else if (header.getParent() == OptionColumn.SELECT_CALL_COLUMN || header.getParent() == OptionColumn.SELECT_PUT_COLUMN) {
				Color foregroundColor = null;
				Color backgroundColor = null;
				QuoteModel quote = model.getQuoteByStrike(model.getStrikeByRow(row));
				UdsBuilder universeBuilder = model.getPreferences().getTableView();
				WhatIfController wif = model.getPreferences().getGreeksView();
				// An active universe builder takes priority, even when it does not hold the
				// contract; the what-if controller is asked only when no builder is active. If
				// neither yields both colours, strike colour coding is the fallback.
				if (universeBuilder != null && universeBuilder.isActive()) {
					if (quote != null && universeBuilder.containsContract(quote.getUnderlying())) {
						foregroundColor = universeBuilder.colorFor(quote.getUnderlying());
						backgroundColor = universeBuilder.getPlainColor();
					}
				} else if (wif != null && wif.isReady() && quote != null) {
					foregroundColor = wif.getPositionColor(quote.getUnderlying());
					backgroundColor = wif.getNeutralColor();
				} 
				
				if (foregroundColor == null || backgroundColor == null) {
					if (strikeColorCoding) {
						int degard = model.getChainSize() - row;
						this.cellStyle.setForeground(palette.colorFor(degard));
						this.cellStyle.setBackground(blendColor(strikesDegardeeText, cellStyle.getForeground()));
					}
				} else {
					this.cellStyle.setForeground(foregroundColor);
					this.cellStyle.setBackground(backgroundColor);
				}
			}
			
			// Font and alignment are set last so that every branch returns them; strike and select
			// columns use the strike alignment, and all other columns use the price alignment.
			this.cellStyle.setFont(this.cellFont);
			if (header.getParent() == OptionColumn.STRIKE_COLUMN || header.getParent() == OptionColumn.SELECT_CALL_COLUMN || header.getParent() == OptionColumn.SELECT_PUT_COLUMN)
				this.cellStyle.setFontSize(strikeAlignment);
			else
				this.cellStyle.setFontSize(priceAlignment);
			return this.cellStyle;
		} catch (Throwable t) {
			// on any failure, return the style as built so far
			return cellStyle;
		}
	}
	
	/**
	 * Applies a color theme from a given set of properties
	 * @param props The properties to apply
	 */
	public void applyTheme(TableProperties props) {
		// The styler's own fields change whether or not a model is attached; the model-side
		// updates below are skipped without one.
		evenBackground = props.getColor("Even_Background");
		evenText = props.getColor("Even_Text");
		evenNcNegative = props.getColor("Even_NC_Negative");
		evenNcPositive = props.getColor("Even_NC_Positive");
		oddBackground = props.getColor("Odd_Background");
		oddText = props.getColor("Odd_Text");
		oddNcNegative = props.getColor("Odd_NC_Negative");
		oddNcPositive = props.getColor("Odd_NC_Positive");
		highlightEnabled = props.isHighlightEnabled();
		highlightLastEnabled = props.isHighlightLastEnabled();
		highlightBackground = props.getColor("Highlight_Background");
		highlightText = props.getColor("Highlight_Text");
		// The scheduler gets the properties before initColors, and the row cache gets the new
		// highlight pair before refreshColors, so recomputed colours use the new theme.
		if (model != null) {
			model.getScheduler().setColorSource(props);
			model.getScheduler().initColors();
			model.getRowCache().updateHighlightColors(highlightBackground, highlightText);
			model.getRowCache().refreshColors();
		}
		
		highlightLastBackground = props.getColor("Highlight_Last_Background");
		highlightLastText = props.getColor("Highlight_Last_Text");
		if (model != null)
			model.getRowCache().updateLastHighlightColors(highlightLastBackground, highlightLastText);
		
		// Rebuilds the font only when the bold style value differs, and keeps the current size.
		int bs = props.getBoldValue();
		if (bs != this.cellFont.getStyle())
			this.cellFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.fromValue(bs)), this.cellFont.getSize());
		
		priceAlignment = props.getAlignment("Alignment_For_Prices");
		strikeAlignment = props.getAlignment("Alignment_For_Strikes");
		ncColorForLast = props.getBoolean("NC_Color_For_Last");
		strikesDegardeeBackground = props.getColor("Strikes_Degardee_Background");
		strikesDegardeeText = props.getColor("Strikes_Degardee_Text");
		// The palette base follows the strike background colour, so the strike colour coding
		// shifts with the theme.
		palette.setBaseColor(strikesDegardeeBackground);
		strikeColorCoding = props.getBoolean("Enable_Strikes_Color_Coding");
		overrideBidBackground = props.getColor("Override Bid Background Color");
		overrideBidText = props.getColor("Override Bid Text Color");
		overrideBidEnabled = props.getBoolean("Enable Override Bid Colors");
		
		overrideAskBackground = props.getColor("Override Ask Background Color");
		overrideAskText = props.getColor("Override Ask Text Color");
		overrideAskEnabled = props.getBoolean("Enable Override Ask Colors");
		
		highlightAskBidBackground = props.getColor("Highlight Ask Bid Background");
		highlightAskBidText = props.getColor("Highlight Ask Bid Text");
		
		// The row cache receives the ask/bid highlight pair before the enabled flag is read.
		if (model != null)
			model.getRowCache().updateAskBidColors(highlightAskBidBackground, highlightAskBidText);
		highlightAskBidEnabled = props.isHighlightAskBidEnabled();
		estimationForeground = props.getColor("Estimation Foreground");
	}
	
	/**
	 * Sets the cell font and font size for the table.
	 * @param newFont The new font to use.
	 * @param newFontSize The new size to apply
	 */
	public void setCellFont(Font newFont, int newFontSize) {
		// A new font is derived only if size, family or style changed, so repeated calls with an
		// equal font keep the current instance.
		if (this.cellFont.getSize() != newFontSize || !FontFactory.isSameFamily(this.cellFont, newFont) || this.cellFont.getStyle() != newFont.getStyle()) {
			this.cellFont = FontFactory.deriveFontBySize(newFont, newFontSize);
		}
	}
	
	/**
	 * Gets the current font size
	 * @return The font size the table is using to render text.
	 */
	public int getFontSize() {
		return cellFont.getSize();
	}
	
	/**
	 * Gets the current font in use
	 * @return The current font used to render text in the table.
	 */
	public Font getFont() {
		return cellFont;
	}
	
	/**
	 * Adjusts a given text color against the color of the cell background, to ensure readability.
	 * @param requestedText The text color to alter (If necessary)
	 * @param backgroundColor The background color to blend against if necessary.
	 * @return <code>requestedText</code> if the colors are suitably different, a blended variant
	 * otherwise.
	 */
	private static final Color blendColor(Color requestedText, Color backgroundColor) {
		Color c;
		// Only a low-contrast pair is replaced by ColorUtil.blend of the background with the
		// requested colour.
		if(ColorUtil.isLowContrast(requestedText,backgroundColor)){
			c=ColorUtil.blend(backgroundColor, requestedText,false);
		}
		else {
			c = requestedText;
		}
		return c;
	}
}
