package CVS.contractview;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: Enumeration for the summary fields within the
 * quote table.
 * </p>
 */
enum SummaryField {
  /**
   * Codes start at 1 and are used as row indices in QuoteTable2, which leaves row 0 for the name
   * row.
   */
  LAST(1, "Last"),
  NET_CHANGE(2, "Net Change"),
  HIGH(3, "High"),
  LOW(4, "Low"),
  VOLUME(5, "Volume");

  private int code;
  private String label;

  /**
   * constructor for each enum value.
   *
   * @param code int
   * @param label String
   */
  SummaryField(int code, String label) {
    this.code = code;
    this.label = label;
  }

  /**
   * getCode
   *
   * @return int
   */
  public int getCode() {
    return code;
  }

  /**
   * toString
   *
   * @return String
   * @override toString
   */
  @Override
  public String toString() {
    return label;
  }

  /**
   * This is a linear search. An unknown code returns null, so callers must check the result.
   */
  static SummaryField fromCode(int code) {
    SummaryField[] values = SummaryField.values();
    for (int i = 0; i < values.length; i++) {
      SummaryField field = values[i];
      if (field.getCode() == code) {
        return field;
      }
    }
    return null;
  }

}
