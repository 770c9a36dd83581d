package CVS.i18n;

/**
 * One search hit: the resource file, the entry id and the matching text.
 */
class SearchResult {
    private final String resourceFile;
    private final String id;
    private final String item;

    SearchResult(String resourceFile, String id, String item) {
        this.resourceFile = resourceFile;
        this.id = id;
        this.item = item;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public String getId() {
        return id;
    }

    public String getItem() {
        return item;
    }
}
