package CVS.news2;

/**
 * Notified when the filter becomes active or inactive.
 */
interface FilterListener {

  /**
   * Gets true when the trimmed filter text has two or more characters, and false otherwise.
   */
  void onFilterChanged(boolean enabled);

}
