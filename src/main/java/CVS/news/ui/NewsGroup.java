/*
 * Two kinds of news source; the category model skips Search sources.
 */
package CVS.news.ui;

public enum NewsGroup {
    Search,
    Category
}
