package CVS.contractview;

/**
 * A menu entry that opens a web page.
 */
class LinkItem extends MenuNode {
    private final ProductLink link;

    LinkItem(ProductLink link) {
        super(link.getTitle());
        this.link = link;
    }

    public ProductLink getLink() {
        return link;
    }
}
