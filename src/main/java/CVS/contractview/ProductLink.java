package CVS.contractview;

/**
 * A menu entry that opens a web page: its title and its address.
 */
public class ProductLink {
    private String title;
    private String url;

    public ProductLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
