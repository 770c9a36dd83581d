/*
 * Signs recorded in OutcomeRecord; the estimator stores PLUS first and MINUS second.
 */
package CVS.volatility;

public enum Sign2 {
  PLUS, MINUS;
}
