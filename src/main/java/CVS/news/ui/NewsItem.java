/*
 * Read-only contract for a news source, a category or a search, exposing its identity, type and
 * search parameters.
 */
package CVS.news.ui;

//interface for categories, searches
public interface NewsItem {
    public String getName();

    public String getId();

    public String getSearchKey();

    //source type
    public NewsGroup getType();

    public String getPhrase();

    public int getScope();

    public int getLimit();

    public int getMatchAll();
}
