/*
 * Supplies a Market model to its caller.
 */
package CVS.ladder.view2;

interface ModelProvider
{
    CVS.r.order.Market getModel();
}
