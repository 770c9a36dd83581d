package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.r.order.AccountSettings;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import CVS.dom.connection.OrderKey;
import CVS.dom.connection.OrderLinkType;
import CVS.util.ErrorReporter;

/**
 * Table row wrapping one order key. Each getter reads the key into a local and, once the row is
 * released, returns null, 0, NaN or empty instead.
 */
public class ContraOrderRow extends LifecycleObject {
	private OrderKey orderKey;
	private MatchState matchStatus;
	private int rowIndex;
	private int matchSequence;

	/**
	 * Constructs a contra order holder
	 */
	public ContraOrderRow(OrderKey source) {
		orderKey = source;
		matchStatus = null;
		rowIndex = -1;
		// -1 means no row index or match sequence has been assigned yet.
		matchSequence = -1;
	}

	@Override
	public void release() {
		// After this, every getter falls back to its empty result.
		orderKey = null;
		super.release();
	}

	/**
	 * Account associated with this order
	 */
	public String getAccount() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getKey();
	}

	/**
	 * Returns the clearing firm of this order: its give-up firm, or the
	 * order's own firm when no give-up firm is set.
	 */
	public String getClearingFirm() {
		String firmId = null;
		OrderKey callback = orderKey;

		if (callback != null) {
			 firmId = callback.getGiveUpFirmId();
			// An empty primary firm counts as missing, the same as null.
			if (firmId == null || firmId.length() == 0)
				 firmId = callback.getFirmId();
		}

		return firmId;
	}

	/**
	 * Returns the contract for this order
	 */
	public CVS.contract.Contract getInstrument() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getContract();
	}

	/**
	 * Returns the Portfolio for this order
	 */
	public CVS.orderentry2.Timestamp2 getPortfolio() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getSourceTime();
	}

	/**
	 * Returns the limit price for this order.
	 *
	 * @return the limit price, double.nan --&gt; none or invalid
	 */
	public double getLimitPrice() {
		// null checking
		OrderKey callback = orderKey;
		if (callback == null)
			return Double.NaN;

		// check our state
		OrderStatus status = callback.getState();
		// Queued orders report the model price instead of the order price.
		return (status == OrderStatus.QUEUED) ? callback.getModelPrice() : callback.getPrice();
	}

	/**
	 * Returns the fill quantity for this order
	 */
	public int getFillQuantity() {
		OrderKey callback = orderKey;
		return (callback == null) ? 0 : callback.getFilledQty();
	}

	/**
	 * Returns the type of order this is (either buy or sell)
	 */
	public CVS.order.Side getOrderType() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getSide();
	}

	/**
	 * Returns the time in force of the order.
	 */
	public OrderType getTimeInForce() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getOrderKind();
	}

	/**
	 * Returns the display text of the clearing firm, or its id
	 * when the firm is not known.
	 * 
	 * @return clearing firm description
	 */
	public String getClearingFirmDisplay() {
		try {
			OrderKey callback = orderKey;
			String firmId = (callback == null) ? null : getClearingFirm();
			AccountSettings session = (callback == null) ? null : callback.getSession();
			// For a released row both lookup arguments are null. An unknown firm falls back to the
			// raw id, which may itself be null.
			Firm firm = FirmCache.getInstance().findFirm(session, firmId);
			return (firm == null) ? firmId : firm.toString();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - get clearing firm");
			// A failure yields an empty string, while a released row yields null.
			return "";
		}
	}

	/**
	 * Returns the clearing firm id for this order
	 */
	public String getClearingFirmId() {
		try {
			OrderKey callback = orderKey;
			return (callback == null) ? null : getClearingFirm();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - get clearing firm id");
			return "";
		}
	}

	/**
	 * Returns the user associated with entering this message
	 */
	public String getEnteredBy() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getTag(OrderLinkType.ENTERED_BY);
	}

	/**
	 * Returns the prefix field for this order
	 */
	public String getDesk() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getPrefix();
	}

	public String getCapacity() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getOrderType();
	}

	/**
	 * Returns the branch id for this order: suffix
	 */
	public String getBranch() {
		OrderKey callback = orderKey;
		String retVal = (callback == null) ? null : callback.getSuffix();
		// Empty, "null" and "NONE" in any case all become null, so callers need only test for
		// null.
		return (retVal == null || retVal.length() == 0 || retVal.equalsIgnoreCase("null") || retVal.equalsIgnoreCase("NONE")) ? null : retVal;
	}

	/**
	 * Returns the alias associated with this order
	 */
	public String getAlias() {
		OrderKey callback = orderKey;
		String retVal = (callback == null) ? null : callback.getReferenceAccount();
		return (retVal == null || retVal.length() == 0 || retVal.equalsIgnoreCase("null") || retVal.equalsIgnoreCase("NONE")) ? null : retVal;
	}

	/**
	 * set the status of the order
	 */
	void setMatchStatus(MatchState status) {
		matchStatus = status;
	}

	/**
	 * get the status of the order
 	 */
	public MatchState getMatchStatus() {
		return matchStatus;
	}

	/**
	 * get the last known row index, in the model, of this row
 	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * Returns the sequence the order was matched to achieve a MATCHED/UNMATCHED state
	 */
	public int getMatchSequence() {
		return matchSequence;
	}

	void setMatchSequence(int seq) {
		matchSequence = seq;
	}

	/** 
	 * Returns the notes associated with the order, if any
	 * @return notes
	 */
	public String getNote() {
		// A released row gives an empty string here, not null.
		OrderKey callback = orderKey;
		if(callback == null)
			return "";

		return(callback.getSpecialInstructions());
	}

	void setRowIndex(int i) {
		rowIndex = i;
	}

	/**
	 * Package access only: gives the action classes the raw key for order entry calls.
	 */
	OrderKey getContraOrder() {
		return orderKey;
	}

	/**
	 * Returns the current order state.
	 */
	public OrderStatus getOrderState() {
		OrderKey callback = orderKey;
		return (callback == null) ? null : callback.getState();
	}
}
