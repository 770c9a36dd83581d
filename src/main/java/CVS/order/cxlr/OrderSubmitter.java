/*
 * Submission callback; the preview dialog may pass a price to submitAt before calling submit.
 */
package CVS.order.cxlr;

public interface OrderSubmitter {

    void submitAt(double price);

    void submit();
}
