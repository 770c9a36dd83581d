/*
 * Serves contra order rows to a Swing table. On each model change it copies the orders from its
 * contra order source into an unfiltered list and hands them to the filter manager to gather
 * filter values. It then filters and sorts a copy and rebuilds the visible list, so each matched
 * row is followed by its partner and each unmatched row by a generated message row, with each pair
 * numbered. Table listeners are told after every rebuild. A filter reset refilters the existing
 * unfiltered list without reloading it, while a price mode change reloads everything so prices are
 * formatted again.
 */
package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;
import CVS.cache.TextLayer;
import CVS.ComponentsV2.model.TableSettings;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.contract.Contract;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.order.columns.ContractTimeZone;
import CVS.orderentry2.Timestamp2;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ContraOrdersModel extends LifecycleObject implements PriceModeListener, ModelCallback, TableModel
{
	private ContraValueMapper valueMapper; // filter value lookup
	private ContraRefreshListener refreshListener;
	private FilterManager dataSet; // filter values and criteria
	/**
	 * Package-private because the value mapper reads the column keys from it.
	 */
	OrderTableHeader columnModel;
	private ObjectList listeners;
	private ObjectList unfilteredOrders; // unfiltered order list
	private ObjectList filteredOrders; // filtered order list
	private ContraOrderSorter sorter;
	private ContraOrderModel matcher; // source of the contra orders
	private TextLayer decimalSettings;

	/**
	 * Registers as a price mode listener and as the callback of its contra order source before any
	 * rows exist. The filter manager learns the type of each filterable column under the column
	 * model's keys, and the value mapper is looked up by those same keys.
	 */
	public ContraOrdersModel(OrderTableHeader newColumnModel)
	{
		this.columnModel = newColumnModel;

		// send price / decimal mode changes to the model
		PriceConverter.getState().addListener(this);

		this.listeners = new ObjectList(1);
		this.unfilteredOrders = new ObjectList();
		this.filteredOrders = new ObjectList();

		this.matcher = new ContraOrderModel(this);
		this.sorter = new ContraOrderSorter();

		this.valueMapper = new ContraValueMapper(this);
		this.refreshListener = new ContraRefreshListener(this);

		this.dataSet = new FilterManager();
		this.dataSet.addAttributeType(columnModel.getColumnKey("ToAccount"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("ClearingFirm"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("FromAccount"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("Id"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("EnteredBy"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("ContraTrader"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("ContractNr"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("Contract"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("ContractDescription"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("OrderTime"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("Type"), ValueType.STRING);
		this.dataSet.addAttributeType(columnModel.getColumnKey("Price"), ValueType.PRICE);
		this.dataSet.addAttributeType(columnModel.getColumnKey("Qty"), ValueType.NUMBER);
		this.dataSet.addAttributeType(columnModel.getColumnKey("Side"), ValueType.STRING);
		// ToAccount keeps its registered type, but its filter is removed right after registration.
		this.dataSet.removeFilter(columnModel.getColumnKey("ToAccount"));
		this.dataSet.setEvaluator(valueMapper);
		// A filter reset reaches refreshFilteredView through this listener.
		this.dataSet.getFilters().addListener(refreshListener);
	}

	/**
	 * Unregisters from the price converter first so mode changes stop triggering rebuilds. The
	 * refresh listener is detached before the filter manager reference is dropped, because the
	 * manager can no longer be reached after that.
	 */
	@Override
	public void release()
	{
		if (isReleased())
		{
			return;
		}

		// stop listening for state changes
		PriceConverter.getState().removeListener(this);

		this.matcher.release();
		this.sorter.release();

		this.filteredOrders.release();
		this.unfilteredOrders.release();
		this.listeners.release();

		this.columnModel = null;
		this.valueMapper = null;

		this.dataSet.getFilters().removeListener(this.refreshListener);
		this.dataSet = null;
		super.release();
	}

	@Override
	public int getRowCount()
	{
		// The row count is the size of the filtered list, so every row index in this model,
		// getOrder's included, refers to the filtered, sorted and paired order.
		return this.filteredOrders.size();
	}

	@Override
	public int getColumnCount()
	{
		return this.columnModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column)
	{
		return this.columnModel.getColumn(column).getHeaderValue().toString();
	}

	/**
	 * Returns null when the column lookup or its identifier fails, for example for an index past
	 * the column count; getValueAt treats null as an unknown column.
	 */
	public String getColumnIdentifier(int column)
	{
		try
		{
			return this.columnModel.getColumn(column).getIdentifier().toString();
		}
		catch (Throwable thr)
		{}

		return null;
	}

	@Override
	public Class getColumnClass(int column)
	{
		return this.columnModel.getClass();
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	/**
	 * Returns an empty string, never null, for a missing row, an unknown column or any failure; a
	 * failure is also reported.
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			ContraOrderRow order = (ContraOrderRow) this.filteredOrders.get(row);

			if (order == null)
			{
				return "";
			}

			String columnId = this.getColumnIdentifier(column);

			if (columnId == null)
			{
				return "";
			}
			else
			{
				return this.getCellText(order, columnId);
			}
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(),
					"COM - get value at " + row + ", " + column);
		}

		return "";
	}

	/**
	 * Chooses the text by column identifier. An identifier with no branch, or a missing value such
	 * as a null instrument, leaves the cell empty. A failure is reported and returns whatever text
	 * was built up to that point.
	 */
	private String getCellText(ContraOrderRow order, String columnId)
	{
		String text = "";

		try
		{
			// Only a positive fill quantity is shown; zero or less leaves the cell blank.
			if (columnId == "Qty")
			{
				int displayed = order.getFillQuantity();

				if (displayed > 0)
				{
					text = String.valueOf(displayed);
				}
			}
			else if (columnId == "Contract")
			{
				Contract instrument = order.getInstrument();

				if (instrument != null)
				{
					text = instrument.getName();
				}
			}
			else if (columnId == "ContractDescription")
			{
				Contract instrument = order.getInstrument();

				if (instrument != null)
				{
					text = ContractFactory.describe(instrument);
				}
			}
			else if (columnId == "Side")
			{
				Side side = order.getOrderType();

				if (side != null)
				{
					text = OrderTextFormatter.describeSide(side);
				}
			}
			else if (columnId == "Price")
			 {
				Contract instrument = order.getInstrument();

				if (instrument != null)
				{
					// Queued orders get a prefix naming their time in force. For example, a queued
					// LOD order with limit price 2 reads "Low +" followed by 2 in the instrument's
					// format. Other orders show only the price.
					if (order.getOrderState() == OrderStatus.QUEUED)
					{
						if (order.getTimeInForce() == OrderType.MOC)
						{
							text += "Close ";
						}
						else if (order.getTimeInForce() == OrderType.LOD)
						{
							text += "Low ";
						}
						else if (order.getTimeInForce() == OrderType.HOD)
						{
							text += "High ";
						}
						else
						{
							text += "";
						}

						if (order.getLimitPrice() > 0)
						{
							text += "+";
						}

						// In decimal mode the converter's format character replaces the
						// instrument's own price symbol; modeChanged rebuilds the rows when that
						// mode flips.
						char priceSymbol = instrument.getPriceSymbol();

						if (PriceConverter.isDecimal())
						{
							priceSymbol = PriceConverter.getPriceFormatChar(instrument);
						}

						text += PriceConverter.formatValue(order.getLimitPrice(), priceSymbol);
					}
					else
					{
						char priceSymbol = instrument.getPriceSymbol();

						if (PriceConverter.isDecimal())
						{
							priceSymbol = PriceConverter.getPriceFormatChar(instrument);
						}
						text = PriceConverter.formatValue(order.getLimitPrice(), priceSymbol);
					}
				}
			}
			else if (columnId == "Type")
			{
				OrderType orderType = order.getTimeInForce();

				if (orderType != null)
				{
					text = OrderTextFormatter.describeOrderType(orderType);
				}
			}
			else if (columnId == "OrderTime")
			{
				Timestamp2 timestamp = order.getPortfolio();

				if (timestamp != null)
				{
					if (ContractTimeZone.getTimeZoneMode() == TimeBasis.LOCAL)
					{
						text = timestamp.getDateTimeString();
					}
					else
					{
						text = timestamp.getLocalDateTimeString();
					}
				}
			}
			else if (columnId == "ClearingFirm")
			{
				text = order.getClearingFirmDisplay();
			}
			else if (columnId == "ContractNr")
			{
				text = order.getCapacity();
			}
			else if (columnId == "Id")
			{
				text = order.getClearingFirm();
			}
			else if (columnId == "EnteredBy")
			{
				text = order.getEnteredBy();
			}
			else if (columnId == "ContraTrader")
			{
				text = order.getDesk();
			}
			else if (columnId == "FromAccount")
			{
				text = order.getBranch();
			}
			else if (columnId == "ToAccount")
			{
				text = order.getAlias();
			}
			else if (columnId == "Special Instructions")
			{
				text = order.getNote();
			}
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(),
					"COM - get value at " + order + ", " + columnId);
		}

		return text;
	}

	public ContraOrderRow getOrder(int row)
	{
		return (ContraOrderRow) this.filteredOrders.get(row);
	}

	/**
	 * Runs a full reload rather than a refilter, so the new order also applies to orders freshly
	 * read from the source.
	 */
	public void setComparator(ObjectComparator comparator)
	{
		this.sorter.setComparator(comparator);

		// resort the filtered collection
		this.onModelChanged();
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{}

	@Override
	public void addTableModelListener(TableModelListener listener)
	{
		this.listeners.add(listener);
	}

	@Override
	public void removeTableModelListener(TableModelListener listener)
	{
		this.listeners.removeIdentity(listener);
	}

	/**
	 * An event built from the source alone marks all rows as changed.
	 */
	private void fireTableDataChanged()
	{
		TableModelEvent event = new TableModelEvent(this);

		for (int i = 0; i < this.listeners.size(); i++)
		{
			((TableModelListener) this.listeners.get(i)).tableChanged(event);
		}
	}

	public FilterManager getDataSet()
	{
		return this.dataSet;
	}

	public OrderTableHeader getColumnModel()
	{
		return this.columnModel;
	}

	/**
	 * Applies the given settings to the column model.
	 */
	public void addColumnModelListener(TableSettings settings)
	{
		this.columnModel.loadSettings(settings);
	}

	/**
	 * Writes the column model's state into the given settings.
	 */
	public void removeColumnModelListener(TableSettings settings)
	{
		this.columnModel.saveSettings(settings);
	}

	/**
	 * The layer is kept here and also passed to the contra order source.
	 */
	public void setTextLayer(TextLayer newDecimalSettings)
	{
		this.decimalSettings = newDecimalSettings;
		this.matcher.setConnectionState(this.decimalSettings);
	}

	/**
	 * Refilters the current unfiltered list without reading the source again; it is
	 * package-private so the filter reset listener can call it.
	 */
	final void refreshFilteredView()
	{
		// refresh the filtered orders
		this.updateFilteredOrders();

		// refresh the console
		this.fireTableDataChanged();
	}

	/**
	 * Replaces the unfiltered list while holding its lock, then gives the rows to the filter
	 * manager so it can collect filter values from them. On failure the error is reported and the
	 * list keeps whatever it held at that point.
	 */
	private void updateUnfilteredOrders()
	{
		try
		{
			//
			// update the unfiltered collection
			//

			synchronized (this.unfilteredOrders)
			{
				this.unfilteredOrders.clear();
				this.unfilteredOrders.addAll(this.matcher.getContraOrders());
			}

			//
			// add the filter values
			//

			this.dataSet.addFilters(this.unfilteredOrders);
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(), "COM - update the unfiltered orders");
		}
	}

	/**
	 * Filters into a fresh list and sorts it so matched partners sit together, then rebuilds the
	 * visible list while holding its lock. A null filter result leaves the visible list empty.
	 */
	private void updateFilteredOrders()
	{
		try
		{
			//
			// update the filtered collection
			//

			ObjectList filtered = this.dataSet.filter((Iterable) this.unfilteredOrders);

			if (filtered != null)
			{
				this.sorter.sortOrders(filtered);
			}

			synchronized (this.filteredOrders)
			{
				this.filteredOrders.clear();

				if (filtered != null)
				{
					int sequence = 0;
					// Holds partners that have already been placed after their match, so the outer
					// loop skips them when it reaches them.
					ObjectList seen = new ObjectList();

					for (int i = 0; i < filtered.size(); i++)
					{
						ContraOrderRow row = (ContraOrderRow) filtered.get(i);
						boolean isComplete = seen.indexOf(row) >= 0;

						if (isComplete == false)
						{
							this.filteredOrders.add(row);

							// An unmatched row is followed by a generated message row, and the two
							// share one sequence number.
							if (row.getMatchStatus() == MatchState.UNMATCHED)
							{
								ContraOrderRow row2 = new InvalidConditionsMessage(row);

								// add the unmatched rows
								this.filteredOrders.add(row2);

								// both rows share one match sequence
								row.setMatchSequence(sequence);
								row2.setMatchSequence(sequence);

								sequence++;
							}
							else if (row.getMatchStatus() == MatchState.MATCHED)
							{
								ContraOrderRow row2 = null;

								// search the filtered orders
								for (int i2 = i + 1; i2 < filtered.size(); i2++)
								{
									ContraOrderRow temp = (ContraOrderRow) filtered.get(i2);

									if ((temp.getMatchStatus() == MatchState.MATCHED) &&
										(temp.getRowIndex() == row.getRowIndex()))
									{
										row2 = temp;

										// already in view
										seen.add(row2);
										break;
									}
								}

								// A partner hidden by the filters is looked up in the unfiltered
								// list, skipping the row itself, and is still shown, so a matched
								// row appears with its partner whenever one exists.
								if (row2 == null)
								{
									// search the rows hidden by filters
									for (int i2 = 0; i2 < this.unfilteredOrders.size(); i2++)
									{
										ContraOrderRow temp = (ContraOrderRow) this.unfilteredOrders.get(i2);

										if ((temp.getMatchStatus() == MatchState.MATCHED) &&
											(temp.getRowIndex() == row.getRowIndex()) && (temp != row))
										{
											row2 = temp;
											break;
										}
									}
								}

								// The number goes up once per pair, so the first three pairs get
								// 0, 1 and 2 and the marker colors alternate. A matched row with
								// no partner anywhere is shown alone and keeps its previous
								// sequence.
								if (row2 != null)
								{
									// add the found row
									this.filteredOrders.add(row2);

									// both rows share one match sequence
									row.setMatchSequence(sequence);
									row2.setMatchSequence(sequence);

									sequence++;
								}
							}
						}
					}

					// Only the scratch lists are released; the rows themselves are now held by the
					// visible list.
					seen.release();
					filtered.release();
				}
			}
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(), "COM - update the filtered orders");
		}
	}

	/**
	 * The order matters: the unfiltered list must be reloaded before filtering reads it, and
	 * listeners are told last so the table reads the rebuilt rows.
	 */
	@Override
	public void onModelChanged()
	{
		// refresh the unfiltered orders
		this.updateUnfilteredOrders();

		// refresh the filtered orders
		this.updateFilteredOrders();

		// refresh the console
		this.fireTableDataChanged();
	}

	/**
	 * A price or decimal mode change reloads everything, so filter values and price text follow
	 * the new format.
	 */
	@Override
	public void modeChanged(boolean decimalMode)
	{
		try
		{
			this.onModelChanged();
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(), "ContraOrders - use decimals changed");
		}
	}
}
