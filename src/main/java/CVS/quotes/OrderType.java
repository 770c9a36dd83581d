package CVS.quotes;

/**
 * Order (X, O) type.
 */
public enum OrderType {
   X_TYPE, O_TYPE;
}
