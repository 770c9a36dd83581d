package CVS.order.cxlr;

/**
 * Where preview last-price labels get their text, chosen by
 * PreviewLastTickController.determineTickSource.
 */
public enum QuoteSource{
    QSERVER_REALTIME_SNAPSHOT,//use realtime quote snapshot feed
    QSERVER_QUOTE_DEFAULT_PERMISSIONS//use the default quote permissions
}
