/*
 * Base holder for an order operation's optional SessionException: isEmpty is true when there is
 * none, and the code and message getters then return null. errorSource is stored separately and is
 * set only through its setter.
 */
package CVS.q.u.orderresults;

import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;

public class OrderMessageInfo {
	private SessionException info;
	
	private String errorSource; 

	public OrderMessageInfo(
			final ErrorCode placeInfo,
			final String errorMessage
	) {
		// The exception is created when either the code or the message is non-null; if both are
		// null the info stays empty.
		this(
				placeInfo == null && errorMessage == null
						? null
						: new SessionException(placeInfo, errorMessage));
	}

	public OrderMessageInfo(SessionException info) {
		this.info = info;
	}

	public boolean isEmpty() {
		return this.info == null;
	}

	public ErrorCode getPlaceInfo() {
		return this.info != null ? this.info.getErrorCode() : null;
	}

	public SessionException getInfo() {
		return this.info;
	}

	public String getMessage() {
		return this.info != null ? this.info.getMessage() : null;
	}

	public void setErrorSource(String errorSource) {
		this.errorSource = errorSource;
	}

	public String getErrorSource() {
		return this.errorSource;
	}

}
