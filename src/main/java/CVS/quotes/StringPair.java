/*
 * Read-only pair of two strings, first and second.
 */
package CVS.quotes;

public interface StringPair
{
  String getFirst();

  String getSecond();
}
