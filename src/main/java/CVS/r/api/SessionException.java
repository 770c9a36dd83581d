package CVS.r.api;

import CVS.orderentry2.AccountDescription;
import CVS.r.order.MessageView;
import CVS.order.text.OrderTextFormatter;
import CVS.order.FeedSource;

import java.util.HashMap;

/**
 * Indicates that an error occurred in the PTS session.
 * 
 * <p>
 * Error data includes:
 * 
 * <li><b>Origin</b>: the source of the error (the client, the adapter, or the
 * server). <li><b>Exchange</b>: In the case of an error from the server, the
 * exchange that the error relates to. This may be null if the error is in the
 * client. <li><b>Error Code</b>: The cause of the error. <li><b>Message</b>: A
 * description of the error.
 */
public class SessionException extends Exception {

	/**
	 * Any field the chosen constructor does not set stays null.
	 */
	private ErrorOrigin origin;

	private FeedSource exchange;

	private AccountDescription report;

	private MessageView contract;

	private ErrorCode errorCode;
	
	private Object detail;
	private String detailText;
	private HashMap attributes;
	
	public SessionException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;		
	}
	
	public SessionException(ErrorOrigin origin, FeedSource exchange, ErrorCode errorCode, String message) {
		super(message);
		this.origin = origin;
		this.exchange = exchange;
		this.errorCode = errorCode;
	}
	
	public SessionException(ErrorCode errorCode, String message, String detail) {
		// Leaves the attributes null.
		this(errorCode, message, detail, null);
	}

	public SessionException(ErrorCode errorCode, String message, String detail, HashMap attributes) {
		super(message);
		this.errorCode = errorCode;
		this.detailText = detail;
		this.attributes = attributes;
	}
	
	/**
	 * Constructs a new PTS session exception.
	 * 
	 * @param origin
	 *            the source of the error, as one of ErrorOrigin's enum values
	 * @param contract
	 *            the contract that this error relates to, from which the
	 *            exchange is taken (may be null)
	 * @param errorCode
	 *            the cause of the error, as one of ErrorCode's enum values
	 * @param message
	 *            a description of the error
	 */
	public SessionException(ErrorOrigin origin, MessageView contract, ErrorCode errorCode, String message) {
		this(origin, contract, errorCode, message, null, null, null);
	}

	/**
	 * Exchange and contract are set only for a non-null contract, and the exchange comes from the
	 * contract's account.
	 */
	public SessionException(ErrorOrigin origin, MessageView contract, ErrorCode errorCode, String message, String detailText, HashMap attributes, Object detail) {
		super(message);
		this.origin = origin;
		if( contract != null ) {
			this.exchange = contract.getAccount();
			this.contract = contract;
		}
		this.errorCode = errorCode;
		this.detail = detail;
		this.detailText = detailText;		
		this.attributes = attributes;
	}
	/**
	 * Returns the source of the error.
	 * 
	 * @return the origin
	 */
	public ErrorOrigin getOrigin() {
		return origin;
	}

	/**
	 * Returns name of exchange this exception relates to.
	 * 
	 * @return the exchange
	 */
	public FeedSource getExchange() {
		// Falls back to the provider of a report set through setReport only when no exchange was
		// given.
		return exchange != null ? exchange : (report != null ? report.getProvider() : null);
	}

	/**
	 * Returns error code.
	 * 
	 * @return the error code
	 */
	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public Object getDetail() {
		return detail;
	}

	/**
	 * Sets the report related to this exception.
	 * 
	 * @param report
	 *            the report related to the exception
	 */
	public void setReport(AccountDescription report) {
		this.report = report;
	}

	/**
	 * Gets the report related to this exception.
	 * 
	 * @return the report, null if none was set
	 */
	public AccountDescription getReport() {
		return report;
	}

	/**
	 * Sets the contract that caused this exception.
	 * 
	 * @param contract
	 *            the contract related to the exception
	 */
	public void setContract (MessageView contract) {
		// The exchange is not updated and keeps the value the constructor set.
		this.contract = contract;
	}

	
	public String getErrorMessage() {
		// Reads the exchange field directly, so a provider known only from the report gives null.
		// Text is produced only for SERVER origin; everything else returns null.
		if (getOrigin() == ErrorOrigin.SERVER) {
			if (exchange == FeedSource.PTS) {
				return "PaperTrading error";
			}
			else if (exchange != null) {
				return OrderTextFormatter.describeAdapterType(exchange) + " error";
			}
		}
		return null;
	}
}
