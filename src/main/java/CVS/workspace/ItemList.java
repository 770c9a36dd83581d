/*
 * Raw ArrayList with no extra behaviour, tied to a non-null frame type menu context.
 */
package CVS.workspace;

import java.util.ArrayList;
import java.util.Objects;

class ItemList extends ArrayList
{
    ItemList(FrameTypeMenuContext parent)
    {
        super();
        this.context = Objects.requireNonNull(parent);
    }

    final FrameTypeMenuContext context;
}
