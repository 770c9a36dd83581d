/*
 * Represents one order as a leaf row in an order table tree, turning a CVSOrder into per-column
 * text and typed values. setOrder stores the order and classifies its contract, then applyToItem
 * routes each update notification to updateFields, updateMarket or updateEstimate. These write
 * cell text through setText and adjust the row's font and colors through the inherited metrics and
 * editor. updateFields is the full refresh and ends by calling updateMarket and updateEstimate, so
 * quantities, proximity, last tick, settlement and the estimate are rebuilt together. getCellValue
 * serves typed values for some columns and the stored text for the rest, while margins arrive
 * separately through applyPriceFormat.
 */
package CVS.deviations.table;

import CVS.ComponentsV2.FontStyle;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.SpreadInfo;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.order.Side;
import CVS.order.OrderFeature;
import CVS.order.TimeInForce;
import CVS.order.columns.ContractTimeZone;
import CVS.order.columns.DateFormatPool;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.OrderFieldFormatter;
import CVS.order.text.OrderEntryUtilities;
import CVS.q.u.v.opm.UpdateType;
import CVS.quotes.PriceConverter;
import CVS.util.DateTime;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import app.order.text.OrderStatusHelper;

/**
 * The row is a leaf: the constructor disables children, and both position callbacks throw
 * IllegalStateException, so nothing can be attached beneath an order.
 */
public class OrderItem extends TreeNode2 {

    /**
     * The listener (not a java.awt.event.ActionListener).
     */
    private TableListener listener;

	/**
	 * How close the order price is to the last tick price.
	 */
	protected int proximity;
	
	/**
	 * Set by updateMarket from OrderEntryAPI; when it is NaN, proximity shows "-" instead of a
	 * tick count.
	 */
	protected double lastTick;
	
	/**
	 * Set by updateMarket from OrderEntryAPI.calculateSettlementValue, using the same useMidPrice
	 * flag as the last-tick value.
	 */
	protected double settlement;
	
	/**
	 * Null until setOrder runs; many methods dereference it directly, so setOrder must come before
	 * applyToItem or the order-backed getters.
	 */
	protected CVSOrder order;

	/**
	 * Text returned by toString; empty until updateFields runs, then either the unplaced text or
	 * "Order " plus the THIS_ORDER tag.
	 */
	protected String label = "";
	
	/**
	 * Remaining quantity in unscaled units, copied from the order in updateFields; getCellValue
	 * scales it down per contract only when it is read.
	 */
	protected int quantity = 0;
	
	/**
	 * Exactly one of these two mirrors quantity after updateFields: spread when the contract is a
	 * Strategy, outright otherwise, and the other is zero.
	 */
	protected int outrightQuantity = 0;
	protected int spreadQuantity = 0;
	
	/**
	 * Starts at 0.0 and changes only through setEstimatedPrice; updateEstimate formats it into the
	 * ESTIMATED_PRICE column.
	 */
	private double estimatedPrice;

	/**
	 * NaN means no fill price is known, and updateFields then clears the FILLED_PRICE cell instead
	 * of formatting a number.
	 */
	private double filledPrice = Double.NaN;
	
	/**
	 * Recomputed by updateFlags on each setOrder; at most one of the two is true.
	 */
	private boolean futures = false;
	private boolean stocks = false;
	
	/**
	 * Shared formatter that turns order fields into cell text; useMidPrice is read once per item
	 * and passed to both market calculations.
	 */
	protected OrderFieldFormatter formatter = ContractTimeZone.getInstance();
	protected boolean useMidPrice = ContractTimeZone.isSupported();
	
	/**
	 * Creates an empty leaf; an order must still be supplied through setOrder before any update is
	 * applied.
	 */
	public OrderItem(TableListener listener) {
		super();
		allowsChildren = false;
        this.listener = listener;
	}

	/**
	 * Sets the order immediately, so the tree value and contract flags match it from the start.
	 */
	public OrderItem(CVSOrder order_, TableListener listener) {
		this(listener);
		setOrder(order_);
	}
	
	/**
	 * Keeps the tree node's value and the order field pointing at the same object and reclassifies
	 * the contract. It does not refresh any cell text, which needs a later FIELDS update.
	 */
	public void setOrder(CVSOrder order_) {
		super.setValue(order_);
		order = order_;
		updateFlags();
	}

	public CVSOrder getOrder() {
		return order;
	}
	
	/**
	 * Returns typed values for the listed columns and, for every other column, the text previously
	 * stored by setText. GOOD_TILL_DATE and STRIKE also work with no order set; the other
	 * order-backed columns need one.
	 */
	@Override
	public Object getCellValue(OrderColumn column) {
		switch (column) {
			case CONTRACT: return getContract();
			case PROXIMITY: return proximity;
			// Quantities are kept unscaled and converted here through OrderEntryUtilities for the
			// current contract, so the displayed number can differ from the raw field.
			case QUANTITY: return OrderEntryUtilities.scaleDownQuantity(getContract(), quantity);
			case OUTRIGHT_QTY: return OrderEntryUtilities.scaleDownQuantity(getContract(),outrightQuantity);
			case SPREAD_QTY: return OrderEntryUtilities.scaleDownQuantity(getContract(),spreadQuantity);
			// Profit and loss columns are fixed at zero for an order row.
			case OPTIONS_PROFIT_LOSS: return 0;
			case STOCKS_PROFIT_LOSS: return 0;
			case FUTURES_PROFIT_LOSS: return 0;
			case TODAY_PROFIT_LOSS: return 0;
			case PRICE: return order.getPrice();
			case FILLED_PRICE: return filledPrice ;
			case AVG_FILLED_PRICE : return order.getTrailAmount();
			case ORDER_DATE : return order.getSourceTime();
			// Only good-till-date orders return a date; any other duration, or no order, yields -1
			// so the cell has no date.
			case GOOD_TILL_DATE : 
				if (null != this.order) {
					if (order.getDuration() == TimeInForce.GTD) {
						return order.getGoodTill();
					}
				}
				return -1;
			case TIME : return order.getTargetTime();
			case LAST_TICK : return lastTick;
			case SETTLEMENT : return settlement;			
			// The strike comes from the order's own leg, chosen by getSequence, so a multi-leg
			// order reports that leg's strike only; with no order the value is 0.
			case STRIKE : {
				if (null != this.order) {
					return OrderEntryUtilities.getOptionStrike(this.order.getContract(order.getSequence()));
				}
				return 0;	
			}			
		}
		return getText(column);
	}
	
	@Override
	public Side getSide() {
		return order.getBuySell();
	}
	
	public CVSOrder getRawOrder() {
		return order;
	}
	
	@Override
	public Contract getContract() {
		// Yields null while no order is set, which updateFlags and updateMarket both check for.
		return order == null ? null : order.getContract();
	}
	
	@Override
	public boolean hasFuturesPosition() {
		return false;
	}
	
	@Override
	public boolean hasStocksPosition() {
		return false;
	}
	
	/**
	 * Resets both flags first so a reassigned order never keeps the classification of the previous
	 * one; a null contract leaves both false.
	 */
	private void updateFlags() {
		
		futures = false;
		stocks = false;
		final Contract intrument = getContract();
		if (intrument != null) {
			ContractFactory instance = ContractFactory.getInstance();
			if (instance.isOption(intrument)) {
				futures = true;
			} else if (instance.isEquity(intrument)) {
				stocks = true;
			}
		}
	}
	

	/**
	 * Reads back the text stored by updateFields, so it is current only after a FIELDS update and
	 * is null when the order has neither group tag.
	 */
	public String getOrderGroupId() {
		return getText(OrderColumn.ORDER_GROUP_ID);
	}

	@Override
	public NetPosition getCommonGroup() {
		return null;
	}

	public int getProximity() {
		return proximity;
	}

	/**
	 * Uses the order's price, which updateMarket compares with the last tick to get proximity.
	 */
	@Override
	public double getAveragePrice() {
		return order.getPrice();
	}
	
    /**
     * Notification about the change of a single attribute of the item.
     */
    @Override
    public void applyToItem(UpdateType type) {
        // LAST_TICK and SETTINGS both only recompute the market-driven cells; any other update
        // type is ignored.
        switch (type) {
        case FIELDS:
            updateFields();
            break;
        case LAST_TICK:
        	updateMarket();
            break;
        case SETTINGS:
            updateMarket();
            break;
        case ESTIMATED_PRICE:
            updateEstimate();
            break;
        default:
            break;
        }
    }
    
    /**
     * Full rebuild of the row: style, colors, label, leg columns, identifiers, times, quantities,
     * then the market and estimate cells. Any exception is reported and ends the refresh, so cells
     * written before the failure hold new text while later ones keep their old text.
     */
    private void updateFields() {
		try {
			// set font style
			if (order.hasContingencies()) {
				// Bold marks an order with contingencies unless it is canceled or being
				// cancel-replaced; every other order is plain.
				if(OrderStatusHelper.isCanceled(order) || OrderStatusHelper.isCanceledReplacing(order)) {
					metrics.setStyle(FontStyle.STYLE_PLAIN);
				}
				else {
					metrics.setStyle(FontStyle.STYLE_BOLD);
				}
			}
			else {
				metrics.setStyle(FontStyle.STYLE_PLAIN);
			}
			
			// set colors
			metrics.setForeground(editor.getColor(true, this));
			metrics.setBackground(editor.getColor(false,this));
			

			// The label is kept for toString; the name set at the end of this method carries the
			// same text plus a multi-leg suffix for strategies.
			if(OrderStatusHelper.isUnplaced(order)) {
				label = "Unplaced order";
			}
			else {
				label = "Order " + order.getTag(OrderLinkType.THIS_ORDER);
			}

			// A single-leg order fills each column straight from the formatter, while a multi-leg
			// order builds colon-joined lists; with zero legs neither branch runs and these
			// columns keep their earlier text.
			if(order.getLegCount() == 1) {
				setFieldValue(OrderColumn.SIDE);
				setFieldValue(OrderColumn.QUANTITY);
				setFieldValue(OrderColumn.OUTRIGHT_QTY);
				setFieldValue(OrderColumn.SPREAD_QTY);

				setFieldValue(OrderColumn.CONTRACT);
				setFieldValue(OrderColumn.CONTRACT_DESCRIPTION);
				setFieldValue(OrderColumn.PRODUCT);
				setFieldValue(OrderColumn.EXCHANGE);
				setFieldValue(OrderColumn.SESSION);

				setFieldValue(OrderColumn.STRIKE);
				setFieldValue(OrderColumn.PUT_CALL);
				setFieldValue(OrderColumn.CHAIN);
				setFieldValue(OrderColumn.POSITION);

				setFieldValue(OrderColumn.LIMIT);
				setFieldValue(OrderColumn.PRICE);
				setFieldValue(OrderColumn.CURRENCY);
				setFieldValue(OrderColumn.EXPIRATION_DATE);			
				setFieldValue(OrderColumn.MID_MARKET_MARK);
				setFieldValue(OrderColumn.CARE_ID);
			}
			else if(order.getLegCount() > 1) {
				// One buffer per column collects one colon-terminated value per leg.
				StringBuffer buySell = new StringBuffer();
				StringBuffer quantity = new StringBuffer();
				StringBuffer contractTitle = new StringBuffer();
				StringBuffer contractDescription = new StringBuffer();
				StringBuffer contractSession = new StringBuffer();

				StringBuffer strike = new StringBuffer();
				StringBuffer putCall = new StringBuffer();
				StringBuffer position = new StringBuffer();
				StringBuffer chain = new StringBuffer();
				StringBuffer expiryDate = new StringBuffer();

				// The order's own leg is placed first and all others follow in index order: with
				// legs 0, 1, 2 giving sides A, B, C and sequence 1, the buffer goes "A:", then
				// "B:A:", then "B:A:C:", and the final strip gives "B:A:C".
				for(int i = 0; i < order.getLegCount(); i ++) {
					
					if (order.getSequence() == i) {
						// the order's own leg goes first
						buySell.insert(0, ":").insert(0, formatLeg(i, OrderColumn.SIDE));
						quantity.insert(0, ":").insert(0, formatLeg(i, OrderColumn.QUANTITY));
						contractTitle.insert(0, ":").insert(0, formatLeg(i, OrderColumn.CONTRACT));
						contractDescription.insert(0, ":").insert(0, formatLeg(i, OrderColumn.CONTRACT_DESCRIPTION));
						contractSession.insert(0, ":").insert(0, formatLeg(i, OrderColumn.SESSION));
						expiryDate.insert(0, ":").insert(0, formatLeg(i, OrderColumn.EXPIRATION_DATE));
						position.insert(0, ":").insert(0, formatLeg(i, OrderColumn.POSITION));

						// Strike, put/call and chain are collected only for option legs, so mixed
						// legs give fewer entries than there are legs, and a null chain adds
						// nothing.
						if(ContractFactory.getInstance().isOption(order.getContract(i))) {
							strike.insert(0, ":").insert(0, formatLeg(i, OrderColumn.STRIKE));
							putCall.insert(0, ":").insert(0, formatLeg(i, OrderColumn.PUT_CALL));
							String s = formatLeg(i, OrderColumn.CHAIN);
							if(s != null)
								chain.insert(0, ":").insert(0, s);
						}

						// These five columns are not joined: the own leg's value alone fills each
						// of them.
						setLegValue(OrderColumn.PRICE, i);
						setLegValue(OrderColumn.LIMIT, i);
						setLegValue(OrderColumn.CURRENCY, i);
						setLegValue(OrderColumn.EXCHANGE, i);
						setLegValue(OrderColumn.PRODUCT, i);
					}
					else {
						buySell.append(formatLeg(i, OrderColumn.SIDE)).append(":");
						quantity.append(formatLeg(i, OrderColumn.QUANTITY)).append(":");
						contractTitle.append(formatLeg(i, OrderColumn.CONTRACT)).append(":");
						contractDescription.append(formatLeg(i, OrderColumn.CONTRACT_DESCRIPTION)).append(":");
						contractSession.append(formatLeg(i, OrderColumn.SESSION)).append(":");
						expiryDate.append(formatLeg(i, OrderColumn.EXPIRATION_DATE)).append(":");
						position.append(formatLeg(i, OrderColumn.POSITION)).append(":");

						if(ContractFactory.getInstance().isOption(order.getContract(i))) {
							strike.append(formatLeg(i, OrderColumn.STRIKE)).append(":");
							putCall.append(formatLeg(i, OrderColumn.PUT_CALL)).append(":");
							String s = formatLeg(i, OrderColumn.CHAIN);
							if(s != null)
								chain.append(s).append(":");
						}
					}
				}

				// stripTrailingSeparator drops the final colon left by the last leg.
				setText(OrderColumn.SIDE, stripTrailingSeparator(buySell.toString()));
				setText(OrderColumn.QUANTITY, stripTrailingSeparator(quantity.toString()));
				// A multi-leg order counts as spread quantity, so the joined quantity list goes to
				// SPREAD_QTY and OUTRIGHT_QTY is blanked.
				setText(OrderColumn.OUTRIGHT_QTY, "");
				setText(OrderColumn.SPREAD_QTY, stripTrailingSeparator(quantity.toString()));
				setText(OrderColumn.CONTRACT, stripTrailingSeparator(contractTitle.toString()));
				setText(OrderColumn.CONTRACT_DESCRIPTION, stripTrailingSeparator(contractDescription.toString()));
				setText(OrderColumn.SESSION, stripTrailingSeparator(contractSession.toString()));
				setText(OrderColumn.STRIKE, stripTrailingSeparator(strike.toString()));
				setText(OrderColumn.PUT_CALL, stripTrailingSeparator(putCall.toString()));
				setText(OrderColumn.POSITION, stripTrailingSeparator(position.toString()));
				setText(OrderColumn.CHAIN, stripTrailingSeparator(chain.toString()));
				setText(OrderColumn.EXPIRATION_DATE, stripTrailingSeparator(expiryDate.toString()));
			}

			// A missing account reference gives empty sales code, account number and account name.
			AccountDescription accountDescription = order.getAccountRef();
			
			setText(OrderColumn.EXCHANGE_ORDER_ID, order.getClientOrderId());
			setText(OrderColumn.SALES_CODE, accountDescription != null ? accountDescription.getSalesCode() : "");
			setText(OrderColumn.ORDER_NR, order.getThisOrderId());
			setText(OrderColumn.SECONDARY_ORDER_NR, order.getTag(OrderLinkType.SECONDARY_OID));
			setText(OrderColumn.ORDER_LIST_ID, order.getFirmId());
			// For ENLT execution mode or an ENLT contingency, the spread id from the trade
			// instructions overwrites the firm id in ORDER_LIST_ID, but only when instructions
			// exist.
			if((order.getExecutionMode() == TradeType.ENLT) || order.hasContingency(OrderFeature.ENLT)) {
				final SpreadInfo tradeInstructions = order.getTradeInstructions();
				if(tradeInstructions != null) {
					setText(OrderColumn.ORDER_LIST_ID, tradeInstructions.getSpreadId());
				}
			}
			setText(OrderColumn.ORDER_CONTIGENCY_ID, order.getTag(OrderLinkType.CONTINGENCY));
			setText(OrderColumn.ORDER_CHAIN_ID, order.getTag(OrderLinkType.CHAIN_ID));
			// The ORDER_GROUP tag wins over CONTINGENCY_GROUP; with neither, the group cell is set
			// to null.
			String def = order.getTag(OrderLinkType.CONTINGENCY_GROUP);
			String ogr = order.getTag(OrderLinkType.ORDER_GROUP);
			if(ogr != null) {
				setText(OrderColumn.ORDER_GROUP_ID, ogr);
			}
			else if(def != null) {
				setText(OrderColumn.ORDER_GROUP_ID, def);
			}
			else {
				setText(OrderColumn.ORDER_GROUP_ID, null);
			}
			
			setText(OrderColumn.ACCOUNT_NR, accountDescription != null ? accountDescription.getId() : "");
			setText(OrderColumn.ACCOUNT_NAME, accountDescription != null ? accountDescription.getName() : "");
			setText((OrderColumn.CANCEL_NR), order.getTag(OrderLinkType.NEW_CANCELLED_ORDER));

			setFieldValue(OrderColumn.ORDER_DATE);
			setFieldValue(OrderColumn.TIME);
			setFieldValue(OrderColumn.ENTERED_BY);
			setFieldValue(OrderColumn.CANCELED_BY);
			setFieldValue(OrderColumn.LIFETIME);
			setFieldValue(OrderColumn.GOOD_TILL_DATE);
			setFieldValue(OrderColumn.ORDER_TYPE);
			setFieldValue(OrderColumn.STATUS);
			setFieldValue(OrderColumn.REPORT_FILL);
			setFieldValue(OrderColumn.GIVEUP_ACCOUNT);
			setFieldValue(OrderColumn.GIVEUP_FIRM);
			setFieldValue(OrderColumn.CONTRA_FIRM);
			setFieldValue(OrderColumn.CONTRA_ACCOUNT);
			setFieldValue(OrderColumn.CONTRACT_NR);
			setFieldValue(OrderColumn.INITIAL_ORDER_PRICE);
			setFieldValue(OrderColumn.CONTRACT_MONTH);
			setFieldValue(OrderColumn.QUOTED_INSTRUMENT);
			setFieldValue(OrderColumn.SHORT_INSTRUMENT);
			setFieldValue(OrderColumn.FILLED_QTY);
			setFieldValue(OrderColumn.MID_MARKET_MARK);
			setFieldValue(OrderColumn.CARE_ID);
			setFieldValue(OrderColumn.ORDER_SOURCE);
						
			// Precision comes from the "Average price precision" setting and stays at 4 digits if
			// reading it fails for any reason, so 101.23456 is formatted to four decimals by
			// default.
			if(!Double.isNaN(filledPrice)) {
				
				int digits = 4;
				try {
					digits = (Integer)editor.getSettings().getProperty("Average price precision").getValue();
				} catch (Throwable t) {
					
					t.printStackTrace();
				}
				final String text = DoubleStrings.formatDecimal(filledPrice, digits);
				setText(OrderColumn.FILLED_PRICE, text);
			}
			else {
				
				setText(OrderColumn.FILLED_PRICE, null);
			}
			
			// The same precision rule applies to the order's trail amount in AVG_FILLED_PRICE; NaN
			// clears the cell.
			if(!Double.isNaN(order.getTrailAmount())) {
				
				 int digits = 4;
				try {
					digits = (Integer) editor.getSettings().getProperty("Average price precision").getValue();
				} catch (Throwable t) {
					
					t.printStackTrace();
				}
				final String text = DoubleStrings.formatDecimal(order.getTrailAmount(), digits);
				setText(OrderColumn.AVG_FILLED_PRICE, text);
			}
			else {
				
				setText(OrderColumn.AVG_FILLED_PRICE, null);
			}
			
			// Newlines become spaces so the instructions stay on one line in the cell.
			String spi = order.getOrderType();
			if (spi != null) {
				spi = spi.replaceAll("\n", " ");	
			}
			
			setText(OrderColumn.SPECIAL_INSTRUCTIONS, spi);
						
			/*
			 * handle time fields
			 */
			boolean showSystemTZ = false;
			// The zone suffix is used only when the setting is on and the contract yields a
			// non-empty zone id; otherwise showSystemTZ is turned back off.
			String usedZoneId = "";
			{
			
				showSystemTZ = editor.isSettingEnabled("Show Timezone for time fields");
				if(showSystemTZ == true) {
				
					usedZoneId = ContractTimeZone.timeZoneIdFor(order.getContract());
					if(usedZoneId == null || (usedZoneId != null && usedZoneId.length() == 0))
						showSystemTZ = false;
				}
			}
			
			// With this setting both times are formatted as full date-time by DateFormatPool
			// instead of the shared formatter. With the zone suffix, a null timestamp leaves the
			// old cell text untouched; without it, formatDateTime is called even for a null
			// timestamp.
			if(editor.isSettingEnabled("Show date for current day order")) {
				
				DateTime orderDate = OrderFieldFormatter.toDateTime(order.getSourceTime());
				DateTime orderTime = OrderFieldFormatter.toDateTime(order.getTargetTime());
				
				DateFormatPool dfp = DateFormatPool.getInstance();
				if(showSystemTZ) {
					if(orderDate != null)
						setText(OrderColumn.ORDER_DATE, dfp.formatDateTime(orderDate) + " " + usedZoneId);
					if(orderTime != null)
						setText(OrderColumn.TIME, dfp.formatDateTime(orderTime) + " " + usedZoneId);
				}
				else {
					setText(OrderColumn.ORDER_DATE, dfp.formatDateTime(orderDate));
					setText(OrderColumn.TIME, dfp.formatDateTime(orderTime));
				}
			}
			else {
				
				// Here the shared formatter decides the text; with the zone suffix, empty or null
				// text is skipped, so the previous cell value stays rather than showing only the
				// zone id.
				String orderDate = formatter.formatOrderRecordField(order, OrderColumn.ORDER_DATE);
				String orderTime = formatter.formatOrderRecordField(order, OrderColumn.TIME);
				if(showSystemTZ) {
					if(orderDate != null && orderDate.length() > 0)
						setText(OrderColumn.ORDER_DATE, orderDate + " " + usedZoneId);
					if(orderTime != null && orderTime.length() > 0)
						setText(OrderColumn.TIME, orderTime + " " + usedZoneId);
				}
				else {
					setText(OrderColumn.ORDER_DATE, orderDate);
					setText(OrderColumn.TIME, orderTime);
				}
			}

			/*
			 * handle active-at-date.
			 */
			if(order.getTimedTime() > 0) {
				// A positive timed time fills ACTIVE_AT from formatGoodTill, with the zone suffix
				// when enabled; otherwise ACTIVE_AT is cleared.
				String activeAt = order.formatGoodTill();
				if(showSystemTZ && activeAt != null &&  activeAt.length() > 0) {
					setText(OrderColumn.ACTIVE_AT, activeAt + " " + usedZoneId);
				}
				else {
					setText(OrderColumn.ACTIVE_AT, activeAt);
				}
			}
			else {
				setText(OrderColumn.ACTIVE_AT, null);
			}
            
            // Quantity is re-read on each refresh rather than in setOrder, so the quantity cells
            // follow the latest FIELDS update.
            quantity = order.getRemainingQty();
			if(order.getContract() instanceof Strategy) {
						
				outrightQuantity = 0;
				spreadQuantity = quantity;
			}
			else {
				
				outrightQuantity = quantity;
				spreadQuantity = 0;
			}

			// Market and estimate cells are rebuilt after every field refresh so they match the
			// current order state.
			updateMarket();
			updateEstimate();
			
			if(OrderStatusHelper.isUnplaced(order)) {
				name = "Unplaced order";
			}
			else {
				name = "Order " + order.getTag(OrderLinkType.THIS_ORDER);
				final Contract contract = order.getContract();
				if(ContractFactory.getInstance().isStrategy(contract) == true) {
					
					name +=  " (multi-leg)";
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
    
    /**
     * Recomputes last tick, proximity, settlement and font style. Exceptions are reported and stop
     * the method, so later cells keep their old text. An order must already be set.
     */
    private void updateMarket() {
    	try {
			final OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
	    	
			lastTick = orderEntry.calculateProfitLoss(order,useMidPrice);
	    	
			/*
			 * Update proximity according to the new last-tick price of the contract.
			 */
			final boolean evenOrder = (order.getOrderKind() == OrderType.EVEN);
			// Proximity applies only to limit-type and EVEN orders; all others get
			// Integer.MIN_VALUE and "-", and market orders also get their font and colors
			// refreshed.
			if (!OrderEntryUtilities.isLimitType(order.getOrderKind()) && (evenOrder == false)) {
				proximity = Integer.MIN_VALUE;
				setText(OrderColumn.PROXIMITY, "-");
				if (order.getOrderKind().equals(OrderType.MKT) && (editor != null)) {
					this.metrics.setFont(this.editor.getFont(this));
					this.metrics.setForeground(this.editor.getColor(true, this));
					this.metrics.setBackground(this.editor.getColor(false,this));
				}
			}
			else {
				double price = getAveragePrice();
				Contract contract = getContract();

				if (contract != null)
				{
					double tickSize = contract.getTickSize();
					if (!Double.isNaN(lastTick))
					{
						// Proximity is the rounded distance in ticks: price 100.50, last tick
						// 100.25 and tick size 0.25 give 0.25 / 0.25 = 1, so a positive value
						// means the order price is above the last tick.
						proximity = (int) Math.round((price - lastTick) / tickSize);
						setText(OrderColumn.PROXIMITY, String.valueOf(proximity));
					}
					else
					{
						// Integer.MIN_VALUE is the no-value marker, always paired with "-" text.
						proximity = Integer.MIN_VALUE;
						setText(OrderColumn.PROXIMITY, "-");
					}
					
					if(editor != null) {
						this.metrics.setFont(this.editor.getFont(this));
						this.metrics.setForeground(this.editor.getColor(true, this));
						this.metrics.setBackground(this.editor.getColor(false,this));
					}
				} 
				else {
					proximity = Integer.MIN_VALUE;
					setText(OrderColumn.PROXIMITY, "-");
					if(editor != null) {
						this.metrics.setFont(this.editor.getFont(this));
						this.metrics.setForeground(this.editor.getColor(true, this));
						this.metrics.setBackground(this.editor.getColor(false,this));
					}
				}
			}

			// Both cells are formatted from the order by the shared formatter, not from the
			// lastTick and settlement fields.
			setText(OrderColumn.LAST_TICK, formatter.formatOrderRecordField(order, OrderColumn.LAST_TICK, true));

			settlement = orderEntry.calculateSettlementValue(order,useMidPrice);			
			setText(OrderColumn.SETTLEMENT,formatter.formatOrderRecordField(order, OrderColumn.SETTLEMENT, false));
			
			/* 
			 * set font style
			 */
			if(order.hasContingencies()) {
				
				// Same style rule as updateFields, applied again so a market-only refresh keeps
				// bold on live contingent orders.
				if(OrderStatusHelper.isCanceled(order) || OrderStatusHelper.isCanceledReplacing(order)) {
					
					metrics.setStyle(FontStyle.STYLE_PLAIN);
				}
				else {
					
					metrics.setStyle(FontStyle.STYLE_BOLD);
				}
			}
			else {
				
				metrics.setStyle(FontStyle.STYLE_PLAIN);
			}
    	}
    	catch(final Exception exc) {
    		
    		ErrorReporter.report(exc, this.getClass());
    	}
	}

	@Override
	public String toString() {
		// Returns the label, which stays empty until the first FIELDS update.
		return label;
	}

	/**
	 * Column values are ignored: two items match when super.equals holds or both orders have the
	 * same non-null order id, and a null id on either side gives false unless super.equals already
	 * matched. Both items need an order set.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (super.equals(obj)) {
			
			return true;
		}
		else if (obj instanceof OrderItem) {
			
			// test for equality ignoring column values 
			final OrderItem item = (OrderItem) obj; 
			if( (  order.getThisOrderId() != null) 
				&&(item.order.getThisOrderId() != null)
				&&(  order.getThisOrderId().equals(item.order.getThisOrderId()))){

					return true;
			}
			else {

				return false;
			}			
		}
		else {
			
			return false;
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Removes one trailing colon, so "B:A:C:" becomes "B:A:C". Null stays null, and a
	 * one-character string, even ":", is returned unchanged because of the length check.
	 */
	protected static String stripTrailingSeparator(Object obj) {
		String s = null == obj ? null : String.valueOf(obj);
		
		if (null != s) {
			final int len = s.length();
			if ((len <= 1) || (!":".equals(s.substring(len - 1)))) {
				return s;
			} else {
				return s.substring(0, len - 1);
			}
		} else {
			return s;
		}
	}

	@Override
	public double getLastTickValue() {
		return lastTick;
	}

	@Override
	public double getSettlementValue() {
		return settlement;
	}
	
	/**
	 * Per-leg counterpart of setFieldValue that returns the text for one leg instead of storing
	 * it.
	 */
	private String formatLeg(int leg, OrderColumn field) {
		return formatter.formatOrderRecordField(order, leg, field, false);
	}
	
	/**
	 * Formats leg i of the given column and stores the result directly as that column's text.
	 */
	private void setLegValue(OrderColumn index, int i) {
		setText(index, formatter.formatOrderRecordField(order, i, index, false));
	}
	
	/**
	 * Formats the whole order's value for a column and stores it as that column's text.
	 */
	private void setFieldValue(OrderColumn index) {
		setText(index, formatter.formatOrderRecordField(order, index));
	}

	/**
	 * Order rows are leaves, so any attempt to add a node beneath one fails at once.
	 */
	@Override
	public void onPositionAdded(TreeNode2 node) {
        throw new IllegalStateException("Cannot append leaf to an OrderItem");
    }

	/**
	 * A change reported for a node beneath an order row is rejected the same way.
	 */
	@Override
    public void onPositionChanged(TreeNode2 node) {
        throw new IllegalStateException("Cannot remove leaf to an OrderItem");
    }

	/**
	 * The order date is the order's source time; the first-fill date below reuses its target time.
	 */
	@Override
    public Timestamp2 getOrderDate() {
		return this.order.getSourceTime();
	}

	@Override
	public Timestamp2 getFirstFillDate() {
		return this.order.getTargetTime();
	}

	/**
	 * An order row carries no profit or loss and no option or stock value; each of the following
	 * getters returns 0.
	 */
	@Override
	public double getFuturesProfitLoss() {
		return 0;
	}

	@Override
	public double getOptionsProfitLoss() {
		return 0;
	}

	@Override
	public double getStocksProfitLoss() {
		return 0;
	}

	@Override
	public double getTodayProfitLoss() {
		return 0;
	}

	@Override
	public double getOptionValue() {
		return 0;
	}

	@Override
	public double getStockValue() {
		return 0;
	}

	/**
	 * Total quantity is the remaining quantity; outright and spread below split it by whether the
	 * contract is a Strategy and give 0 with no order set.
	 */
	@Override
	public int getTotalQuantity() {
		return order.getRemainingQty();
	}

	@Override
	public int getOutrightQuantity() {
		if(order != null && !(order.getContract() instanceof Strategy)) {
			return order.getRemainingQty();
		}
		return 0;
	}

	@Override
	public int getSpreadQuantity() {
		if(order != null && order.getContract() instanceof Strategy) {
			return order.getRemainingQty();
		}
		return 0;
	}

	@Override
	public int getAbsoluteQuantity() {
		return 0;
	}

	/**
	 * Uses the same leg-based strike lookup as the STRIKE cell, returning 0.0 with no order set.
	 */
	@Override
	public double getStrike() {
		if(null != this.order) {
			return OrderEntryUtilities.getOptionStrike(this.order.getContract(order.getSequence()));
		}
		return 0.0;
	}

	/**
	 * No last-fill date is tracked for an order row.
	 */
	@Override
	public Timestamp2 getLastFillDate() {
		return null;
	}
	
	
	/**
	 * Without a contract the price is formatted by PriceCodec with a fixed '4' argument; with one,
	 * PriceConverter formats it for that contract. Failures are reported and leave the cell as it
	 * was.
	 */
	private void updateEstimate() {
		try {
			Contract contract = getContract();
			String formatedValue = "";

			if (contract == null) {
				formatedValue = PriceCodec.formatValue('4', estimatedPrice);
			} else {
				formatedValue = PriceConverter.formatPrice(contract, estimatedPrice);
			}
			setText(OrderColumn.ESTIMATED_PRICE, formatedValue);
		} 
		catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OPM - update the estimated price representation");
		}
	}
	
	public double getEstimatedPrice() {
		return estimatedPrice;
	}
	
	/**
	 * Stores the estimated price and notifies the listener.
	 */
	public void setEstimatedPrice(double estimation) {
		// Only stores the value and notifies the listener if there is one. The ESTIMATED_PRICE
		// text changes only when a later ESTIMATED_PRICE or FIELDS update runs updateEstimate.
		try {
            estimatedPrice = estimation;
            if (this.listener != null)
            {
                listener.onChange(this);
            }
		} 
		catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OPM: update the estimation price");
		}
	}
	
	/**
	 * Writes only the margin columns the editor shows. Orders that are not working get "-";
	 * working ones get the per-contract margin, and both total columns multiply it by the scaled
	 * remaining quantity, so a margin of 250 with a scaled quantity of 3 gives 750. Each shown
	 * column is then pushed to the ancestor rows.
	 */
	@Override
	public void applyPriceFormat(Money actualMargin)
	{
		try
		{
			boolean working = OrderStatusHelper.isWorking(getOrder());
			if (getEditor().isOutrightMarginShown())
			{
				setText(OrderColumn.OUTRIGHT_MARGINS, working ? actualMargin.toString() : "-");
				updateOutrightMarginForAncestors();
			}
			if (getEditor().isTotalOutrightMarginShown())
			{
				if (working)
				{
					Money sum = new Money(actualMargin.getCurrency());
					double contrQty = OrderEntryUtilities.scaleDownQuantityForMargins(
						order.getContract(), order.getRemainingQty());
					sum.setAmount(actualMargin.getAmount() * contrQty);
					setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, sum.toString());
				}
				else
					setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, "-");
				updateTotalOutrightMarginForAncestors();
			}
			if (getEditor().isGrossTotalOutrightMarginShown())
			{
				if (working)
				{
					Money sum = new Money(actualMargin.getCurrency());
					double contrQty = OrderEntryUtilities.scaleDownQuantityForMargins(
						order.getContract(), order.getRemainingQty());
					sum.setAmount(actualMargin.getAmount() * contrQty);
					setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, sum.toString());
				}
				else
					setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, "-");
				updateGrossTotalOutrightMarginForAncestors();
			}
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "OPM - OrderItem: updateInitialMargin");
		}
	}
	
	/**
	 * Stores the fill price only: getCellValue returns it at once, but the FILLED_PRICE text is
	 * rebuilt on the next updateFields.
	 */
	public void setFilledPrice(double filledPrice) {
		this.filledPrice = filledPrice;
	}
}
