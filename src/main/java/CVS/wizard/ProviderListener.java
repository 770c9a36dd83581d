package CVS.wizard;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.i18n.Messages;
import CVS.order.FeedSource;

import java.util.Objects;

/**
 * Listens to the provider combo of the order entry screen and shows the rows that the selected
 * provider uses: host and port, or the load-balancing servers with the connection options, the
 * demo flag, the system, and the additional account info.
 */
class ProviderListener implements ValueListener {

    final OrderEntryScreen owner;

    ProviderListener(OrderEntryScreen owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void putObject(String name, Object value) {
        onComponentChanged(name, value instanceof FeedSource ? (FeedSource) value : null);
    }

    /** Text edited in the combo; the provider is unchanged. */
    @Override
    public void putString(String name, String value) {
    }

    /** The combo's popup opened or closed; the provider is unchanged. */
    @Override
    public void putBoolean(String name, boolean value) {
    }

    /**
     * The rows follow the provider selected in the combo.
     */
    void onComponentChanged(String origin, FeedSource selected) {
        FeedSource provider = (FeedSource) owner.providerBox.getSelectedItem();
        boolean loadBalanced = provider == FeedSource.QOR || provider == FeedSource.QST_FIX;
        boolean plainServer = provider != FeedSource.PTS && provider != FeedSource.CQG && provider != FeedSource.OAK
                && provider != FeedSource.RTH && !loadBalanced;
        boolean accountBased = provider == FeedSource.CQG || provider == FeedSource.OAK;

        owner.hostRow.setVisible(plainServer);
        owner.portRow.setVisible(plainServer);
        owner.demoRow.setVisible(accountBased);
        owner.connectionRow.setVisible(loadBalanced);
        owner.serverPanel.setVisible(loadBalanced);
        owner.systemRow.setVisible(provider == FeedSource.RTH);

        // TT calls the user SenderCompID, and TT and CQG call the firm id TargetCompID.
        if (provider == FeedSource.TT) {
            owner.userLabel.setText(Messages.getMessage("OrderEntry", "SenderCompID") + ":");
        } else {
            owner.userLabel.setText(Messages.getMessage("General", "id_settings_username") + ":");
        }
        if (provider == FeedSource.TT || provider == FeedSource.CQG) {
            owner.firmIdLabel.setText(Messages.getMessage("OrderEntry", "TargetCompID") + ":");
        } else {
            owner.firmIdLabel.setText(Messages.getMessage("OrderEntry", "Firm ID") + ":");
        }

        // The account id is entered for TT, CQG and OAK; the balance and securities only for TT.
        owner.additionalInfoPanel.setVisible(provider == FeedSource.TT || accountBased);
        owner.balanceLabel.setVisible(provider == FeedSource.TT);
        owner.balanceField.setVisible(provider == FeedSource.TT);
        owner.securitiesLabel.setVisible(provider == FeedSource.TT);
        owner.securitiesField.setVisible(provider == FeedSource.TT);

        owner.fireGoBack();
        owner.revalidate();
        owner.repaint();
    }
}
