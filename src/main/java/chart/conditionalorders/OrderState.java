package chart.conditionalorders;

/**
 * Order item state enumeration.
 */
public enum OrderState
{

    /**
     * Order is in triggered state.
     */
    TRIGGERED,

    /**
     * Order is in idle state.
     */
    IDLE;

}
