/*
 * Holds selected, armed and pressed flags for a HoverEffect host. reset clears the fields of this
 * instance, while every query and change method reads and writes the flags of host.state instead,
 * so their effect depends on which state object the host holds.
 */
package CVS.ComponentsV2.effects;

import java.util.Objects;

public class ButtonState {
    // the flags are read and changed through the host's own state object
    final HoverEffect host;
    boolean selected;
    private boolean armed;
    private boolean pressed;


    ButtonState(HoverEffect host) {
        this.host = Objects.requireNonNull(host);
        reset();
    }

    public void reset() {
        selected = false;
        armed = false;
        pressed = false;
    }

    public boolean isActivated() {
        return this.host.state.selected && !this.host.state.pressed;
    }

    public boolean isIdle() {
        return !this.host.state.selected && !this.host.state.pressed;
    }

    public void press() {
        this.host.state.armed = true;
        this.host.state.pressed = true;
    }


    public void release() {
        this.host.state.armed = false;
        this.host.state.pressed = false;
    }

    public void select() {
        this.host.state.selected = true;
        // armed copies pressed at the moment of selection: selecting during a press arms the
        // state, and selecting without a press disarms it.
        this.host.state.armed = this.host.state.pressed;
    }

    public void deselect() {
        this.host.state.selected = false;
        this.host.state.armed = false;
    }

}
