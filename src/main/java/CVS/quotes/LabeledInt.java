/*
 * Read-only view of a name paired with an integer size.
 */
package CVS.quotes;

public interface LabeledInt
{
  String getName();

  int getSize();
}
