/*
 * Read-only pairing of a name with a long value.
 */
package CVS.quotes;

public interface NamedLong
{
  String getName();

  long getValue();
}
