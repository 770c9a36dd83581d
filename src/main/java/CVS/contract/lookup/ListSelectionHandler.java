package CVS.contract.lookup;

import java.util.Objects;

/**
 * Hands a user change in the strikes or chains list, by the list's name, to the options panel.
 */
class ListSelectionHandler implements ValueListener {
    final OptionsPanel owner;

    ListSelectionHandler(OptionsPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onChange(String listName) {
        this.owner.onSourceChanged(listName);
    }
}
