/*
 * Three config kinds, each carrying a short code; MdpConfig's default uses ORDER_ENTRY.
 */
package CVS.quotes;

public enum ConfigType
{
  APPLICATION("app"),
  ORDER_ENTRY("oe"),
  OVERWRITE("ovr");

  private String code;


  ConfigType(String code)
  {
    this.code = code;
  }
}
