/*
 * Scope options for a MatchFilter; ALL is its default.
 */
package CVS.quotes;

public enum MatchScope {
  ID,
  NAME,
  ALL
}
