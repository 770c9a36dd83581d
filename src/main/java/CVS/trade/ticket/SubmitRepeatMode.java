package CVS.trade.ticket;

//
// determines behavior of the Trade Ticket on repeated order submit
//
enum SubmitRepeatMode {
    /**
     * getMode in the property panel checks PREVENT first.
     */
    PREVENT,
    ALLOW;
}
