/*
 * Switches an AccountPreviewPane between its list view and its combo view as the
 * show-accounts-list checkbox is checked or cleared.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class ListToggleListener implements CheckListener {

    final AccountPreviewPane owner;

    ListToggleListener(AccountPreviewPane forComponent) {
        this.owner = Objects.requireNonNull(forComponent);
    }

    /**
     * Checkbox state changed.
     */
    @Override
    public void checkPerformed(String value1, boolean value2) {
        // value2 is the new checked state; setViewType ignores a switch to the current type.
        if (value2) {
            owner.setViewType(ViewType.LIST);
        } else {
            owner.setViewType(ViewType.COMBO);
        }
    }
}
