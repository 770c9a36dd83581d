package CVS.uds.ui;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The templates pane's one listener: filter buttons, template picks, and favourites events.
 */
class TemplateSelectionHandler
    implements StringActionListener, TemplateSelectionListener, UdsActionListener {

    final TemplatesPane owner;

    TemplateSelectionHandler(TemplatesPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.handleCommand(command);
    }

    @Override
    public void onTemplateSelected(TemplateItem template) {
        owner.fireSelection(template);
    }

    /**
     * The favourites are loaded in the background: once some exist, the pane shows them.
     */
    @Override
    public void refresh() {
        if (FavouritesManager.getInstance().hasFavourites()) {
            owner.favoritesButton.setSelected(true);
        }
    }

    /**
     * The list itself follows favourites being added or removed.
     */
    @Override
    public void placeUds() {
    }
}
