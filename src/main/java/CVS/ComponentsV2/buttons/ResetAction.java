/*
 * State listener that, on hide, deselects its drawer button and sets its open flag to whether the
 * button is hovered; on show it does nothing.
 */
package CVS.ComponentsV2.buttons;

import java.util.Objects;

class ResetAction implements StateListener {

    final DrawerButton drawerButton;

    ResetAction(DrawerButton drawerButton) {
	Objects.requireNonNull(drawerButton);
	this.drawerButton = drawerButton;
    }

    @Override
    public void onHide() {
	drawerButton.setSelected(false);
	drawerButton.open = drawerButton.hovered;
    }

    @Override
    public void onShow() {}

}
