/*
 * Callback pair receiving print preferences, the second also with a title.
 */
package CVS.order.log;

public interface ContentListener
{
  public void onContent(PrintPreferences printPreferences);

  public void onContentNamed(PrintPreferences printPreferences, String title);

}
