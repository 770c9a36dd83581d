package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.awt.Point;
import java.util.Objects;

/**
 * Packs a ContentDialog and places it relative to a component, at a point when one is given.
 */
class DialogPlaceTask extends RunnableTask
{
    final ContentDialog dialog;
    private final Component component;
    private final Point location;

    DialogPlaceTask(ContentDialog dialog, Component component, Point location)
    {
        this.dialog = Objects.requireNonNull(dialog);
        this.component = component;
        this.location = location;
    }

    @Override
    public void execute()
    {
        dialog.showRelativeTo(component, location);
    }
}
