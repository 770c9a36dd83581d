package CVS.i18n;

/**
 * This enum stores the list of available text encodings.
 */
enum TextEncoding
{
  /**
   * UTF-16, byte order given by the byte-order mark (BOM)
   */
  UTF16("UTF-16"),
  /**
   * Eight-bit UCS Transformation Format.
   * This encoding is compact and indicates the same range of Unicode characters as UTF-16.
   */
  UTF8("UTF-8"),
  /**
   * UCS Transformation Format, big-endian byte order.
   */
  UTF16BE("UTF-16BE");

  private String label;


  TextEncoding(String label)
  {
    this.label = label;
  }


  public String getLabel()
  {
    return label;
  }


  @Override
  public String toString()
  {
    return getLabel();
  }
}
