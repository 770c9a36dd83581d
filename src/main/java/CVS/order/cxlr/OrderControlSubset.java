package CVS.order.cxlr;

/**
 * Window placement, title, visibility and action forwarding for a cancel/replace preview host.
 */
public interface OrderControlSubset {

    void keepOnScreen();

    void fitWindowToContent();

    void setPreviewTitle(String title);

    void setPreviewVisible(boolean visible);

    void handleAction(String actionCommand);
}
