/*
 * Callback that receives a PricePoint together with a context object supplied by the caller.
 */
package CVS.ui.options;

public interface PricePointVisitor {

    public void visit(PricePoint point, Object context);

}
