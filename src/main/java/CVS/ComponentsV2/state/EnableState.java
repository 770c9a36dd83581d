package CVS.ComponentsV2.state;

/**
 * Enumeration of possible enable states for UI components.
 */
public enum EnableState
{
    /** Component is enabled */
    ENABLED,
    
    /** Component is disabled */
    DISABLED
}
