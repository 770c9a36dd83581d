/*
 * Adds buy and sell buttons to bid, ask, last and size cells and turns mouse activity on them into
 * orders or price-selector popups. The constructor builds one shared buy renderer, one sell
 * renderer and one last renderer, plus an OrderPlacer that PriceSelectorController and LadderCells
 * also use. decorateRenderer wraps the table's renderer in one of these and resets its delegate,
 * symbol and marker toggle on each call. handleMouse routes clicks to orders and moves to hover
 * updates. BUY_ON_BID_SELL_ON_ASK flips which side sits on the bid, and when implied size is shown
 * under a SEPARATOR marker, price cells go to LadderCells.
 */
package CVS.q.x.buysell;

import CVS.ComponentsV2.renderers.BuyQuantityRenderer;
import CVS.ComponentsV2.renderers.DelegatingCellRenderer;
import CVS.ComponentsV2.renderers.EastCellLayout;
import CVS.ComponentsV2.renderers.ReversedToggleGridLayout;
import CVS.ComponentsV2.renderers.SellQuantityPanelRenderer;
import CVS.ComponentsV2.renderers.SellQuantityRenderer;
import CVS.ComponentsV2.renderers.ToggleGridLayout;
import CVS.ComponentsV2.renderers.WestCellLayout;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.quotes.monitor.ImpliedSizeController;
import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.QuoteModel;
import CVS.quotes.monitor.TableProperties;
import CVS.quotes.monitor.TableRowLookup;
import CVS.quotes.monitor.TokenKind;
import CVS.quotes.monitor.TradeTicketFilter;
import CVS.orderentry.settings.ButtonPosition;
import CVS.order.Side;
import CVS.text.CellGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

public class BuySellController extends LifecycleObject {

	/**
	 * Settings view over the table properties, read on every call for the buy and sell enabled
	 * flags, the button position and the implied-size mode.
	 */
	private BuySellProperties model;

	/**
	 * Always the buy button: every hit on it places a buy order or opens the buy price selector,
	 * whichever column it is drawn in.
	 */
	private final BuyQuantityRenderer bidAskSizeRenderer;
	/**
	 * Always the sell button, the counterpart of bidAskSizeRenderer.
	 */
	private SellQuantityRenderer rightSizeRenderer;
	/**
	 * Split button for last and last-size cells: its primary area buys and its secondary area
	 * sells.
	 */
	private SellQuantityPanelRenderer lastRenderer;

	private OrderPlacer orderPlacer;
	private PriceSelectorController buttonHandler;
	private final LadderCells cellPainter;

	/**
	 * Asked, for each bid or ask cell, whether the quote is implied; the answer sets the marker
	 * toggle.
	 */
	private final ImpliedSizeController quoteSource;

	/**
	 * Marker layouts used while the implied-size marker is on. Their toggle is reset for each
	 * painted cell, and their expanded flag records whether the marker is currently on.
	 */
	private final ToggleGridLayout markedValueRenderer;
	private final ReversedToggleGridLayout markedSizeRenderer;

	/**
	 * Plain layouts used while the marker is off.
	 */
	private final EastCellLayout valueRenderer;
	private final WestCellLayout sizeRenderer;

	public BuySellController(Component owner, TradeTicketFilter ticketFilter, TableProperties properties,
		CellGrid grid, TableRowLookup rowLookup, ImpliedSizeController quoteSource) {

		this.quoteSource = quoteSource;
		this.model = new BuySellProperties(properties);

		valueRenderer = new EastCellLayout();
		sizeRenderer = new WestCellLayout();

		markedValueRenderer = new ToggleGridLayout();
		markedSizeRenderer = new ReversedToggleGridLayout();

		// The property only picks the starting layouts; setShowImpliedSizeMarker swaps them later.
		boolean showImpliedSizeMarker = properties.getBooleanProperty("Show_Implied_Size_Marker");

		bidAskSizeRenderer = new BuyQuantityRenderer(showImpliedSizeMarker ? markedValueRenderer : valueRenderer);
		rightSizeRenderer = new SellQuantityRenderer(showImpliedSizeMarker ? markedSizeRenderer : sizeRenderer);
		lastRenderer = new SellQuantityPanelRenderer();

		// OrderPlacer is created first because the selector controller and the ladder painter both
		// take it.
		orderPlacer = new OrderPlacer(owner, ticketFilter, properties);
		buttonHandler = new PriceSelectorController(owner, orderPlacer);

		cellPainter = new LadderCells(owner, grid, rowLookup, quoteSource, model, orderPlacer, buttonHandler);
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {

		// Makes a second release a no-op, so collaborators are not released twice.
		if (isReleased2()) {
			return;
		}

		// Collaborators created in the constructor are freed before the base class marks this
		// object released.
		buttonHandler.release();
		orderPlacer.release();
		rightSizeRenderer.dispose();
		bidAskSizeRenderer.dispose();
		lastRenderer.dispose();
		model.release();
		cellPainter.release();

		super.release();
	}

	/**
	 * Decides whether a cell gets buy/sell controls. It is false when buying is disabled, the
	 * quote is null or the column is not one of the six. Price columns need a numeric price; size
	 * columns need a numeric price and a rounded size above zero. For example, a bid of 100.5 with
	 * a bid size of 0 gives false for BID_SIZE but true for BID. Any error is reported and yields
	 * false.
	 */
	public boolean hasValue(QuoteField columnName, QuoteModel quote) {

		boolean selected = false;
		try {
			if (isEnabled() && quote != null) {
				if (columnName == QuoteField.BID) {
					double bidValue = quote.getValueFor("bd");
					if (quote.isNumber(bidValue)) {
						selected = true;
					}
				} else if (columnName == QuoteField.ASK) {
					double askValue = quote.getValueFor("ak");
					if (quote.isNumber(askValue)) {
						selected = true;
					}
				} else if (columnName == QuoteField.LAST) {
					// The last price falls back to the "st" value, then the "ps" value, in the
					// same order OrderPlacer.getPrice uses.
					double lastValue = quote.getValueFor("ls");
					if (!quote.isNumber(lastValue)) {
						lastValue = quote.getValueFor("st");
					}
					if (!quote.isNumber(lastValue)) {
						lastValue = quote.getValueFor("ps");
					}
					if (quote.isNumber(lastValue)) {
						selected = true;
					}
				} else if (columnName == QuoteField.BID_SIZE) {
					double bidValue = quote.getValueFor("bd");
					long bidSizeValue = quote.getRoundedLong("bdsz");
					if (quote.isNumber(bidValue) && bidSizeValue > 0) {
						selected = true;
					}
				} else if (columnName == QuoteField.ASK_SIZE) {
					double askValue = quote.getValueFor("ak");
					long askSizeValue = quote.getRoundedLong("aksz");
					if (quote.isNumber(askValue) && askSizeValue > 0) {
						selected = true;
					}
				} else if (columnName == QuoteField.LAST_SIZE) {
					// Unlike the LAST cell, the size cell checks only the "ls" value, with no
					// fallback.
					double lastValue = quote.getValueFor("ls");
					long lastSizeValue = quote.getRoundedLong("lssz");
					if (quote.isNumber(lastValue) && lastSizeValue > 0) {
						selected = true;
					}
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - buy / sell controller - check if it's enabled");
		}

		return selected;
	}

	/**
	 * Only the buy flag gates the feature; acceptsMouse also consults the sell flag for mouse
	 * moves.
	 */
	public boolean isEnabled() {
		return model.isBuyEnabled();
	}

	/**
	 * Returns the given renderer untouched when the cell has no value, the column is not handled
	 * or an error occurs. Otherwise it returns a shared renderer whose delegate is the given one.
	 * Because that instance is shared, its state holds only until the next call.
	 */
	public TableCellRenderer decorateRenderer(TableCellRenderer renderer,
		QuoteField columnName, QuoteModel quote, int column, int row) {

		TableCellRenderer customRenderer = renderer;

		try {
			// BUY_ON_BID_SELL_ON_ASK puts the buy button on the bid side; any other position puts
			// the sell button there.
			boolean swap = model.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK;

			if (hasValue(columnName, quote)) {
				// Size cells get a blank symbol; price cells take the quote's format char in
				// createRenderer.
				char symbol = ' ';
				if (columnName == QuoteField.BID || columnName == QuoteField.ASK
					|| columnName == QuoteField.LAST) {

					// May return a ladder cell or null; null keeps the plain renderer.
					DelegatingCellRenderer delegate = createRenderer(columnName, quote, column, row);

					if (delegate != null) {
						delegate.setDelegate(customRenderer);
						customRenderer = delegate;
					}
				} else if (columnName == QuoteField.BID_SIZE) {
					// A bid-size cell gets the buy button when swapped and the sell button
					// otherwise; the ask-size branch below is the mirror image.
					if (swap) {
						bidAskSizeRenderer.setDelegate(renderer);
						bidAskSizeRenderer.setSymbol(symbol);
						customRenderer = bidAskSizeRenderer;
					} else {
						rightSizeRenderer.setDelegate(renderer);
						rightSizeRenderer.setSymbol(symbol);
						customRenderer = rightSizeRenderer;
					}
				} else if (columnName == QuoteField.ASK_SIZE) {
					if (swap) {
						rightSizeRenderer.setDelegate(renderer);
						rightSizeRenderer.setSymbol(symbol);
						customRenderer = rightSizeRenderer;
					} else {
						bidAskSizeRenderer.setDelegate(renderer);
						bidAskSizeRenderer.setSymbol(symbol);
						customRenderer = bidAskSizeRenderer;
					}
				} else if (columnName == QuoteField.LAST_SIZE) {
					// Last size always uses the split renderer, whatever the button position.
					lastRenderer.setDelegate(renderer);
					lastRenderer.setSymbol(symbol);
					customRenderer = lastRenderer;
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - buy / sell controller - decorate the renderer");
		}

		return customRenderer;
	}

	/**
	 * Picks the renderer for a price cell. Outside ladder mode it sets the symbol and the implied
	 * marker on the chosen shared renderer. The marker toggles the layout paired with that
	 * renderer: markedValueRenderer for buy, markedSizeRenderer for sell.
	 */
	private DelegatingCellRenderer createRenderer(QuoteField columnName, QuoteModel quote, int column, int row) {

		TokenKind marker = model.getSizeMarker();

		// Ladder mode: implied size shown with a SEPARATOR marker hands the cell to LadderCells by
		// column and row.
		if (model.isShowImpliedSize() && marker == TokenKind.SEPARATOR) {
			return cellPainter.pickCell(column, row);
		}

		boolean swap = model.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK;

		char symbol = quote.getFormatChar();

		if (columnName == QuoteField.ASK) {

			// Example: with swap off and an implied ask, the buy renderer is returned with
			// markedValueRenderer toggled on.
			boolean marked = quoteSource.isImplied(columnName, quote);
			if (swap) {
				rightSizeRenderer.setSymbol(symbol);
				markedSizeRenderer.setToggled(marked);
				return rightSizeRenderer;
			} else {
				bidAskSizeRenderer.setSymbol(symbol);
				markedValueRenderer.setToggled(marked);
				return bidAskSizeRenderer;
			}
		} else if (columnName == QuoteField.BID) {

			boolean marked = quoteSource.isImplied(columnName, quote);
			if (swap) {
				bidAskSizeRenderer.setSymbol(symbol);
				markedValueRenderer.setToggled(marked);
				return bidAskSizeRenderer;
			} else {
				markedSizeRenderer.setToggled(marked);
				rightSizeRenderer.setSymbol(symbol);
				return rightSizeRenderer;
			}
		} else if (columnName == QuoteField.LAST) {
			lastRenderer.setSymbol(symbol);
			return lastRenderer;
		}

		// Columns other than the three prices get null, which decorateRenderer treats as no
		// decoration.
		return null;
	}

	/**
	 * Clicks count whenever buying is enabled; moves count only when selling is enabled as well. A
	 * null event gives false.
	 */
	public boolean acceptsMouse(MouseEvent e) {
		boolean mouse = false;
		if (e != null && isEnabled()) {
			if (e.getID() == MouseEvent.MOUSE_CLICKED) {
				mouse = true;
			} else if (e.getID() == MouseEvent.MOUSE_MOVED) {
				mouse = model.isSellEnabled();
			}
		}
		return mouse;
	}

	// Clicks place orders; mouse moves update the hover state and the price selector.
	public boolean handleMouse(MouseEvent e, int column, int row, Rectangle rect, QuoteField columnName, QuoteModel quote) {

		boolean handled = false;

		// A null event, or one that is neither a click nor a move, is left unhandled.
		if (e != null) {
			if (e.getID() == MouseEvent.MOUSE_CLICKED) {
				handled = handlePress(e, rect, columnName, quote, column, row);
			} else if (e.getID() == MouseEvent.MOUSE_MOVED) {
				// The overload with column and row before rect is the hover handler, distinct from
				// the click overload used by handlePress.
				handled = pressCell(e, column, row, rect, columnName, quote);
			}
		}

		return handled;
	}

	/**
	 * Places an order for a left click on a cell that has a value, and returns true only when an
	 * order call was made. Size cells hit-test their side's button; price cells go through
	 * pressCell, which respects ladder mode.
	 */
	private boolean handlePress(MouseEvent e, Rectangle rect, QuoteField columnName, QuoteModel quote, int column, int row) {

		boolean handled = false;

		try {
			boolean swap = model.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK;

			// Right and middle clicks, and cells that hasValue rejects, never place orders.
			if (e.getButton() != MouseEvent.BUTTON1 || !hasValue(columnName, quote)) {
				return handled;
			}

			if (columnName == QuoteField.BID || columnName == QuoteField.ASK
				|| columnName == QuoteField.LAST) {

				handled = pressCell(e, rect, columnName, quote, column, row);

			} else if (columnName == QuoteField.BID_SIZE) {
				if (swap) {
					// Example: with swap on, a click inside the buy button of a bid-size cell buys
					// at the bid price, using the bid size unless the quantity source overrides
					// it.
					if (bidAskSizeRenderer.isHit(e, rect)) {
						orderPlacer.placeBuyOrder(columnName, quote);
						handled = true;
					}
				} else {
					if (rightSizeRenderer.isHit(e, rect)) {
						orderPlacer.placeSellOrder(columnName, quote);
						handled = true;
					}
				}
			} else if (columnName == QuoteField.ASK_SIZE) {
				if (swap) {
					if (rightSizeRenderer.isHit(e, rect)) {
						orderPlacer.placeSellOrder(columnName, quote);
						handled = true;
					}
				} else {
					if (bidAskSizeRenderer.isHit(e, rect)) {
						orderPlacer.placeBuyOrder(columnName, quote);
						handled = true;
					}
				}
			} else if (columnName == QuoteField.LAST_SIZE) {
				// Primary is tested first, so a point inside both areas buys.
				if (lastRenderer.isPrimaryHit(e, rect)) {
					orderPlacer.placeBuyOrder(columnName, quote);
					handled = true;
				} else if (lastRenderer.isSecondaryHit(e, rect)) {
					orderPlacer.placeSellOrder(columnName, quote);
					handled = true;
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - buy / sell controller - handle event");
		}

		return handled;
	}

	/**
	 * Handles clicks on price cells. Outside ladder mode it uses the same side mapping as the size
	 * cells; in ladder mode LadderCells decides. The caller has already checked hasValue.
	 */
	private boolean pressCell(MouseEvent e, Rectangle rect, QuoteField columnName, QuoteModel quote, int column, int row) {

		if (!model.isShowImpliedSize() || model.getSizeMarker() != TokenKind.SEPARATOR) {
			boolean swap = model.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK;
			if (columnName == QuoteField.BID) {
				// With swap on, the bid cell carries the buy button, so a hit buys at the bid.
				// With swap off, it carries the sell button, so a hit sells at the bid.
				if ((swap ? bidAskSizeRenderer : rightSizeRenderer).isHit(e, rect)) {
					if (swap) {
						orderPlacer.placeBuyOrder(columnName, quote);
					} else {
						orderPlacer.placeSellOrder(columnName, quote);
					}
					return true;
				}
			} else if (columnName == QuoteField.ASK) {
				if ((swap ? rightSizeRenderer : bidAskSizeRenderer).isHit(e, rect)) {
					if (swap) {
						orderPlacer.placeSellOrder(columnName, quote);
					} else {
						orderPlacer.placeBuyOrder(columnName, quote);
					}
					return true;
				}
			} else if (columnName == QuoteField.LAST) {
				if (lastRenderer.isPrimaryHit(e, rect)) {
					orderPlacer.placeBuyOrder(columnName, quote);
					return true;
				} else if (lastRenderer.isSecondaryHit(e, rect)) {
					orderPlacer.placeSellOrder(columnName, quote);
					return true;
				}
			}
			return false;
		}

		// handleClick serves clicks; handleClickAt, called from releaseCell, serves mouse moves.
		return cellPainter.handleClick(e, rect, column, row);
	}

	/**
	 * Hover handler. When the mouse is over a button, it opens that side's price selector and
	 * records the cell on the renderer through its padding setter. Otherwise it clears the record
	 * with -1, -1 and hides an open selector. Errors are reported and leave the move unhandled.
	 */
	private boolean pressCell(MouseEvent e, int column, int row, Rectangle rect,
		QuoteField columnName, QuoteModel quote) {
		boolean handled = false;

		try {
			if (hasValue(columnName, quote)) {
				boolean swap = model.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK;

				if (columnName == QuoteField.BID || columnName == QuoteField.ASK
					|| columnName == QuoteField.LAST) {
					handled = releaseCell(column, row, columnName, quote, e, rect);
				} else if (columnName == QuoteField.BID_SIZE) {
					if (swap) {
						if (bidAskSizeRenderer.isHit(e, rect)) {
							buttonHandler.showBuyPriceSelector(bidAskSizeRenderer, rect, columnName, quote);
							handled = true;
						}
						// Column and row mark the hovered cell; -1, -1 means none, so leaving the
						// button clears the recorded cell.
						int columnOffset = handled ? column : -1;
						int rowOffset = handled ? row : -1;
						bidAskSizeRenderer.setPadding(columnOffset, rowOffset);
					} else {
						if (rightSizeRenderer.isHit(e, rect)) {
							buttonHandler.showSellPriceSelector(rightSizeRenderer, rect, columnName, quote);
							handled = true;
						}
						int columnOffset = handled ? column : -1;
						int rowOffset = handled ? row : -1;
						rightSizeRenderer.setPadding(columnOffset, rowOffset);
					}
				} else if (columnName == QuoteField.ASK_SIZE) {
					if (swap) {
						if (rightSizeRenderer.isHit(e, rect)) {
							buttonHandler.showSellPriceSelector(rightSizeRenderer, rect, columnName, quote);
							handled = true;
						}
						int columnOffset = handled ? column : -1;
						int rowOffset = handled ? row : -1;
						rightSizeRenderer.setPadding(columnOffset, rowOffset);
					} else {
						if (bidAskSizeRenderer.isHit(e, rect)) {
							buttonHandler.showBuyPriceSelector(bidAskSizeRenderer, rect, columnName, quote);
							handled = true;
						}
						int columnOffset = handled ? column : -1;
						int rowOffset = handled ? row : -1;
						bidAskSizeRenderer.setPadding(columnOffset, rowOffset);
					}
				} else if (columnName == QuoteField.LAST_SIZE) {
					// At most one of the two flags is set, so the other half of the split button
					// is always cleared.
					boolean primary = false;
					boolean secondary = false;
					if (lastRenderer.isPrimaryHit(e, rect)) {
						buttonHandler.showBuySellPriceSelector(lastRenderer, Side.BUY, rect, columnName, quote);
						primary = true;
					} else if (lastRenderer.isSecondaryHit(e, rect)) {
						buttonHandler.showBuySellPriceSelector(lastRenderer, Side.SELL, rect, columnName, quote);
						secondary = true;
					}
					handled = primary || secondary;
					int columnBuyOffset = primary ? column : -1;
					int rowBuyOffset = primary ? row : -1;
					int columnSellOffset = secondary ? column : -1;
					int rowSellOffset = secondary ? row : -1;
					lastRenderer.setPrimaryPadding(columnBuyOffset, rowBuyOffset);
					lastRenderer.setSecondaryPadding(columnSellOffset, rowSellOffset);
				}
			}

			// Runs for every move that is not over a button, including moves over cells without a
			// value, so a selector shown earlier is hidden once the mouse leaves a button.
			if (!handled && buttonHandler.isVisible()) {
				buttonHandler.hidePriceSelector();
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - buy / sell controller - handle event");
		}

		return handled;
	}

	/**
	 * Hover counterpart of the click pressCell for price cells. Outside ladder mode it shows the
	 * side's price selector and records the cell, or clears the record on a miss. In ladder mode
	 * LadderCells handles the move.
	 */
	private boolean releaseCell(int column, int row, QuoteField columnName, QuoteModel quote, MouseEvent e, Rectangle rect) {

		if (!model.isShowImpliedSize() || model.getSizeMarker() != TokenKind.SEPARATOR) {
			boolean swap = model.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK;
			if (columnName == QuoteField.BID) {
				if (swap) {
					if (bidAskSizeRenderer.isHit(e, rect)) {
						buttonHandler.showBuyPriceSelector(bidAskSizeRenderer, rect, columnName, quote);
						bidAskSizeRenderer.setPadding(column, row);
						return true;
					}
					bidAskSizeRenderer.setPadding(-1, -1);
				} else {
					if (rightSizeRenderer.isHit(e, rect)) {
						buttonHandler.showSellPriceSelector(rightSizeRenderer, rect, columnName, quote);
						rightSizeRenderer.setPadding(column, row);
						return true;
					}
					rightSizeRenderer.setPadding(-1, -1);
				}
			} else if (columnName == QuoteField.ASK) {
				if (swap) {
					if (rightSizeRenderer.isHit(e, rect)) {
						buttonHandler.showSellPriceSelector(rightSizeRenderer, rect, columnName, quote);
						rightSizeRenderer.setPadding(column, row);
						return true;
					}
					rightSizeRenderer.setPadding(-1, -1);
				} else {
					if (bidAskSizeRenderer.isHit(e, rect)) {
						buttonHandler.showBuyPriceSelector(bidAskSizeRenderer, rect, columnName, quote);
						bidAskSizeRenderer.setPadding(column, row);
						return true;
					}
					bidAskSizeRenderer.setPadding(-1, -1);
				}
			} else if (columnName == QuoteField.LAST) {
				if (lastRenderer.isPrimaryHit(e, rect)) {
					buttonHandler.showBuySellPriceSelector(lastRenderer, Side.BUY, rect, columnName, quote);
					lastRenderer.setPrimaryPadding(column, row);
					// Clearing the other half keeps only one side of the last cell recorded as
					// hovered.
					lastRenderer.setSecondaryPadding(-1, -1);
					return true;
				} else if (lastRenderer.isSecondaryHit(e, rect)) {
					buttonHandler.showBuySellPriceSelector(lastRenderer, Side.SELL, rect, columnName, quote);
					lastRenderer.setSecondaryPadding(column, row);
					lastRenderer.setPrimaryPadding(-1, -1);
					return true;
				}
				lastRenderer.setPrimaryPadding(-1, -1);
				lastRenderer.setSecondaryPadding(-1, -1);
			}
			return false;
		}

		return cellPainter.handleClickAt(column, row, e, rect);
	}

	/**
	 * Bid columns sit left, ask columns right and last columns centred; any other column gets
	 * null.
	 */
	public Alignment getAlignment(QuoteField column) {

		if (column != QuoteField.BID && column != QuoteField.BID_SIZE) {
			if (column != QuoteField.ASK && column != QuoteField.ASK_SIZE) {
				if (column != QuoteField.LAST && column != QuoteField.LAST_SIZE) {
					return null;
				}
				return Alignment.CENTER;
			}
			return Alignment.RIGHT;
		}

		return Alignment.LEFT;
	}

	public void setColor(Color color) {
		cellPainter.setColor(color);
	}

	/**
	 * Turns the implied-size marker on or off for both the ladder painter and the size renderers.
	 */
	public void setShowImpliedSizeMarker(boolean value) {

		cellPainter.setActive(value);

		// The current expanded flag tells whether the setting changes. It must be read before
		// setExpanded below, or the comparison would always match and the layouts would never be
		// swapped.
		if (markedValueRenderer.isExpanded() != value) {
			bidAskSizeRenderer.setLayoutStrategy(value ? markedValueRenderer : valueRenderer);
			rightSizeRenderer.setLayoutStrategy(value ? markedSizeRenderer : sizeRenderer);
		}

		markedValueRenderer.setExpanded(value);
		markedSizeRenderer.setExpanded(value);
	}

	/**
	 * Sets both metric sets with the same padding value, whereas updateCharWidth and
	 * updateRowHeight each refresh just one with their own number.
	 */
	public void updateFont(FontMetrics fontMetrics, int padding) {
		cellPainter.setMetrics(fontMetrics, padding);
		cellPainter.setAltMetrics(fontMetrics, padding);
	}

	public void updateCharWidth(FontMetrics fontMetrics, int charWidth) {
		cellPainter.setMetrics(fontMetrics, charWidth);
	}

	public void updateRowHeight(FontMetrics fontMetrics, int rowHeight) {
		cellPainter.setAltMetrics(fontMetrics, rowHeight);
	}

	/**
	 * Width and height come from LadderCells for the given font and field.
	 */
	public int measureWidth(Font font, QuoteField field) {
		return cellPainter.widthFor(font, field);
	}

	public int measureHeight(Font font, QuoteField field) {
		return cellPainter.heightFor(font, field);
	}
}
