package CVS.ui.options;

/**
 * Two-valued expiry ordering choice with constants BY_DTE and DEFAULT.
 */
public enum ExpiryOrder {
    BY_DTE,
    DEFAULT
}
