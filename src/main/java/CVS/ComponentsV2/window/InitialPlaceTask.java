package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.util.Objects;

/**
 * First placement of a RepositionableWindow about to show: packs and places it, relative to its
 * owner or on its screen.
 */
class InitialPlaceTask extends RunnableTask {
    final RepositionableWindow window;
    private final Component owner;
    private final GraphicsConfiguration configuration;
    private final Point point;

    InitialPlaceTask(RepositionableWindow window, Component owner, Point point) {
        this.window = Objects.requireNonNull(window);
        this.owner = owner;
        this.configuration = null;
        this.point = point;
    }

    InitialPlaceTask(RepositionableWindow window, GraphicsConfiguration configuration, Point point) {
        this.window = Objects.requireNonNull(window);
        this.owner = null;
        this.configuration = configuration;
        this.point = point;
    }

    @Override
    protected void execute() {
        if (configuration != null) {
            window.packAndPlace(configuration, point);
        } else {
            window.packAndPlace(owner, point);
        }
    }
}
