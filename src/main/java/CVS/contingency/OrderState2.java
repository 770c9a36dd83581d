/*
 * Lifecycle states of a contingency, each with a display label. NEW has code 0 and every end state
 * shares code 2, so the code alone can't tell them apart.
 */
package CVS.contingency;

public enum OrderState2 {
	NEW(0, "New"),
    COMPLETED(2, "Completed"),
    COMPLETE_FILLED(2, "Complete Filled"),
    DELETED(2, "Deleted");
    
    private String label;

    private int code;

    private OrderState2(int code, String label) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Exact, case-sensitive label match; a null or unknown label gives null.
     */
    public static OrderState2 fromLabel(final String iLabel)
    {
        if (iLabel == null)
            return null;
        OrderState2[] allItems = OrderState2.values();
        for (OrderState2 item : allItems)
            if (iLabel.equals(item.getLabel()))
                return item;
        return null;
    }

    /**
     * Both completion states count as filled; DELETED does not.
     */
    public static boolean isFilled(OrderState2 iState)
    {
        return iState == COMPLETED || iState == COMPLETE_FILLED;
    }
}
