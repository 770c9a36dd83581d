/*
 * Read-only pairing of a name with a double weight.
 */
package CVS.quotes;

public interface NamedDouble2
{
  String getName();

  double getWeight();
}
