package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

/**
 * Describes an order entry operation together with its inputs.
 */
public class PendingOperation extends LifecycleObject {
	/**
	 * Each constructor fills only some fields and the rest stay null. For example, cancelRecord is
	 * set only by the OrderEntry constructor, and order only by constructors that take it.
	 */
	private AccountDescription order;
	private MultiLegOrder account;
	private CVSOrder fillRecord;
	private OrderEntry cancelRecord;
	/**
	 * toString names codes 0 to 5 and 7; any other value, including 6, prints as unknown with the
	 * number.
	 */
	private byte type;
	/**
	 * False until setCompleted is called; nothing here sets it on its own.
	 */
	private boolean completed;
	
	/**
	 * Creates a new instance of this object.
	 * @param account
	 */
	public PendingOperation(MultiLegOrder account, byte type, CVSOrder fillRecord) {
		super();
		this.account = account;
		this.type = type;
		this.fillRecord = fillRecord;
	}

	/**
	 * Creates a new instance of this object.
	 * @param account
	 */
	public PendingOperation(MultiLegOrder account, byte type, CVSOrder fillRecord, AccountDescription order) {
		super();
		this.account = account;
		this.type = type;
		this.fillRecord = fillRecord;
		this.order = order;
	}

	/**
	 * Creates a new instance of this object.
	 * @param account
	 */
	public PendingOperation(MultiLegOrder account, byte type, OrderEntry cancelRecord) {
		super();
		this.account = account;
		this.type = type;
		this.cancelRecord = cancelRecord;
	}

	/**
	 * Creates a new instance of this object.
	 * @param account
	 */
	public PendingOperation(AccountDescription order, MultiLegOrder account, byte type) {
		super();
		this.account = account;
		this.type = type;
		this.order = order;
	}

	/**
	 * Creates a new instance of this object.
	 * @param account
	 */
	public PendingOperation(AccountDescription order, MultiLegOrder account) {
		// Type 0 is the code toString names FillTicketOperation.
		this(order, account, (byte)0);
	}

	@Override
	public void release() {
		// Clears account, fill and cancel records, so their getters return null afterwards. order,
		// type and completed are kept.
		if (isReleased2())
			return;
		
		this.account = null;
		this.fillRecord = null;
		this.cancelRecord = null;
		super.release();
	}

	/**
	 * @return Returns the order.
	 */
	public AccountDescription getOrder() {
		return this.order;
	}

	/**
	 * Returns the account for this operation.
	 * @return
	 */
	public MultiLegOrder getAccount() {
		return this.account;
	}

	/**
	 * Returns the type code for this operation.
	 * @return
	 */
	public byte getType() {
		return this.type;
	}

	/**
	 * Returns the fill record for operations that need a fill.
	 * @return
	 */
	public CVSOrder getFillRecord() {
		return this.fillRecord;
	}

	/**
	 * Returns the cancel record for operations that need cancels.
	 * @return
	 */
	public OrderEntry getCancelRecord() {
		return this.cancelRecord;
	}

	/**
	 * Sets whether this is completed.
	 * @param completed
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/**
	 * Returns whether this is completed.
	 * @return
	 */
	public boolean isCompleted() {
		return this.completed;
	}

	@Override
	public String toString() {
		String result = null;
		
		switch(this.type) {
		case 1:
			result = "OffsetOperation";
			break;
		case 2:
			result = "ReverseOperation";
			break;
		case 4:
			result = "FillTicketWithoutBuySellOperation";
			break;
		case 0:
			result = "FillTicketOperation";
			break;
		case 5:
			result = "AddToPositionOperation";
			break;
		case 3:
			result = "CancelReplaceOperation";
			break;
		case 7:
			result = "DuplicateOperation";
			break;
		default:
			result = "operation:unknown=" + this.type;
			break;
		}
		
		return result;
	}
}
