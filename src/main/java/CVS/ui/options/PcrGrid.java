/*
 * Turns the strikes table model into a fixed grid of print values for the put/call table.
 * setColumns must run before fillData, because fillData walks the columns list it leaves behind.
 * cells is indexed as [side][column][row]. When calls and puts are both shown, side 0 holds calls
 * and side 1 holds puts; when only one is shown, only side 1 is filled. The panel that owns the
 * grid later reads columns, cells and rowLabels directly to measure and paint each printed column.
 */
package CVS.ui.options;

import CVS.collections.DoubleSlice;
import CVS.G.greeks.Greek2;
import CVS.G.greeks.OptionGreeks;
import CVS.cache.ContractCode;
import CVS.quotes.QuoteModel;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

/**
 * Grid of cell values of the printed table.
 */
class PcrGrid {
	
	/** columns headers data */
	ArrayList columns;

	/** data points */
	Object[][][] cells;
	
	/** rows headers data */
	ArrayList rowLabels;
	
	final PcrTablePanel owner;
	
	/**
	 * The arrays are sized from the model's row count and the full print column count. The strike
	 * column removed later keeps its slot, so the last column index of each side stays null.
	 */
	public PcrGrid(PcrTablePanel owner, int rowCount, int colCount) {
		Objects.requireNonNull(owner);
		
		this.owner = owner;
		
		columns = new ArrayList(colCount);
		cells = new Object[2][colCount][rowCount];
		rowLabels = new ArrayList(rowCount);
	}

	/**
	 * Copies the print columns, then drops the first one whose name matches the localized strike
	 * name. Matching is by display name, and only one match is removed.
	 */
	public void setColumns(Vector printColumns) {
		columns.clear();
		columns.addAll(printColumns);
		
		/* discard strike column */
		
		for(int i = 0; i < columns.size(); i++) {
			if (((ItemRef)columns.get(i)).getName().equals(OptionColumn.STRIKE_COLUMN.getLocalizedName())) {
				columns.remove(i);
				break;
			}
		}
	}

	/** Fills a table with table data. */
	public void fillData(StrikesTableModel model) {
		
		
		int columnSide;
		QuoteModel quote;
		ContractCode strike;
		OptionColumn optionColumn;
		
		// rowLabels grows by one label per row filled. A null strike ends the whole fill, so rows
		// after it get no label and no cells, and rowCount() shrinks to match.
		for (int row = 0; row < model.getRowCount(); row++) {
			
			strike = model.getStrikeAt(row);
			if (strike == null) {
				return;
			}
			rowLabels.add(strike.getLabel());
 
			for (int col = 0; col < columns.size(); col++) {
	
				
				boolean puts = false;

				if (owner.view.isShowCalls() && owner.view.isShowPuts()) {
					for (int side = 0; side < 2; side++) {
			
								if (side == 0) {
									puts = false;
								} else {
									puts = true;
								}
								
								// Puts use col as it is, while calls use the mirrored index. With
								// 4 columns, col 0 fills index 0 for puts and index 3 for calls.
								// Over the full loop, each index is still written once per side.
								columnSide = puts ? col : columns.size() - 1 - col;
			
								if ((quote = model.getOrder(strike, puts)) != null) {
									// The volatility mini-chart column stores a VolatilityPair
									// instead of text. Missing greeks give a pair of empty series.
									if (((ItemRef)columns.get(columnSide)).getName().equals(OptionColumn.VOLATILITY_MINICHART_COLUMN.getLocalizedName())) {
										DoubleSlice volatility = null, customVolatility = null;
										VolatilityPair volatilityPair;
										
										if (strike != null) {
										    OptionGreeks greeks = model.getGreeks(strike, puts);
											if (greeks != null) {
												volatility = greeks.findSeries(Greek2.VOLATILITY).asSlice();
												customVolatility = greeks.findSeries(Greek2.VOLATILITYCUSTOM).asSlice();
											}
										}
										
										volatilityPair = new VolatilityPair(owner, volatility, customVolatility);
										cells[side][columnSide][row] = volatilityPair;
									} else {
										try {
											optionColumn = ((ItemRef)columns.get(columnSide)).getParent();
											// If formatCell throws NullPointerException, the cell
											// stays null and the painter draws nothing there.
											cells[side][columnSide][row] = model.formatCell(optionColumn, strike, quote, puts);
										} catch (NullPointerException e) {
											// cell is left empty
										}
									}
								}
					}

				} else {	// puts or calls
					// Only one side is visible here: calls when they are shown, otherwise puts.
					if (owner.view.isShowCalls()) {
						puts = false;
					} else {
						puts = true;
					}
					if ((quote = model.getOrder(strike, puts)) != null) {
						if (((ItemRef)columns.get(col)).getName().equals(OptionColumn.VOLATILITY_MINICHART_COLUMN.getLocalizedName())) {
							// The sparkline pair goes to side 1 too, where paintColumn reads it.
							OptionGreeks greeks = model.getGreeks(strike, puts);
							cells[1][col][row] = new VolatilityPair(owner, greeks == null ? null : greeks.findSeries(Greek2.VOLATILITY).asSlice(), greeks == null ? null : greeks.findSeries(Greek2.VOLATILITYCUSTOM).asSlice());
						} else try {
							optionColumn = ((ItemRef)columns.get(col)).getParent();
							cells[1][col][row] = model.formatCell(optionColumn, strike, quote, puts);
						} catch (NullPointerException e) {
							// cell is left empty
						}
					}
				}
			}
		}
	}

	/**
	 * Counts the labelled rows, not the allocated row capacity, so it stops at the first null
	 * strike.
	 */
	public int rowCount() {
		return rowLabels.size();
	}
	
	public int columnCount() {
		return columns.size();
	}

}
