package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.util.Objects;

/**
 * Deferred pack and placement of a RepositionableWindow on a screen.
 */
class PlaceOnScreenTask extends RunnableTask {
    final RepositionableWindow window;
    private final GraphicsConfiguration configuration;
    private final Point point;

    PlaceOnScreenTask(RepositionableWindow window, GraphicsConfiguration configuration, Point point) {
        this.window = Objects.requireNonNull(window);
        this.configuration = configuration;
        this.point = point;
    }

    @Override
    protected void execute() {
        window.packAndPlace(configuration, point);
    }
}
