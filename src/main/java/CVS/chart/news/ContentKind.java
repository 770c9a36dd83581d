package CVS.chart.news;

/**
 * The kind of a news item content.
 *
 * <ul>
 * <li><b>UNSPECIFIED:</b> not initialized content kind.
 * <li><b>FILE:</b> the news item content is a <i>file</i>.
 * <li><b>TEXT:</b> the news item content is a <i>text</i>.
 * <li><b>TEXT_AND_FILE:</b> the news item content is a <i>text</i> and a <i>file</i>.
 * <li><b>HTML:</b> the news item content is a <i>HTML</i>.
 * <li><b>UNKNOWN:</b> the news item content kind is not known.
 * </ul>
 *
 * @see NewsContent#getKind()
 */
public enum ContentKind {
  /**
   * NewsContent.toString has a case for each constant; a constant added here prints nothing there.
   */
  UNSPECIFIED,
  FILE,
  TEXT,
  TEXT_AND_FILE,
  HTML,
  UNKNOWN
}
