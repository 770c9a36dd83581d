/*
 * Works out the colours, font, line width and flag for one cell of the price ladder table from the
 * table model and the cached colour settings. The single LadderStyle instance is changed in place
 * and returned on every call, so each call must reset every property it uses. Branches run in a
 * fixed order of precedence: best bid, best ask, worst ask, price column with trading range, price
 * column with gap filling, then zebra rows with overlays. A profit-and-loss highlight pass runs
 * last and can override any of them. start and stop switch the dimmed colours and force a rebuild.
 */
package CVS.ladder.view2;

import CVS.LifecycleObject;
import CVS.ladder.view.LadderStyle;
import CVS.order.Side;

import java.awt.Color;
import java.awt.Font;

class LadderCellStyler extends LifecycleObject {

    /**
     * Set to null by release, so styleFor must not be called after release.
     */
    private PriceLadderTableModel tableModel;
    /**
     * The one style object handed back by styleFor; callers must read it before the next call
     * changes it.
     */
    private LadderStyle cellStyle;
    private LadderColorSettings colors;

    public LadderCellStyler(LadderPreferences settings, PriceLadderTableModel tableModel) {
        this.tableModel = tableModel;
        // The styler owns this settings object and releases it in its own release.
        this.colors = new LadderColorSettings(this, settings);
        cellStyle = new LadderStyle();
    }

    @Override
    public void release() {
        if (isReleased()) return;
        colors.release();
        tableModel = null;
        super.release();
    }

    @SuppressWarnings("checkstyle:MethodLength")
    public LadderStyle styleFor(int row, int col) {

        Object value = tableModel.getValueAt(row, col);
        // True only when the cell has a value whose string is not blank; it decides between the
        // size colours and the empty-cell colours further down.
        boolean cell = value != null && (!value.toString().trim().equals(""));
        // Rebuilds the cached colours only when they were invalidated, so most calls just read
        // cached fields.
        colors.refresh();
        // The plain font is set first because the shared style may still hold the bold font from
        // an earlier best bid cell.
        cellStyle.setFont(colors.font);

        if (tableModel.isBestBidCell(row, col)) {
            cellStyle.setFont(colors.boldFont);
            double last = tableModel.getReferencePrice();
            double price = tableModel.getCenterPrice();
            double liquid = tableModel.getMidPrice();
            // Equal reference and center prices give the bid colours, equal reference and mid
            // prices give the ask colours, and any other case falls back to the plain last price
            // colours.
            if (tableModel.comparePrices(last, price) == 0) {
                cellStyle.setBackground(colors.lastBidBg);
                cellStyle.setForeground(colors.lastBidFg);
            } else if (tableModel.comparePrices(last, liquid) == 0) {
                cellStyle.setBackground(colors.lastAskBg);
                cellStyle.setForeground(colors.lastAskFg);
            } else {
                cellStyle.setBackground(colors.lastBg);
                cellStyle.setForeground(colors.lastFg);
            }
        } else if (tableModel.isBestAskCell(row, col)) {
            cellStyle.setBackground(colors.highBg);
            cellStyle.setForeground(colors.highFg);
        } else if (tableModel.isWorstAskCell(row, col)) {
            cellStyle.setBackground(colors.lowBg);
            cellStyle.setForeground(colors.lowFg);
        } else if ("price".equals(tableModel.getColumnName(col))
                && colors.showTradingRange) {
            if (tableModel.isInTradingRange(row, col)) {
                cellStyle.setBackground(colors.insideRangeBg);
            } else {
                cellStyle.setBackground(colors.outsideRangeBg);
            }
            cellStyle.setForeground(colors.tradingRangeFg);
        } else if ("price".equals(tableModel.getColumnName(col)) && colors.fillGaps) {
            // The parity of the row's volume picks the step colours, e.g. a volume of 4 gives the
            // odd step colours and 5 gives the even step colours.
            if (tableModel.getVolumeAt(row) % 2 == 0) {
                cellStyle.setBackground(colors.oddStepBg);
                cellStyle.setForeground(colors.oddStepFg);
            } else {
                cellStyle.setBackground(colors.evenStepBg);
                cellStyle.setForeground(colors.evenStepFg);
            }
        } else {
            // zebra rows first
            if ((row % 2) == 0) {
                cellStyle.setBackground(colors.oddRowBg);
                cellStyle.setForeground(colors.oddRowFg);
            } else {
                cellStyle.setBackground(colors.evenRowBg);
                cellStyle.setForeground(colors.evenRowFg);
            }
            if (colors.showOffsetToMargin && tableModel.isNearEdge(row, col)) {
                cellStyle.setBackground(colors.offsetColor);
            }
            // Checked after the offset overlay, so when both apply the inside market colour wins.
            if (colors.showInsideMarket && tableModel.isCurrentPriceRow(row, col)) {
                cellStyle.setBackground(colors.insideMarketColor);
            }
            if (cell) {
                String colName = tableModel.getColumnName(col);
                if (colName.equals("askSize")) {
                    // View rows count from the top and the model index from the bottom, e.g. with
                    // 10 rows and index 3 the matching view row is 10 - 1 - 3 = 6.
                    if (row == (tableModel.getRowCount() - 1 - tableModel.getLastRowIndex())) {
                        cellStyle.setBackground(colors.bestAskBg);
                        cellStyle.setForeground(colors.bestAskFg);
                    } else {
                        cellStyle.setBackground(colors.askSizeBg);
                        cellStyle.setForeground(colors.askSizeFg);
                    }
                } else if (colName.equals("bidSize")) {
                    if (row == (tableModel.getRowCount() - 1 - tableModel.getCurrentRowIndex())) {
                        cellStyle.setBackground(colors.bestBidBg);
                        cellStyle.setForeground(colors.bestBidFg);
                    } else {
                        cellStyle.setBackground(colors.bidSizeBg);
                        cellStyle.setForeground(colors.bidSizeFg);
                    }
                } else if (colName.equals("PL")) {
                    Color color = tableModel.getRowColor(row);
                    // keep the current background when the row has no P/L color
                    if (color != null) {
                        cellStyle.setBackground(color);
                    }
                }
            } else {
                // Empty size cells get the plain size colours only when bid/ask column colouring
                // is on; otherwise they keep the zebra colours.
                if (colors.colorBidsAsks) {
                    String cn = tableModel.getColumnName(col);
                    if (cn.equals("askSize")) {
                        cellStyle.setBackground(colors.askSizeBg);
                        cellStyle.setForeground(colors.askSizeFg);
                    } else if (cn.equals("bidSize")) {
                        cellStyle.setBackground(colors.bidSizeBg);
                        cellStyle.setForeground(colors.bidSizeFg);
                    }
                }
            }
        }

        String colName = tableModel.getColumnName(col);

        boolean bid = false;
        boolean ask = false;
        boolean price = false;
        boolean numBid = false;
        boolean numAsk = false;
        if (colName.equals("bidSize")) {
            bid = true;
        } else if (colName.equals("askSize")) {
            ask = true;
        } else if (colName.equals("price")) {
            price = true;
        } else if (colName.equals("bidOrders")) {
            numBid = true;
        } else if (colName.equals("askOrders")) {
            numAsk = true;
        }

        // The bid size column gets width 4, the ask size column 2 and every other column 0; it is
        // set on every call because the style is shared.
        int lineWidth = 0;
        if (bid) {
            lineWidth = 4;
        } else if (ask) {
            lineWidth = 2;
        }
        cellStyle.setLineWidth(lineWidth);
        // The flag is cleared before the checks below, so a mark left by a previous cell does not
        // carry over.
        cellStyle.clearDirty();

        // mark cells whose combined size is positive; the model index counts from the last row
        if (colors.markCombinedSizes) {
            if (bid) {
                // Converts the view row to the model index, e.g. row 0 of 10 rows maps to index 9.
                int index = tableModel.getRowCount() - row - 1;
                if (tableModel.getAskSize(index) > 0) {
                    cellStyle.markDirty();
                }
            } else if (ask) {
                int index = tableModel.getRowCount() - row - 1;
                if (tableModel.getCumulativeAskVolume(index) > 0) {
                    cellStyle.markDirty();
                }
            }
        }

        // Runs after all other colouring, so a matching price overrides every colour chosen above.
        if (colors.highlightPl) {
            if (price) {
                int index = tableModel.getRowCount() - row - 1;
                double p = tableModel.getPriceAtRow(index);
                if (tableModel.getOrderUpdater().contains(p)) {
                    cellStyle.setForeground(colors.plFg);
                    cellStyle.setBackground(colors.plBg);
                }
            }
            if (ask || numAsk) {
                int index = tableModel.getRowCount() - row - 1;
                double p = tableModel.getPriceAtRow(index);
                if (tableModel.getTradeUpdater().isCachedFor(p, Side.SELL)) {
                    cellStyle.setForeground(colors.plFg);
                    cellStyle.setBackground(colors.plBg);
                }
            }
            if (bid || numBid) {
                int index = tableModel.getRowCount() - row - 1;
                double p = tableModel.getPriceAtRow(index);
                if (tableModel.getTradeUpdater().isCachedFor(p, Side.BUY)) {
                    cellStyle.setForeground(colors.plFg);
                    cellStyle.setBackground(colors.plBg);
                }
            }
        }

        return cellStyle;
    }

    /** Dims the colours while the inside market is scrolled out of view. */
    public void start() {
        colors.dimmed = true;
        // Drops the cached colours so the next refresh rebuilds them with the blend applied.
        colors.invalidate();
    }

    /** Back to the plain colours. */
    public void stop() {
        colors.dimmed = false;
        // Forces the next refresh to rebuild without the blend.
        colors.invalidate();
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void setFont(Font font) {
        // The bold variant is derived inside the settings object from this font.
        colors.setFont(font);
    }

    public Font getFont() {
        return colors.getFont();
    }

}
