package CVS.orderentry5;

/**
 * Hooks a leg view offers for enablement, refresh, reset and validity checks.
 */
public interface LegStateView
{

    boolean isEnabled();
    
    void refresh();
    
    void reset();
    
    boolean isValid();
}
