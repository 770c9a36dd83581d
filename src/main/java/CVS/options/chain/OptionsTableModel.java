/*
 * Supplies the cells of an option chain table in which each row is a strike, with call data in the
 * left half of the columns and put data in the right half. Column headers hold ItemRef values that
 * map each column to an OptionColumn kind, and getValueAt formats the matching quote field for
 * that row and side. After subscribe, the model listens to every contract's quote; on an
 * underlying update it works out which of that row's cells changed and queues them in the
 * TableCache, but only when the display mode is not BACK. It also tracks the row nearest the spot
 * price and triggers a refresh when that row changes. release clears the strike list and drops the
 * column model, after which row and column counts read as zero.
 */
package CVS.options.chain;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.collections.IntList;
import CVS.collections.ObjectListView;
import CVS.collections.PooledIntList;
import CVS.contract.Money;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.ui.options.ItemRef;
import CVS.ui.options.OptionColumn;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class OptionsTableModel extends TableModelBase implements SyntheticQuoteListener {

    public static final OptionSide putType = OptionSide.Put;
    public static final OptionSide callType = OptionSide.Call;
	private StrikeList chain;
	DefaultTableColumnModel columnModel;
	private boolean listening;
	TableCache updateQueue;
	private OptionsSettings settings;
	/**
	 * Pool of reusable int lists; onUnderlyingUpdated borrows one for each update and recycles it
	 * afterwards.
	 */
	private PooledIntList pendingUpdates;
	/**
	 * Row whose strike is nearest the last spot price given to updateAtmIndex; -1 until set or
	 * when the chain is empty.
	 */
	private int atmIndex = -1;
	private boolean released;
	/**
	 * In BACK mode quote updates are not queued, and foreground refreshes run only in FORE mode.
	 */
	private ColorRole displayMode = ColorRole.BACK;

	OptionsTableModel(final StrikeList chain, final OptionsSettings settings) {
		super();
		this.chain = chain;
		columnModel = new DefaultTableColumnModel();
		this.settings = settings;
		pendingUpdates = new PooledIntList();
		addColumns(columnModel, settings.getColumns());
		listening = false;
		updateQueue = new TableCache(this);
		released = false;
	}

	/**
	 * Runs at most once because of the released flag; afterwards chain and columnModel are null,
	 * so getRowCount and getColumnCount return 0 and getValueAt returns null.
	 */
	public void release() {
		if (released) {
			return;
		}
		released = true;
		updateQueue.release();
		chain.clear();
		chain = null;
		columnModel = null;
		pendingUpdates.release();
	}

	/**
	 * Each TableColumn takes its settings position as model index and item.getIndex() as width,
	 * with the ItemRef as header value.
	 */
	final void addColumns(final DefaultTableColumnModel columnModel, final Vector columnSettings) {
		boolean mirrorColumns = settings.isMirrorColumns();
		// Settings positions 0 through size/2 go on the left in order. For 7 settings, positions 0
		// to 3 are added first.
		int centerIndex = columnSettings.size() / 2;
		int columnIndex = 0;
		// add left-side columns
		for (int i = 0; i <= centerIndex; i++) {
			ItemRef item = (ItemRef)columnSettings.elementAt(i);
			TableColumn column = new TableColumn(i, item.getIndex());
			column.setHeaderValue(item);
            columnModel.addColumn(column);
		}
		// add right-side columns
		if (mirrorColumns) {
			for (int i = centerIndex + 1; i < columnSettings.size(); i++) {
				final ItemRef item = (ItemRef)columnSettings.elementAt(i);
				final TableColumn column = new TableColumn(i, item.getIndex());
				column.setHeaderValue(item);
                columnModel.addColumn(column);
			}
		} else {
			// Not mirrored: the same positions are appended in reverse, 6, 5, 4.
			for (int i = columnSettings.size() - 1; i > centerIndex; i--) {
				final ItemRef item = (ItemRef)columnSettings.elementAt(i);
				final TableColumn column = new TableColumn(i, item.getIndex());
				column.setHeaderValue(item);
                columnModel.addColumn(column);
			}
		}
	}

	/**
	 * Takes the first field that is not NaN, checking "ls", then "st", then "ps"; a "ps" price
	 * gets a " P" suffix. Returns null when none is set or the contract is null.
	 */
	private String formatLastPrice(final QuoteModel contract) {
		  String price = null;
		  if (contract != null) {
		      if (!Double.isNaN(contract.getValueFor("ls"))) {
		          price = PriceConverter.formatQuotePrice("ls", contract);
		      } else if (!Double.isNaN(contract.getValueFor("st"))) {
		          price = PriceConverter.formatQuotePrice("st", contract);
		      } else if (!Double.isNaN(contract.getValueFor("ps"))) {
		          price = PriceConverter.formatQuotePrice("ps", contract) + " P";
		      }
		      // When trading size is visible, a positive "lssz" is appended, giving for example
		      // "1.25 ( 10 )"; it is not appended if no price was found.
		      boolean showVolume = settings.getOptionsStore().isTradingSizeVisible();
		      if (showVolume) {
		          long volume = contract.getRoundedLong("lssz");
		          if (volume > 0 && price != null && price.length() > 0) {
		              price += " ( " + volume + " )";
		          }
		      }
		  }
          return price;
	}

	/**
	 * Numeric counterpart of formatLastPrice, using the same ls, st, ps order; null means no
	 * usable value.
	 */
	private Double getLastValue(final QuoteModel contract) {
		  Double last = null;
		  if (contract != null) {
		      if (!Double.isNaN(contract.getValueFor("ls"))) {
		          last = contract.getValueFor("ls");
		      } else if (!Double.isNaN(contract.getValueFor("st"))) {
		          last = contract.getValueFor("st");
		      } else if (!Double.isNaN(contract.getValueFor("ps"))) {
		          last = contract.getValueFor("ps");
		      }
		  }
          return last;
	}

	/**
	 * NaN is turned into null, so callers only need a null check.
	 */
	private Double getAskValue(final QuoteModel contract) {
		  Double ask = null;
		  if (contract != null) {
		      ask = contract.getValueFor("ak");
		      if (Double.isNaN(ask)) {
		          ask = null;
		      }
		  }
          return ask;
	}

	private Double getBidValue(final QuoteModel contract) {
		  Double bid = null;
		  if (contract != null) {
		      bid = contract.getValueFor("bd");
		      if (Double.isNaN(bid)) {
		          bid = null;
		      }
		  }
          return bid;
	}

	/**
	 * Bid and ask add their size for any nonzero value, whereas the last price needs a positive
	 * size.
	 */
	private String formatBidPrice(final QuoteModel contract) {
		  String price = null;
		  if (contract != null) {
		      if (!Double.isNaN(contract.getValueFor("bd"))) {
		          price = PriceConverter.formatQuotePrice("bd", contract);
		          boolean showVolume = settings.getOptionsStore().isTradingSizeVisible();
		          if (showVolume) {
		              long volume = contract.getRoundedLong("bdsz");
		              if (volume != 0 && price.length() > 0) {
		                  price += " ( " + volume + " )";
		              }
		          }
		      }
		  }
          return price;
	}

	private String formatAskPrice(final QuoteModel contract) {
	  String price = null;
	  if (contract != null) {
	      if (!Double.isNaN(contract.getValueFor("ak"))) {
	          price = PriceConverter.formatQuotePrice("ak", contract);
	          boolean showVolume = settings.getOptionsStore().isTradingSizeVisible();
	          if (showVolume) {
	              long volume = contract.getRoundedLong("aksz");
	              if (volume != 0 && price.length() > 0) {
	                  price += " ( " + volume + " )";
	              }
	          }
	      }
	  }
      return price;
	}

	private String formatNetChange(final QuoteModel contract) {
		  String netChange = null;
		  if (contract != null) {
		      if (!Double.isNaN(contract.getValueFor("nc"))) {
		          netChange = PriceConverter.formatQuotePrice("nc", contract);
		      }
		  }
          return netChange;
	}

	/**
	 * A volume of zero or less gives null, so the cell shows nothing instead of 0; open interest
	 * below works the same way.
	 */
	private String formatVolume(final QuoteModel contract) {
		String volume = null;
		if (contract != null) {
			long rvolume = contract.getRoundedLong("vl");
			if (rvolume > 0) {
				volume = Long.toString(rvolume);
			}
		}
        return volume;
	}

	private String formatOpenInterest(final QuoteModel contract) {
		String openInt = null;
		  if (contract != null) {
			  long openInterest = contract.getRoundedLong("oi");
		      if (openInterest > 0) {
		    	  openInt = Long.toString(openInterest);
		      }
		  }
        return openInt;
	}

	/**
	 * An index outside the column model gives null instead of an exception.
	 */
	@Override
	public String getColumnName(int index) {
		String name= null;
		try {
			name = columnModel.getColumn(index).getHeaderValue().toString();
		} catch (ArrayIndexOutOfBoundsException err) {
		}
		return name;
	}

	@Override
    public int getColumnCount() {
	    return columnModel == null ? 0 : columnModel.getColumnCount();
    }

	public DefaultTableColumnModel getColumnModel() {
		return columnModel;
	}

	/**
	 * Returns the OptionColumn kind of the column at this view position, or null once the model is
	 * released or the header has no ItemRef.
	 */
	public OptionColumn getColumnType(final int index) {
		if (columnModel == null) {
			return null;
		}
		final TableColumn column = columnModel.getColumn(index);
		if (column == null) {
			return null;
		}
		final ItemRef itemRef = (ItemRef)column.getHeaderValue();
		return itemRef == null ? null : itemRef.getParent();
	}

	@Override
    public int getRowCount() {
        return chain == null ? 0 : chain.size();
    }

	public StrikeList getChain() {
		return chain;
	}

	public OptionsSettings getSettings() {
		return settings;
	}

	/**
	 * Strike cells show the strike's display key; every other cell is formatted from the call or
	 * put contract of that row.
	 */
	@Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnModel == null) {
            return null;
        }
        if (columnModel.getColumn(columnIndex) == null) {
        	return null;
        }
		final ItemRef itemRef = (ItemRef)columnModel.getColumn(columnIndex).getHeaderValue();
		final OptionColumn option = itemRef.getParent();
		// Columns in the lower half of the positions are call columns. With 7 columns, 7/2 = 3, so
		// positions 0 to 2 are call and 3 to 6 are put.
		final boolean callColumn = columnIndex < (columnModel.getColumnCount() / 2);
		String value = "";
		if (option == OptionColumn.STRIKE_COLUMN) {
			value =  getStrikeText(rowIndex);
		} else {
			value =  getFormattedValue(rowIndex, callColumn ? callType : putType, option);
		}
		return value;
    }

	@Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

	/**
	 * Double.compare treats NaN as equal to NaN, so this keeps every value except NaN.
	 */
	Double getNetChange(final int rowIndex, final OptionSide optionSide) {
		QuoteModel contract = getQuote(rowIndex, optionSide);
		Double result = null;
		if (contract != null) {
			double netChange = contract.getValueFor("nc");
			if (Double.compare(netChange, Double.NaN) != 0) {
				result = netChange;
			}
		}
		return result;
	}

	public int getAtmIndex() {
		return atmIndex;
	}

	/**
	 * Finds the first row whose strike is above spotPrice, then steps back one row when the lower
	 * neighbour is strictly closer. Strikes 10, 20, 30 with spot 24 stop at index 2, and 4 < 6
	 * moves it to 1; with spot 26 it stays at 2, and a tie keeps the higher strike.
	 */
	public void updateAtmIndex(double spotPrice) {
		int oldValue = atmIndex;
        int index = -1;
        if (chain != null) {
        	// Locked on the chain so the rows cannot change during the scan.
        	synchronized (chain) {
	            for (int i = 0; i < chain.size(); i++) {
	            	StrikeRow row = chain.get(i);
	            	// index counts every row visited, so it ends at the first strike above spot,
	            	// or at size - 1 when no strike is above it; an empty chain leaves -1.
	            	index++;
	            	if (row.getKey().getNumericKey() > spotPrice) {
	            		break;
	            	}
	            }
	            // Row 0 has no lower neighbour, so a spot below every strike stays at 0.
	            if (index > 0 && index < chain.size()) {
	            	ContractKey key0 = chain.get(index - 1).getKey();
	            	ContractKey key1 = chain.get(index).getKey();
	                if (Double.compare(spotPrice - key0.getNumericKey(), key1.getNumericKey() - spotPrice) < 0) {
	                    index--;
	                }
	            }
	            atmIndex = index;
        	}
        }
        // Listeners see a refresh only when the nearest row actually changed.
        if (atmIndex == oldValue) {
            return;
        }
        refreshForeground();
	}

	/**
	 * Any column kind other than last, bid and ask falls back to the last value; errors, such as a
	 * bad row index, are reported and give null.
	 */
	public Double getNumericValue(final int rowIndex, final OptionSide optionSide, final OptionColumn column) {
		try {
			final StrikeRow row = chain.get(rowIndex);
			final QuoteModel contract = row.getContract(optionSide);
			switch (column) {
			case LAST_COLUMN:
				return getLastValue(contract);
			case BID_COLUMN:
				return getBidValue(contract);
			case ASK_COLUMN:
				return getAskValue(contract);
			}
			return getLastValue(contract);
		} catch (Exception err) {
			ErrorReporter.report(err, getClass());
		}
		return null;
	}

	/**
	 * Column kinds outside this switch, and any failure, give null.
	 */
	public String getFormattedValue(final int rowIndex, final OptionSide optionSide,
			final OptionColumn column) {
		try {
			final StrikeRow row = chain.get(rowIndex);
			final QuoteModel contract = row.getContract(optionSide);
			switch (column) {
			case LAST_COLUMN:
				return formatLastPrice(contract);
			case BID_COLUMN:
				return formatBidPrice(contract);
			case ASK_COLUMN:
				return formatAskPrice(contract);
			case NET_CHANGE_COLUMN:
				return formatNetChange(contract);
			case VOLUME_COLUMN:
				return formatVolume(contract);
			case OPEN_INTEREST_COLUMN:
				return formatOpenInterest(contract);
			}
		} catch (Exception err) {
			ErrorReporter.report(err, getClass());
		}
		return null;
	}

	public Long getInstrumentId(int rowIndex) {
		try {
			final StrikeRow row = chain.get(rowIndex);
			return row.getKey().getStrike();
		} catch (Exception err) {
			ErrorReporter.report(err, getClass());
		}
		return null;
	}

	public String getStrikeText(int rowIndex) {
		try {
			final StrikeRow row = chain.get(rowIndex);
			return row.getKey().getDisplayKey();
		} catch (Exception err) {
			ErrorReporter.report(err, getClass());
		}
		return null;
	}

	/**
	 * True only when the row has a contract on that side and one of ls, st or ps is set, since the
	 * formatted last price is otherwise null.
	 */
	public boolean hasQuote(int rowIndex, final OptionSide optionSide) {
		try {
		    final StrikeRow row = chain.get(rowIndex);
			return row.hasContract(optionSide) && getFormattedValue(rowIndex, optionSide, OptionColumn.LAST_COLUMN) != null;
		} catch (Exception err) {
			ErrorReporter.report(err, getClass());
		}
		return false;
	}

	/**
	 * Multiplies the currency amount of the underlying by the last value. An amount of 100 and a
	 * last value of 2.5 give 250; no last value gives null.
	 */
	public Double getNotional(int rowIndex, OptionSide side) {
		Double lastPrice = getNumericValue(rowIndex, side, OptionColumn.LAST_COLUMN);
		if (lastPrice != null) {
			QuoteModel quote = chain.get(rowIndex).getContract(side);
			return quote.getUnderlying().getCurrency().getAmount() * lastPrice;
		}
		return lastPrice;
	}

	public Money getContract(final int rowIndex, final OptionSide optionSide) {
        try {
            return chain.get(rowIndex).getContract(optionSide).getUnderlying().getCurrency();
        } catch (Exception err) {
            ErrorReporter.report(err, getClass());
        }
        return null;
    }

	public QuoteModel getQuote(int rowIndex, final OptionSide optionSide) {
        try {
            return chain.get(rowIndex).getContract(optionSide);
        } catch (Exception err) {
            ErrorReporter.report(err, getClass());
        }
        return null;
    }

	/**
	 * Registers this model on each existing call and put quote; the chain must not have been
	 * released, because chain.size() is dereferenced.
	 */
	public void subscribe() {
		listening = true;
		for (int i = 0; i < chain.size(); i++) {
			final StrikeRow row = chain.get(i);
			final QuoteModel call = row.getContract(OptionSide.Call);
			if (call != null) {
			    call.addListener(this);
			}
			final QuoteModel put = row.getContract(OptionSide.Put);
			if (put != null) {
			    put.addListener(this);
			}
		}
	}

	/**
	 * Mirror of subscribe, removing this model from the same quotes.
	 */
	public void unsubscribe() {
		listening = false;
		for (int i = 0; i < chain.size(); i++) {
			final StrikeRow row = chain.get(i);
			final QuoteModel call = row.getContract(OptionSide.Call);
			if (call != null) {
			    call.removeListener(this);
			}
			final QuoteModel put = row.getContract(OptionSide.Put);
			if (put != null) {
			    put.removeListener(this);
			}
		}
	}

	public boolean isSubscribed() {
		return listening;
	}

	public TableCache getUpdateHandler() {
		return updateQueue;
	}

	/**
	 * Single-field callbacks are ignored; cell updates are driven only by onUnderlyingUpdated.
	 */
	@Override
	public void onFieldDeleted(final QuoteModel deleted, final String fieldName,
			final double previousValue, final long previousSize, final int level) {
	}

	@Override
	public void onFieldInserted(final QuoteModel inserted, final String fieldName,
			final double newValue, final long newSize, final int level) {
	}

	@Override
	public void onFieldReplaced(final QuoteModel replaced, final String fieldName,
			final double newValue, final double previousValue, final long newSize,
			final int level) {
	}

	@Override
	public void onUnderlyingUpdated(final QuoteModel source, ObjectListView fields) {
	    // In BACK mode no cells are queued from quote updates.
	    if (displayMode == ColorRole.BACK) {
	        return;
	    }
		if (chain == null) {
			return;
		}
		int row = -1;
		OptionSide side = null;
		// Linear search for the row owning this quote; a quote found on no row ends the update.
		for (int i = 0; i < chain.size(); i++) {
			final StrikeRow strike = chain.get(i);
			if (strike.getContract(callType) == source) {
				side = callType;
				row = i;
				break;
			} else if (strike.getContract(putType) == source) {
				side = putType;
				row = i;
				break;
			}
		}
		if (row < 0) {
			return;
		}
        boolean callUpdate = side == callType;
		// The borrowed list collects the column positions that need repainting and goes back to
		// the pool at the end.
		IntList changedCells = pendingUpdates.borrow();
		try {
    		int count = getColumnCount();
    		boolean mirroredColumns = settings.isMirrorColumns();
    		// Only the call half of positions is scanned; each call column whose field key is in
    		// fields gives either its own position or the put position for the same kind.
    		for (int i = 0; i < count / 2; i++) {
    		    ItemRef item = (ItemRef)columnModel.getColumn(i).getHeaderValue();
    		    if (item.getParent() == OptionColumn.ASK_COLUMN) {
    		        if (fields.indexOf("ak") >= 0) {
        		        if (callUpdate) {
        		            changedCells.add(i);
        		        } else if (mirroredColumns) {
        		            changedCells.add(count - i - 1);
        		        } else {
        		            changedCells.add((count / 2) + i + 1);
        		        }
    		        }
    		    } // ask
    		    else if (item.getParent() == OptionColumn.BID_COLUMN) {
                    if (fields.indexOf("bd") >= 0) {
                        if (callUpdate) {
                            changedCells.add(i);
                        } else if (mirroredColumns) {
                            changedCells.add(count - i - 1);
                        } else {
                            changedCells.add((count / 2) + i + 1);
                        }
                    }
                } // bid
    		    else if (item.getParent() == OptionColumn.LAST_COLUMN) {
                    if (fields.indexOf("ls") >= 0) {
                        if (callUpdate) {
                            changedCells.add(i);
                        } else if (mirroredColumns) {
                            changedCells.add(count - i - 1);
                        } else {
                            changedCells.add((count / 2) + i + 1);
                        }
                    }
                } // last
    		    else if (item.getParent() == OptionColumn.NET_CHANGE_COLUMN) {
                    if (fields.indexOf("nc") >= 0) {
                        if (callUpdate) {
                            changedCells.add(i);
                        } else if (mirroredColumns) {
                            changedCells.add(count - i - 1);
                        } else {
                            changedCells.add((count / 2) + i + 1);
                        }
                    }
                } // net change
    		    else if (item.getParent() == OptionColumn.VOLUME_COLUMN) {
                    if (fields.indexOf("vl") >= 0) {
                        if (callUpdate) {
                            changedCells.add(i);
                        } else if (mirroredColumns) {
                            changedCells.add(count - i - 1);
                        } else {
                            changedCells.add((count / 2) + i + 1);
                        }
                    }
                } // volume
    		    else if (item.getParent() == OptionColumn.OPEN_INTEREST_COLUMN) {
                    if (fields.indexOf("oi") >= 0) {
                        if (callUpdate) {
                            changedCells.add(i);
                        } else if (mirroredColumns) {
                            changedCells.add(count - i - 1);
                        } else {
                            changedCells.add((count / 2) + i + 1);
                        }
                    }
                } // oi
    		} // for
    		int size = changedCells.size();
    		if (size > 0 && row > -1) {
                // Cells are queued while holding the update queue's lock.
                synchronized(updateQueue.getLock()) {
        			for (int i = 0; i < size; i++) {
        				int columnIndex = changedCells.get(i);
        				ItemRef itemRef = (ItemRef)columnModel.getColumn(columnIndex).getHeaderValue();
        				// A strike column is skipped here even if a computed position lands on it.
        				if (itemRef.getParent() == OptionColumn.STRIKE_COLUMN) {
        					continue; // ignore strike price updates
        				}
        				updateQueue.ensureCell(row, columnIndex);
        			}
        		}
    		}
		} catch (Throwable err) {
		    ErrorReporter.report(err, getClass(), "quote updated: " + source.toString());
		}
		// Recycling happens after the catch, so the list is returned even when the update failed.
		pendingUpdates.recycle(changedCells);
	}

    /**
     * The new column model is local and goes to ColumnLoadTask on the large-operation runner; the
     * columnModel field is not replaced here.
     */
    public void initColumnsAsync() {
        final Vector columnSettings = settings.getColumns();
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        SwingUtils.runLargeOperation(new ColumnLoadTask(this, columnModel, columnSettings));
    }

    /**
     * Only FORE mode schedules a full TableModelRefresher; this is what updateAtmIndex and
     * setDisplayMode rely on.
     */
    private void refreshForeground() {
        if (displayMode == ColorRole.FORE) {
            SwingUtils.runLargeOperation(new TableModelRefresher(this));
        }
    }

    /**
     * Null or an unchanged mode is ignored, so a refresh runs only on a real change to FORE.
     */
    public void setDisplayMode(ColorRole mode) {
        if (mode == null || displayMode == mode) {
            return;
        }
        displayMode = mode;
        refreshForeground();
    }

    public ColorRole getDisplayMode() {
        return displayMode;
    }
}
