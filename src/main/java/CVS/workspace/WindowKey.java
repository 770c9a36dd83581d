/*
 * Holds a window's name, bounds and frame state as one key whose equality compares all three
 * fields. The constructor rejects a null owner.
 */
package CVS.workspace;

import java.awt.Rectangle;
import java.util.Objects;

/*
 * Helper class used to key windows by name, bounds and kind.
 */
class WindowKey {
    /* The base name for the window. */
    private String name;
    /* The bounds. */
    private Rectangle bounds;
    /* The type. */
    private FrameState kind;

    public WindowKey(FrameStatus owner, String name, Rectangle bounds, FrameState kind) {
        Objects.requireNonNull(owner);
        this.name = name;
        this.bounds = bounds;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public FrameState getKind() {
        return kind;
    }

    /**
     * Two keys match only when kind is the same constant, bounds are equal by Rectangle.equals and
     * names are equal. A non-WindowKey argument, or a null name or bounds, throws inside the try
     * and yields false instead of propagating.
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (o == null)
                return false;
            if (o == this)
                return true;
            WindowKey dk = (WindowKey) o;
            if (kind != dk.kind)
                return false;
            if (!bounds.equals(dk.bounds))
                return false;
            if (!name.equals(dk.name))
                return false;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
