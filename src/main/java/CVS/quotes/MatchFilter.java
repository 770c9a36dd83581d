/*
 * Holds search text with a scope and a position; the one-argument constructor defaults the scope
 * to ALL and the position to CONTENT.
 */
package CVS.quotes;

public class MatchFilter {
  private String text;
  private MatchScope scope;
  private MatchPosition position;

  public MatchFilter(String text) {
    this(text, MatchScope.ALL, MatchPosition.CONTENT);
  }

  public MatchFilter(String text, MatchScope scope, MatchPosition position) {
    this.text = text;
    this.scope = scope;
    this.position = position;
  }

  public String getText() {
    return this.text;
  }

  public MatchScope getScope() {
    return this.scope;
  }

  public MatchPosition getPosition() {
    return this.position;
  }
}
