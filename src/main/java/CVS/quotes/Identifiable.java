/*
 * Supplies a display name and an int code; AccountProfile extends it.
 */
package CVS.quotes;

public interface Identifiable
//=============================
{
  String getDisplayName();

  int getCode();
}
