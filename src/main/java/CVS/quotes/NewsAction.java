/*
 * Enumerates news actions; toString gives each action's fixed key string.
 */
package CVS.quotes;

public enum NewsAction {
    NEWS_DELETE("news-delete"),
    NEWS_MODIFY("news-modify");

    private String key;

    private NewsAction(String name) {
        key = name;
    }

    public String toString() {
        return key;
    }
}
