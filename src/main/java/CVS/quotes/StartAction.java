package CVS.quotes;

import java.util.Objects;

/**
 * Request handler for starting the selected data source.
 */
class StartAction extends CVS.util.RunnableTask {
    final AlternativeDataPanel panel;

    /**
     * Construct start action.
     */
    StartAction(AlternativeDataPanel n) {

        super();

        Objects.requireNonNull(n);
        panel = n;
    }

    /**
     * Starts the selected data source and reloads the quotes.
     */
    @Override
    public void execute() {
        // Acts on the source selected when the task runs. It is closed first, then the data is
        // reloaded.
        panel.selectedSource.close();

        ServerAPI API = ServerAPI.getInstance();

        // Only MdpConnection sources reload exchanges first. Sources of any other kind apart from
        // DdfServerApi get no quote reload.
        if (panel.selectedSource instanceof MdpConnection) {
            MdpConnection pnl = (MdpConnection) panel.selectedSource;

            CVS.contract.ExchangesData.getInstance().loadMdpExchange(pnl);

            API.getQuoteHandler().applySettings(null);
        } else if (panel.selectedSource instanceof DdfServerApi) {
            API.getQuoteHandler().applySettings(null);
        }
    }
}
