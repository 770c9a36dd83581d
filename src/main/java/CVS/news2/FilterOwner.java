package CVS.news2;

/**
 * matchCount gets "" when the typed term is shorter than two characters. A result below one tints
 * the field.
 */
interface FilterOwner {

  void refresh();

  /**
   * Used to mark the search field when the search text doesn't match.
   */
  int matchCount(String searchTerm);

}
