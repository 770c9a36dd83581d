package CVS.alarms;

/**
 * <p>
 * Represents a column in the data table, holding an identifier, a label, and an index.
 * </p>
 */
class AlarmColumn {

  /** <p>The column identifier.</p> */
  private String id;

  /** <p>The column label.</p> */
  private String label;

  /** <p>The column index.</p> */
  private int index;

  /**
   * <p>
   * Constructs a new {@code AlarmColumn} with the specified identifier, label, and index.
   * </p>
   *
   * @param id    the column identifier
   * @param label the column label
   * @param index the column index
   */
  public AlarmColumn(String id, String label, int index) {
    this.id = id;
    this.label = label;
    this.index = index;
  }

  /**
   * <p>
   * Returns the column identifier.
   * </p>
   *
   * @return the column identifier
   */
  public String getId() {
    return this.id;
  }

  /**
   * <p>
   * Returns the column label.
   * </p>
   *
   * @return the column label
   */
  public String getLabel() {
    return this.label;
  }

  /**
   * <p>
   * Returns the index position of the column.
   * </p>
   *
   * @return the column index
   */
  public int getIndex() {
    return this.index;
  }

  /**
   * <p>
   * Returns a string representation of this column, which is the column label.
   * </p>
   *
   * @return the column label as a string
   */
  @Override
  public String toString() {
    // Returns the label as given, so a column built with a null label returns null here.
    return this.label;
  }

  /**
   * <p>
   * Compares this column to another object for equality based on the column label.
   * </p>
   *
   * @param object the object to compare with
   * @return {@code true} if the objects are equal, {@code false} otherwise
   */
  @Override
  public boolean equals(Object object) {
    // Equality uses only the label; id and index are ignored, so columns at different indices with
    // the same label are equal.
    if (object == null)
      return false;
    try {
      // A non-AlarmColumn argument makes this cast throw, and the catch turns that into false;
      // subclass instances pass the cast.
      AlarmColumn column = (AlarmColumn) object;
      // This instance's label must be non-null, or the comparison throws NullPointerException.
      if (! this.label.equals(column.label))
        return false;
      return true;
    }
    catch (ClassCastException e) {
      return false;
    }
  }
}
