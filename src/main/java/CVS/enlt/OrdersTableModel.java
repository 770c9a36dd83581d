/*
 * Swing table model over the order list. refresh loads the current orders from the
 * ContraOrderRefresher into the unfiltered list, the FilterManager filters them through
 * CellValueProvider, and OrderSorter sorts the result. updateFiltered then lays out the displayed
 * rows with wrapper rows, matched pairs and spread legs, and every registered listener gets one
 * whole-table change event. refreshRows, used when filters are reapplied, repeats only the last
 * steps on the orders already loaded. Price mode changes also trigger a full refresh, and start
 * and stop turn the order source on and off.
 */
package CVS.enlt;

import CVS.ComponentsV2.model.TableSettings;
import CVS.LifecycleObject;
import CVS.cache.TextLayer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.orderentry2.Timestamp2;
import CVS.order.columns.ContractTimeZone;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class OrdersTableModel extends LifecycleObject implements PriceModeListener, RefreshCallback, TableModel
{
	//
	// ***** Data Fields *****
	//
	
	OrderEntryColumnModel	columnModel;

	/**
	 * fireTableChanged notifies listeners in the order they were added; removal matches by
	 * identity.
	 */
	private ObjectList tableListeners;

	private ViewRefreshListener refreshListener;
	/**
	 * The filter manager uses this evaluator to read column values from orders.
	 */
	private CellValueProvider columnValues;

	// The refresh fills the unfiltered orders; the view reads the filtered
	//  orders, which are rebuilt from the unfiltered ones.
	private ObjectList unfilteredOrders;
	private ObjectList filteredOrders;
	
	// Supplies the current orders on each refresh.
	private ContraOrderRefresher orderSource;

	// Column filter manager.
	private FilterManager columns;

	private OrderSorter sorter;

	private TextLayer filter;

	// Tracks which spread orders show their legs.
	private HiddenRowFilter spreadState;
	
	//
	// ***** Constructors *****
	//
	public OrdersTableModel(OrderEntryColumnModel inColumnModel)
	{
		columnModel = inColumnModel;
		
		// Registering here keeps this model in the converter's listener set until release removes
		// it.
		PriceConverter.getState().addListener(this);
		
		tableListeners = new ObjectList(1);
		unfilteredOrders = new ObjectList();
		filteredOrders = new ObjectList();

		spreadState = new HiddenRowFilter();
		orderSource = new ContraOrderRefresher(this);
		sorter = new OrderSorter();
		
		columnValues = new CellValueProvider(this);
		refreshListener = new ViewRefreshListener(this);

		// Each filterable column needs a value type. Special Instructions gets none here, though
		// CellValueProvider can extract it.
		columns = new FilterManager();

		columns.addAttributeType(columnModel.columnIdFor("ClearingFirm"), ValueType.STRING);
		columns.addAttributeType(columnModel.columnIdFor("FromAccount"), ValueType.STRING);
		columns.addAttributeType(columnModel.columnIdFor("Id"), ValueType.STRING);
		columns.addAttributeType(columnModel.columnIdFor("Contract"), ValueType.STRING);
		columns.addAttributeType(columnModel.columnIdFor("ContractDescription"), ValueType.STRING);
		columns.addAttributeType(columnModel.columnIdFor("OrderTime"), ValueType.STRING);
		columns.addAttributeType(columnModel.columnIdFor("Type"), ValueType.STRING);
		columns.addAttributeType(columnModel.columnIdFor("Price"), ValueType.PRICE);
		columns.addAttributeType(columnModel.columnIdFor("Qty"), ValueType.NUMBER);
		columns.addAttributeType(columnModel.columnIdFor("Side"), ValueType.STRING);

		// The evaluator and the listener must exist before these two calls, which is why they are
		// built above.
		columns.setEvaluator(columnValues);
		columns.getFilters().addListener(refreshListener);
	}
	
	@Override
	public void release()
	{
		// A second release returns at once, so the owned objects are released only once.
		if (isReleased2()) return;
		
		PriceConverter.getState().removeListener(this);
		
		orderSource.release();
		sorter.release();
		spreadState.release();
		filteredOrders.release();
		unfilteredOrders.release();
		tableListeners.release();
		

		// After this, column queries would dereference null, so the model must not be used once it
		// is released.
		columnModel = null;
		columnValues = null;

		// Listener removal has to run before columns is cleared; swapping the two lines would
		// dereference null.
		columns.getFilters().removeListener(refreshListener);
		columns = null;
		
		super.release();
	}

	@Override
	public int getRowCount()
	{
		// This counts display rows, which include wrapper rows, matched partners and expanded
		// legs, so it can exceed the number of orders.
		return filteredOrders.size();
	}
	
	@Override
	public int getColumnCount()
	{
		return columnModel.getColumnCount();
	}
	
	@Override
	public String getColumnName(int columnIndex) 
	{
		return columnModel.getColumn(columnIndex).getHeaderValue().toString();
	}
	
	public String getColumnIdentifier(int columnIndex) 
	{
		try
		{
			return columnModel.getColumn(columnIndex).getIdentifier().toString();
		}
		catch (Throwable ex)
		{
			// Any failure, such as an index outside the column model, gives null, and getValueAt
			// turns that into an empty cell.
			return null;
		}
	}

	@Override
	public Class getColumnClass(int columnIndex) 
	{
		return columnModel.getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		try
		{
			// Row indexes refer to the display list, not to the loaded orders.
			EnltOrder order = (EnltOrder)filteredOrders.get(rowIndex);
			if (order == null) return "";
			
			String columnId = getColumnIdentifier(columnIndex);
			
			if (columnId == null) return "";
			return getColumnValue(order, columnId);
		}
		catch (Throwable ex)
		{
			// Errors are reported and the cell gets empty text instead of the exception reaching
			// the caller.
			ErrorReporter.report(ex, getClass(), "ENLTOM - get value at " + rowIndex + ", " + columnIndex);
			return "";
		}
	}	

	private String getColumnValue(EnltOrder order, String columnId)
	{
		String returnValue = "";
		
		try
		{
			// Each branch keeps the empty default when the needed value is missing; for example, a
			// quantity of 0 shows as a blank cell.
			if (columnId == "Qty")
			{
				int quantity = order.getQuantity();
				if (quantity > 0) returnValue = String.valueOf(quantity);
			}
			else if (columnId == "Contract")
			{
				Contract contract = order.getMarket();
				if (contract != null) returnValue = contract.getName();
			}
			else if (columnId == "ContractDescription")
			{
				Contract contract = order.getMarket();
				if (contract != null) returnValue = ContractFactory.describe(contract);
			}
			else if (columnId == "Side")
			{
				Side side = order.getSide();
				if (side != null) returnValue = OrderTextFormatter.describeSide(side);
			}
			else if (columnId == "Price")
			{
				Contract contract = order.getMarket();
				if (contract != null)
				{
					double price;
					
					// Queued orders show a prefix for MOC, LOD and HOD, then a plus sign for
					// positive values, then the formatted price. For example, a queued MOC with
					// price 0.5 gives "Close +" followed by the formatted 0.5.
					if (order.getOrderState() == CVS.order.OrderStatus.QUEUED)
					{
						if (order.getOrderType() == OrderType.MOC)
							returnValue = "Close ";
						else if (order.getOrderType() == OrderType.LOD)
							returnValue = "Low ";
						else if (order.getOrderType() == OrderType.HOD)
							returnValue = "High ";
						else
							returnValue = "";
						
						// Positive offsets get an explicit plus sign.
						if (order.getPrice() > 0)
						{
							returnValue += "+";
						}
						
						char c = contract.getPriceSymbol();
						
						if (PriceConverter.isDecimal())
							c = PriceConverter.getPriceFormatChar(contract);
						
						returnValue += PriceConverter.formatValue(order.getPrice(), c);
					}
					else
					{
						// Other orders show nothing for a NaN price, which is what SpreadOrder
						// always returns.
						price = order.getPrice();
						if (!Double.isNaN(price))
						{
							char c = contract.getPriceSymbol();
							
							if (PriceConverter.isDecimal())
								c = PriceConverter.getPriceFormatChar(contract);
							
							returnValue = PriceConverter.formatValue(order.getPrice(), c);
						}
					}
				}
			}
			else if (columnId == "Type")
			{
				OrderType orderType = order.getOrderType();
				if (orderType != null) returnValue = OrderTextFormatter.describeOrderType(orderType);
			}
			else if (columnId == "OrderTime")
			{
				Timestamp2 time = order.getPosition();
				
				if (time != null)
				{
					if (ContractTimeZone.getTimeZoneMode() == TimeBasis.LOCAL)
						returnValue = time.getDateTimeString();
					else
						returnValue = time.getLocalDateTimeString();
				}
			}
			else if (columnId == "ClearingFirm")
			{
				returnValue = order.getClearingFirmName();
			}
			else if (columnId == "Id")
			{
				returnValue = order.getDescription();
			}
			else if (columnId == "FromAccount")
			{
				returnValue = order.getAccountCode();
			}
			else if (columnId == "Special Instructions")
			{
				returnValue = order.getOrderId();
			}
		}
		catch (Throwable ex)
		{
			// A failure keeps whatever text was built so far, so formatting that throws after the
			// prefix still leaves the prefix.
			ErrorReporter.report(ex, getClass(), "ENLTOM - get value at " + order + ", " + columnId);
		}

		return returnValue;
	}
	
	public EnltOrder getOrder(int row)
	{
		// Unlike getValueAt, this does not catch errors, so the row must be in range.
		return (EnltOrder)filteredOrders.get(row);
	}
	
	public boolean isExpanded(SpreadOrder spread)
	{
		return spreadState.isVisible(spread);
	}
	
	public void setExpanded(SpreadOrder spread, boolean inExpand)
	{
		// Rebuilds the rows from the orders already loaded, without reloading them.
		spreadState.setHidden(spread, inExpand);
		updateFiltered();
		fireTableChanged();
	}
	
	public void setComparator(ObjectComparator inComparator)
	{
		sorter.setComparator(inComparator);
		// A full refresh makes the new ordering apply at once.
		refresh();
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
	{}
	
	@Override
	public void addTableModelListener(TableModelListener l) 
	{
		tableListeners.add(l);
	}
	
	@Override
	public void removeTableModelListener(TableModelListener l) 
	{
		tableListeners.removeIdentity(l);
	}

	private void fireTableChanged()
	{
		// One event covers the whole table with no row range, so listeners must treat every row as
		// changed.
		TableModelEvent event = new TableModelEvent(this);

		for (int i = 0; i < tableListeners.size(); ++i)
			((TableModelListener)tableListeners.get(i)).tableChanged(event);
	}
	
	public FilterManager getColumns(){ return columns; }
	
	public OrderEntryColumnModel getColumnModel()
	{
		return columnModel;
	}
	
	public void loadColumnSettings(TableSettings settings)
	{
		columnModel.loadSettings(settings);
	}
	
	public void saveColumnSettings(TableSettings settings)
	{
		columnModel.saveSettings(settings);
	}
	
	public void setFilter(TextLayer filter)
	{
		this.filter = filter;
		orderSource.setFilter(filter);
	}
	
	@Override
	public void refresh()
	{
		// Order matters: the unfiltered list must be reloaded before the display rows are rebuilt
		// from it, and listeners are told only after both steps.
		updateUnfiltered();
		updateFiltered();
		fireTableChanged();
	}
	
	final void refreshRows()
	{
		// Skips reloading, so the rows reflect the last loaded orders under the current filters
		// and expansion state.
		updateFiltered();
		fireTableChanged();
	}
	
	private void updateUnfiltered()
	{
		try
		{
			// The source is read outside the lock so that the lock covers only the clear and the
			// copy.
			ObjectListView orders = orderSource.getOrders();
			
			synchronized(unfilteredOrders)
			{
				unfilteredOrders.clear();
				unfilteredOrders.addAll(orders);
			}
			
			// The column filters work on the unfiltered collection too.
			columns.addFilters(unfilteredOrders);
		}
		catch (Throwable ex)
		{
			// On failure the unfiltered list may be empty or stale, and the next rebuild works
			// from that.
			ErrorReporter.report(ex, getClass(), "ENLTOM - update the unfiltered orders");
		}
	}
	
	private void updateFiltered()
	{
		try
		{
			// Matched orders are shown in pairs sharing one sequence number;
			//		unmatched orders get a wrapper row with their own number.
			//		Expanded spread orders are followed by their legs.
			ObjectList filtered = columns.filter((Iterable<Object>)unfilteredOrders);
			EnltOrder order;
			EnltOrder wrapper;
			EnltOrder copy;
			
			// A null filter result leaves the display list empty.
			if (filtered != null)
			{
				sorter.sortOrders(filtered);
			}
			
			// Readers that lock filteredOrders never see a half-built row list; sorting above runs
			// on the filter's own list, outside this lock.
			synchronized(filteredOrders)
			{
				filteredOrders.clear();

				if (filtered != null)
				{
					// Sequence numbers restart at 0 on every rebuild and rise by one for each
					// unmatched order and each matched pair found.
					int nextSeqLevel = 0;

					// Orders already placed as the pair of an earlier matched
					//		order; they are skipped when reached.
					ObjectList tracker = new ObjectList();
					boolean orderMatched;
					for(int idx = 0; idx < filtered.size(); ++idx)
					{
						order = (EnltOrder)filtered.get(idx);

						// Orders already emitted as a partner are skipped. Example: sorted [A
						// unmatched, B matched 7, C matched 7] gives rows A and A's wrapper with
						// sequence 0, then B and C with sequence 1, and C is skipped when the loop
						// reaches it.
						orderMatched = tracker.indexOf(order) >= 0;

						if (orderMatched) continue;
						
						// Add the order to the filtered collection.
						filteredOrders.add(order);
						
						// Add the order's legs if order is an expanded spread order.
						if (order instanceof SpreadOrder &&
							isExpanded((SpreadOrder)order))
						{
							// Insert all the order's legs after the current
							//  spread order.
							ObjectListView legs = ((SpreadOrder)order).getLegs();
							// Legs come straight after their spread and before any wrapper row for
							// it.
							for(int legIdx = 0; legIdx < legs.size(); ++legIdx)
								filteredOrders.add((EnltOrder)legs.get(legIdx));
						}
						
						if (order.getStatus() == OrderStatus.UNMATCHED)
						{
							// Wrap the original order and add it to the list.
							copy = new SettingsWrapper(order);
							// The wrapper is a second row for the same order and shares its
							// sequence number.
							filteredOrders.add(copy);

							// Assign the unique sequence level to both.
							order.setSequence(nextSeqLevel);
							copy.setSequence(nextSeqLevel);
							nextSeqLevel++;
						}
						else if (order.getStatus() == OrderStatus.MATCHED)
						{
							// Look through the rest of the sorted list for
							//		the paired order.
							EnltOrder n = null;
							wrapper = null;

							// Only orders after the current one are searched, since earlier ones
							// have already been placed.
							for(int idx2 = idx+1; idx2 < filtered.size(); ++idx2)
							{
								n = (EnltOrder)filtered.get(idx2);
								if(n.getStatus() == OrderStatus.MATCHED &&
										n.getPlaceCount() == order.getPlaceCount())
								{
									wrapper = n;
									// Track the pair so it is skipped when the
									//		main loop reaches it.
									tracker.add(wrapper);
									break;
								}
							}

							// Otherwise search the unfiltered list, since the
							//		filtered list may not hold every order.
							if(wrapper == null)
							{
								// A partner found here is shown even though the main loop does not
								// emit it, and it is not added to the tracker.
								for(int idx2 = 0; idx2 < unfilteredOrders.size(); ++idx2)
								{
									n = (EnltOrder)unfilteredOrders.get(idx2);
									if(n.getStatus() == OrderStatus.MATCHED &&
											n.getPlaceCount() == order.getPlaceCount() &&
											n != order)
									{
										wrapper = n;
										break;
									}
								}
							}

							// Add the other matched order and assign it the
							//		same sequence number.
							if(wrapper != null)
							{
								// Without a partner this block is skipped, so a lone matched order
								// is shown by itself and its sequence is left unchanged.
								filteredOrders.add(wrapper);

								order.setSequence(nextSeqLevel);
								wrapper.setSequence(nextSeqLevel);
								nextSeqLevel++;
							}
						}
					}

					// Release the tracker list.
					tracker.release();
					// The filter's result list is released once its orders have been placed in the
					// display list.
					filtered.release();
				}
			}
			
		}
		catch (Throwable ex)
		{
			// On failure the display list may hold only some of the rows.
			ErrorReporter.report(ex, getClass(), "ENLTOM - update the filtered orders");
		}
	}
	//
	// ***** Price Mode Listener Methods *****
	//
	@Override
	public void modeChanged(boolean useDecimals)
	{
		try
		{
			// Prices are formatted when a cell is read, so a full refresh is how the new decimal
			// mode reaches the table.
			refresh();
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "ENLTOrders - use decimals changed");
		}
	}

	public void start()
	{
		orderSource.enableAllOrders();
	}
	
	public void stop()
	{
		orderSource.disableAllOrders();
	}
}
