/*
 * Holds a position and size fixed at construction. It applies them to the PopupContent's window
 * through setWindowBounds only when the task is executed, not when it is created.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetBoundsAction
        extends RunnableTask {
    final int x;
    final int y;
    final int width;
    final int height;
    final PopupContent owner;

    SetBoundsAction(PopupContent popup, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.owner = Objects.requireNonNull(popup);
    }

    @Override
    public void execute() {
        owner.setWindowBounds(this.x, this.y, this.width, this.height);
    }
}
