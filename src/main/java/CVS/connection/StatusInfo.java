/*
 * Pair of status text and numeric code attached to a ConnectionEvent.
 */
package CVS.connection;

public class StatusInfo
{
  private String text;
  private int code;
  
  public StatusInfo(String text, int code)
  {
    this.text = text;
    this.code = code;
  }
  
  public String getText()
  {
    return text;
  }
  
  public int getCode()
  {
    return code;
  }
}
