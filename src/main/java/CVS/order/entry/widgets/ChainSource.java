package CVS.order.entry.widgets;

/**
 * The ActionTask of the stocks order preview.
 */
class ChainSource extends ActionTask {

    ChainSource(PreviewStocksContent content, String command) {
        super(command, content::getOrder, content::updatePreview, content::setHostEnabled, content.host::setTitle3);
    }
}
