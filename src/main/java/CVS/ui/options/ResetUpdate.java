/*
 * Marker update; drainUpdates drops earlier batch updates and clears all cells.
 */
package CVS.ui.options;

import java.util.Objects;

public class ResetUpdate implements HighlightUpdate
{
    protected ResetUpdate(HighlightUpdater owner)
    {
        super();

        Objects.requireNonNull(owner);
    }
}
