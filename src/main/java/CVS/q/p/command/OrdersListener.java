/*
 * Callback fired after order charts are rebuilt; BookTable repaints on it.
 */
package CVS.q.p.command;

interface OrdersListener

{

   void onOrdersUpdated();

}
