/*
 * A task that applies a stored font to its properties pane; setFont queues it when called off the
 * event thread.
 */
package CVS.property.pane;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

class FontTask extends RunnableTask
{
    final Font font;
    final PropertiesPane owner;

    FontTask(PropertiesPane owner, Font f)
    {
        font = f;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        owner.setFont(font);
    }

}
