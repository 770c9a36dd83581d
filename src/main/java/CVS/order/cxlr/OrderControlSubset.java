package CVS.order.cxlr;

/**
 * Visibility, status, enabled state and title, without component or refresh.
 */
public interface OrderControlSubset {

    void show3();

    void hide3();

    void setStatus(String message);

    void setEnabled(boolean enable);

    void setTitle2(String title);
}
