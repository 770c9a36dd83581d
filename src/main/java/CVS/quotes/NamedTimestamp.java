/*
 * Read-only pairing of a name with a long timestamp.
 */
package CVS.quotes;

public interface NamedTimestamp
{
  String getName();

  long getTimestamp();
}
