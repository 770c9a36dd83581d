package CVS.contract;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The popup's two buttons: "Select Value" takes the chosen items, "Update For Selected" asks for
 * the items that follow the chosen one.
 */
class PopupButtonHandler implements StringActionListener {
    final ItemsPopup popup;

    PopupButtonHandler(ItemsPopup popup) {
        this.popup = Objects.requireNonNull(popup);
    }

    @Override
    public void actionPerformed(String command) {
        this.popup.onButtonAction(command);
    }
}
