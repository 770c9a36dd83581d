/*
 * The three choices offered in OrderSubmitActionPane's combo box for what placing an order does.
 */
package CVS.trade.ticket;

enum OrderSubmitAction {
    ENTER_IMMEDIATELY,
    PREVIEW_ORDER,
    USE_OE_PROPERTIES;
}
