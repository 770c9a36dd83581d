/*
 * Position options for a MatchFilter; CONTENT is its default.
 */
package CVS.quotes;

public enum MatchPosition {
  START,
  CONTENT,
  STOP
}
