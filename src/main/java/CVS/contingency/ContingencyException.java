/*
 * Defines the checked exception for a failed contingency order action. It carries which action
 * failed (place, cancel-replace or cancel), an error code and a detail text, which is also the
 * exception message.
 */
package CVS.contingency;

import CVS.r.api.ErrorCode;

public class ContingencyException extends Exception {

    private OrderActionType actionType;
    private ErrorCode contingency;
    private String detail;

    public ContingencyException(
      OrderActionType actionType,
      ErrorCode contingency,
      String detail) {
        // Passing detail to super makes getMessage() return the same text that getDetail()
        // returns.
        super(detail);
        this.actionType = actionType;
        this.contingency = contingency;
        this.detail = detail;
    }

    public OrderActionType getActionType() {
        return actionType;
    }

    public ErrorCode getContingency() {
        return contingency;
    }

    public String getDetail() {
        return detail;
    }
}
