/*
 * Chooses and drives the nine shared table-cell renderers of a buy/sell price ladder. pickCell,
 * handleClick and handleClickAt make the same four-way choice: whether the cell has a font style
 * (active), whether the row is even, whether the column is ASK, BID or another field, and whether
 * the button position is BUY_ON_BID_SELL_ON_ASK. Because the choice matches, a click is hit-tested
 * against the renderer that painted that cell. handleClick places orders through OrderPlacer, and
 * handleClickAt opens price selectors through PriceSelectorController. setMetrics and
 * setAltMetrics size the even-row and odd-row cells, and release disposes all nine cells once.
 */
package CVS.q.x.buysell;

import CVS.LifecycleObject;
import CVS.quotes.monitor.CellFontStyle;
import CVS.quotes.monitor.ImpliedSizeController;
import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.QuoteModel;
import CVS.quotes.monitor.TableRowLookup;
import CVS.orderentry.settings.ButtonPosition;
import CVS.order.Side;
import CVS.text.CellGrid;
import CVS.ComponentsV2.tablecells.DoubleButtonCell;
import CVS.ComponentsV2.tablecells.HeaderCell;
import CVS.ComponentsV2.tablecells.LeftButtonCell;
import CVS.ComponentsV2.tablecells.RightButtonCell;
import CVS.ComponentsV2.renderers.DelegatingCellRenderer;
import CVS.ComponentsV2.renderers.Toggleable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class LadderCells extends LifecycleObject {
	/**
	 * Even rows use askButton, askText and lastBidCell, and odd rows use bidButton, bidText and
	 * lastAskCell, whatever the field. Each instance is reused for every cell of its kind, so
	 * per-cell state must be reset on each pickCell call.
	 */
	private final RightButtonCell bidButton;
	private final LeftButtonCell bidText;
	private final RightButtonCell askButton;
	private final LeftButtonCell askText;
	private final DoubleButtonCell lastBidCell;
	private final DoubleButtonCell lastAskCell;
	/**
	 * Used only for cells with a CellFontStyle. Their column width is recomputed from that style's
	 * font on every pickCell call rather than through setMetrics or setAltMetrics.
	 */
	private final RightButtonCell activeBidButton;
	private final LeftButtonCell activeAskButton;
	private final DoubleButtonCell activeLastCell;

	private final TableRowLookup orderBook;
	private final ImpliedSizeController labelFormatter;
	private final BuySellProperties settings;
	private final OrderPlacer clickListener;
	private final PriceSelectorController actionListener;
	private final Component panel;

	/**
	 * Each cell wraps its own HeaderCell over the same borderCanvas, so all nine draw onto one
	 * grid. setColor and setActive then restyle them as a group.
	 */
	public LadderCells(Component panel, CellGrid borderCanvas, TableRowLookup orderBook,
			ImpliedSizeController labelFormatter, BuySellProperties settings,
			OrderPlacer clickListener,
			PriceSelectorController actionListener) {

		this.panel = panel;
		this.orderBook = orderBook;
		this.labelFormatter = labelFormatter;
		this.settings = settings;
		this.clickListener = clickListener;
		this.actionListener = actionListener;

		this.bidButton = new RightButtonCell(new HeaderCell(borderCanvas));
		this.bidText = new LeftButtonCell(new HeaderCell(borderCanvas));
		this.askButton = new RightButtonCell(new HeaderCell(borderCanvas));
		this.askText = new LeftButtonCell(new HeaderCell(borderCanvas));
		this.activeBidButton = new RightButtonCell(new HeaderCell(borderCanvas));
		this.activeAskButton = new LeftButtonCell(new HeaderCell(borderCanvas));
		this.lastBidCell = new DoubleButtonCell(new HeaderCell(borderCanvas));
		this.lastAskCell = new DoubleButtonCell(new HeaderCell(borderCanvas));
		this.activeLastCell = new DoubleButtonCell(new HeaderCell(borderCanvas));
	}

	@Override
	protected void release() {
		// Returns early on a second call, so the nine cells are disposed at most once.
		if (isReleased2())
			return;

		bidButton.dispose();
		bidText.dispose();
		askButton.dispose();
		askText.dispose();
		lastBidCell.dispose();
		lastAskCell.dispose();
		activeLastCell.dispose();
		activeBidButton.dispose();
		activeAskButton.dispose();

		// The parent release runs only after every cell is disposed, so it cannot run while any
		// cell is still live.
		super.release();
	};

	// Picks the renderer for the cell and updates its toggled state.
	DelegatingCellRenderer pickCell(int row, int column) {
		// The row's quote, the column's field and the cell's font style are looked up again on
		// each call. Nothing is cached between renders.
		QuoteModel quoteModel = orderBook.getRow(row);
		QuoteField f = orderBook.getColumn(column);
		CellFontStyle cellFontStyle = orderBook.findCell(row, column);
		boolean isActiveCell = cellFontStyle != null;
		// Any ButtonPosition other than BUY_ON_BID_SELL_ON_ASK takes the false arm, so every other
		// setting gets the mirrored layout.
		boolean isButtonOnOffer = (settings.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK);
		boolean isAskField = (f == QuoteField.ASK);
		boolean isBidField = (f == QuoteField.BID);

		final DelegatingCellRenderer component;
		final Toggleable toggleable;
		if (isActiveCell) {
			int offset = settings.getOffset();
			Font font = cellFontStyle.getFont();
			// The active font can differ from the row fonts given to setMetrics, so metrics are
			// read from the panel for this font.
			FontMetrics fm = panel.getFontMetrics(font);

			if (isAskField) {
				activeBidButton.setColumnWidth(fm, offset);
				component = (isButtonOnOffer ? activeAskButton : activeBidButton);
				toggleable = (isButtonOnOffer ? activeAskButton : activeBidButton);
			} else if (isBidField) {
				activeAskButton.setColumnWidth(fm, offset);
				component = (isButtonOnOffer ? activeBidButton : activeAskButton);
				toggleable = (isButtonOnOffer ? activeBidButton : activeAskButton);
			} else {
				activeLastCell.setColumnWidth(fm, offset);
				component = activeLastCell;
				toggleable = activeLastCell;
			}
		} else if (orderBook.isEvenRow(row)) {
			if (isAskField) {
				component = (isButtonOnOffer ? askText : askButton);
				toggleable = (isButtonOnOffer ? askText : askButton);
			} else if (isBidField) {
				component = (isButtonOnOffer ? askButton : askText);
				toggleable = (isButtonOnOffer ? askButton : askText);
			} else {
				// Every field that is neither ASK nor BID, including LAST, renders with the
				// two-part cell on this path.
				component = lastBidCell;
				toggleable = lastBidCell;
			}
		} else {
			if (isAskField) {
				component = (isButtonOnOffer ? bidText : bidButton);
				toggleable = (isButtonOnOffer ? bidText : bidButton);
			} else if (isBidField) {
				component = (isButtonOnOffer ? bidButton : bidText);
				toggleable = (isButtonOnOffer ? bidButton : bidText);
			} else {
				component = lastAskCell;
				toggleable = lastAskCell;
			}
		}

		// The shared renderer's toggled flag is overwritten on every call from
		// labelFormatter.isImplied. This keeps a value set for one quote from showing on the next
		// cell drawn with the same renderer.
		toggleable.setToggled(labelFormatter.isImplied(f, quoteModel));

		return component;
	}

	/**
	 * Reruns pickCell's selection and places an order only when the click lands inside the chosen
	 * cell's hit area within r. A RightButtonCell hit always places a buy order and a
	 * LeftButtonCell hit always places a sell order. The method returns true when an order was
	 * placed.
	 */
	public boolean handleClick(MouseEvent e, Rectangle r, int row, int column) {
		QuoteModel quoteModel = orderBook.getRow(row);
		QuoteField f = orderBook.getColumn(column);
		boolean isActiveCell = orderBook.findCell(row, column) != null;
		boolean isButtonOnOffer = (settings.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK);
		boolean isAskField = (f == QuoteField.ASK);
		boolean isBidField = (f == QuoteField.BID);

		if (isActiveCell) {
			if (isAskField) {
				if (isButtonOnOffer) {
					if (activeAskButton.isHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				} else {
					if (activeBidButton.isHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
				}
			} else if (isBidField) {
				if (isButtonOnOffer) {
					if (activeBidButton.isHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
				} else {
					if (activeAskButton.isHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				}
			} else {
				// On the two-part cell the primary area is tested first and places a buy, and the
				// secondary area places a sell. Fields other than ASK, BID and LAST never place an
				// order.
				if (f == QuoteField.LAST) {
					if (activeLastCell.isPrimaryHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
					if (activeLastCell.isSecondaryHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				}
			}
		} else if (orderBook.isEvenRow(row)) {
			if (isAskField) {
				if (isButtonOnOffer) {
					if (askText.isHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				} else {
					if (askButton.isHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
				}
			} else if (isBidField) {
				if (isButtonOnOffer) {
					// On even rows with BUY_ON_BID_SELL_ON_ASK, the BID column is painted by
					// askButton in pickCell, so askButton is tested here and a hit buys.
					if (askButton.isHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
				} else {
					if (askText.isHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				}
			} else {
				if (f == QuoteField.LAST) {
					if (lastBidCell.isPrimaryHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
					if (lastBidCell.isSecondaryHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				}
			}
		} else {
			if (isAskField) {
				if (isButtonOnOffer) {
					if (bidText.isHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				} else {
					if (bidButton.isHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
				}
			} else if (isBidField) {
				if (isButtonOnOffer) {
					if (bidButton.isHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
				} else {
					if (bidText.isHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				}
			} else {
				if (f == QuoteField.LAST) {
					if (lastAskCell.isPrimaryHit(e, r)) {
						clickListener.placeBuyOrder(f, quoteModel);
						return true;
					}
					if (lastAskCell.isSecondaryHit(e, r)) {
						clickListener.placeSellOrder(f, quoteModel);
						return true;
					}
				}
			}
		}

		// Reached when no hit area matched, so the caller can handle the event itself.
		return false;
	}

	/**
	 * Same selection and hit tests as handleClick, but a hit opens a buy or sell price selector
	 * anchored to the hit cell and cellRect instead of placing an order. A RightButtonCell opens
	 * the buy selector and a LeftButtonCell opens the sell selector.
	 */
	public boolean handleClickAt(int row, int col, MouseEvent e, Rectangle cellRect) {
		QuoteField f = orderBook.getColumn(col);
		QuoteModel quoteModel = orderBook.getRow(row);
		boolean isActiveCell = orderBook.findCell(row, col) != null;
		boolean isButtonOnOffer = (settings.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK);
		boolean isAskField = (f == QuoteField.ASK);
		boolean isBidField = (f == QuoteField.BID);

		if (isActiveCell) {
			if (isAskField) {
				if (isButtonOnOffer) {
					if (activeAskButton.isHit(e, cellRect)) {
						actionListener.showSellPriceSelector(activeAskButton, cellRect, f, quoteModel);
						// setPadding is given the clicked row and column right after the selector
						// opens.
						activeAskButton.setPadding(row, col);
						return true;
					}
				} else {
					if (activeBidButton.isHit(e, cellRect)) {
						actionListener.showBuyPriceSelector(activeBidButton, cellRect, f, quoteModel);
						activeBidButton.setPadding(row, col);
						return true;
					}
				}
			} else if (isBidField) {
				if (isButtonOnOffer) {
					if (activeBidButton.isHit(e, cellRect)) {
						actionListener.showBuyPriceSelector(activeBidButton, cellRect, f, quoteModel);
						activeBidButton.setPadding(row, col);
						return true;
					}
				} else {
					if (activeAskButton.isHit(e, cellRect)) {
						actionListener.showSellPriceSelector(activeAskButton, cellRect, f, quoteModel);
						activeAskButton.setPadding(row, col);
						return true;
					}
				}
			} else {
				if (f == QuoteField.LAST) {
					if (activeLastCell.isPrimaryHit(e, cellRect)) {
						// On the two-part cell, one selector method is used with an explicit Side.
						// A primary hit passes BUY and sets primary padding, and a secondary hit
						// passes SELL and sets secondary padding.
						actionListener.showBuySellPriceSelector(activeLastCell, Side.BUY, cellRect, f, quoteModel);
						activeLastCell.setPrimaryPadding(row, col);
						return true;
					}
					if (activeLastCell.isSecondaryHit(e, cellRect)) {
						actionListener.showBuySellPriceSelector(activeLastCell, Side.SELL, cellRect, f, quoteModel);
						activeLastCell.setSecondaryPadding(row, col);
						return true;
					}
				}
			}
		} else if (orderBook.isEvenRow(row)) {
			if (isAskField) {
				if (isButtonOnOffer) {
					if (askText.isHit(e, cellRect)) {
						actionListener.showSellPriceSelector(askText, cellRect, f, quoteModel);
						askText.setPadding(row, col);
						return true;
					}
				} else {
					if (askButton.isHit(e, cellRect)) {
						actionListener.showBuyPriceSelector(askButton, cellRect, f, quoteModel);
						askButton.setPadding(row, col);
						return true;
					}
				}
			} else if (isBidField) {
				if (isButtonOnOffer) {
					if (askButton.isHit(e, cellRect)) {
						actionListener.showBuyPriceSelector(askButton, cellRect, f, quoteModel);
						askButton.setPadding(row, col);
						return true;
					}
				} else {
					if (askText.isHit(e, cellRect)) {
						actionListener.showSellPriceSelector(askText, cellRect, f, quoteModel);
						askText.setPadding(row, col);
						return true;
					}
				}
			} else {
				// Same primary-then-secondary order as the active branch, here on the even-row
				// lastBidCell.
				if (f == QuoteField.LAST) {
					if (lastBidCell.isPrimaryHit(e, cellRect)) {
						actionListener.showBuySellPriceSelector(lastBidCell, Side.BUY, cellRect, f, quoteModel);
						lastBidCell.setPrimaryPadding(row, col);
						return true;
					}
					if (lastBidCell.isSecondaryHit(e, cellRect)) {
						actionListener.showBuySellPriceSelector(lastBidCell, Side.SELL, cellRect, f, quoteModel);
						lastBidCell.setSecondaryPadding(row, col);
						return true;
					}
				}
			}
		} else {
			if (isAskField) {
				if (isButtonOnOffer) {
					if (bidText.isHit(e, cellRect)) {
						actionListener.showSellPriceSelector(bidText, cellRect, f, quoteModel);
						bidText.setPadding(row, col);
						return true;
					}
				} else {
					if (bidButton.isHit(e, cellRect)) {
						actionListener.showBuyPriceSelector(bidButton, cellRect, f, quoteModel);
						bidButton.setPadding(row, col);
						return true;
					}
				}
			} else if (isBidField) {
				if (isButtonOnOffer) {
					if (bidButton.isHit(e, cellRect)) {
						actionListener.showBuyPriceSelector(bidButton, cellRect, f, quoteModel);
						bidButton.setPadding(row, col);
						return true;
					}
				} else {
					if (bidText.isHit(e, cellRect)) {
						actionListener.showSellPriceSelector(bidText, cellRect, f, quoteModel);
						bidText.setPadding(row, col);
						return true;
					}
				}
			} else {
				// Odd rows use lastAskCell. Fields that are not LAST fall through to the false
				// return.
				if (f == QuoteField.LAST) {
					if (lastAskCell.isPrimaryHit(e, cellRect)) {
						actionListener.showBuySellPriceSelector(lastAskCell, Side.BUY, cellRect, f, quoteModel);
						lastAskCell.setPrimaryPadding(row, col);
						return true;
					}
					if (lastAskCell.isSecondaryHit(e, cellRect)) {
						actionListener.showBuySellPriceSelector(lastAskCell, Side.SELL, cellRect, f, quoteModel);
						lastAskCell.setSecondaryPadding(row, col);
						return true;
					}
				}
			}
		}

		// False means no hit area matched and no selector was opened.
		return false;
	}

	/**
	 * Applies one border color to all nine renderers, active ones included.
	 */
	public void setColor(Color color) {
		bidButton.setBorderColor(color);
		bidText.setBorderColor(color);
		askButton.setBorderColor(color);
		askText.setBorderColor(color);
		activeBidButton.setBorderColor(color);
		activeAskButton.setBorderColor(color);
		lastBidCell.setBorderColor(color);
		lastAskCell.setBorderColor(color);
		activeLastCell.setBorderColor(color);
	}

	/**
	 * Sizes only the even-row cells. Odd-row cells need a separate setAltMetrics call, so the two
	 * row styles can have different fonts and offsets.
	 */
	public void setMetrics(FontMetrics metrics, int offset) {
		askButton.setColumnWidth(metrics, offset);
		askText.setColumnWidth(metrics, offset);
		lastBidCell.setColumnWidth(metrics, offset);
	}

	/**
	 * Counterpart of setMetrics for the odd-row cells. Active cells are not touched because
	 * pickCell sizes them itself.
	 */
	public void setAltMetrics(FontMetrics metrics, int offset) {
		bidButton.setColumnWidth(metrics, offset);
		bidText.setColumnWidth(metrics, offset);
		lastAskCell.setColumnWidth(metrics, offset);
	}

	/**
	 * Shows or hides the arrow on all nine renderers together.
	 */
	public void setActive(boolean b) {
		bidButton.setArrowVisible(b);
		bidText.setArrowVisible(b);
		askButton.setArrowVisible(b);
		askText.setArrowVisible(b);
		activeBidButton.setArrowVisible(b);
		activeAskButton.setArrowVisible(b);
		lastBidCell.setArrowVisible(b);
		lastAskCell.setArrowVisible(b);
		activeLastCell.setArrowVisible(b);
	}

	/**
	 * Measures f using the odd-row cells only. Example: a BID column with buying enabled and any
	 * position other than BUY_ON_BID_SELL_ON_ASK is measured with bidText. With buying disabled it
	 * is measured with bidButton whatever the position.
	 */
	public int widthFor(Font f, QuoteField field) {
		boolean buyEnabled = settings.isBuyEnabled();
		boolean isButtonOnOffer = (settings.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK);

		if (field == QuoteField.BID) {
			if (buyEnabled) {
				if (isButtonOnOffer) {
					return bidButton.computeWidth(f);
				} else {
					return bidText.computeWidth(f);
				}
			} else {
				return bidButton.computeWidth(f);
			}
		} else if (field == QuoteField.ASK) {
			if (buyEnabled) {
				if (isButtonOnOffer) {
					return bidText.computeWidth(f);
				} else {
					return bidButton.computeWidth(f);
				}
			} else {
				return bidText.computeWidth(f);
			}
		} else if (field == QuoteField.LAST) {
			return bidButton.computeWidth(f);
		} else {
			// Returns 0 for any field other than BID, ASK or LAST.
			return 0;
		}
	}

	/**
	 * Same branch structure as widthFor, but calls computeWidth on the even-row cells askButton
	 * and askText instead of the odd-row ones. It also returns 0 for fields other than BID, ASK or
	 * LAST.
	 */
	public int heightFor(Font f, QuoteField field) {
		boolean buyEnabled = settings.isBuyEnabled();
		boolean isButtonOnOffer = (settings.getDisplayProperties() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK);

		if (field == QuoteField.BID) {
			if (buyEnabled) {
				if (isButtonOnOffer) {
					return askButton.computeWidth(f);
				} else {
					return askText.computeWidth(f);
				}
			} else {
				return askButton.computeWidth(f);
			}
		} else if (field == QuoteField.ASK) {
			if (buyEnabled) {
				if (isButtonOnOffer) {
					return askText.computeWidth(f);
				} else {
					return askButton.computeWidth(f);
				}
			} else {
				return askText.computeWidth(f);
			}
		} else if (field == QuoteField.LAST) {
			return askButton.computeWidth(f);
		} else {
			return 0;
		}
	}
}
