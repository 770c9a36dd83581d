package CVS.whatif;

/**
 * Position kind.
 */
public enum PositionKind {
/**
 * Account position.
 */
  ACCOUNT,
/**
 * User added position.
 */
  VIRTUAL;

}
