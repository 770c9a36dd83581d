package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.awt.Point;
import java.util.Objects;

/**
 * Deferred pack and placement of a RepositionableWindow relative to a component.
 */
class PackAndPlaceTask extends RunnableTask {
    final RepositionableWindow window;
    private final Component component;
    private final Point point;

    PackAndPlaceTask(RepositionableWindow window, Component component, Point point) {
        this.window = Objects.requireNonNull(window);
        this.component = component;
        this.point = point;
    }

    @Override
    protected void execute() {
        window.packAndPlace(component, point);
    }
}
