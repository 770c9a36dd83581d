package CVS.priceselector;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Scrolls the selector's ladder one level per repeat of a scroll arrow: "up" towards higher
 * prices, any other pad towards lower ones.
 */
class ArrowListener implements StringActionListener {

    final PriceSelectorPanel owner;

    ArrowListener(PriceSelectorPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command) {
        this.owner.onWheelRotated("up".equals(command) ? -1 : 1);
    }
}
