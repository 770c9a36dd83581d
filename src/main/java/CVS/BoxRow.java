/*
 * A panel that lays out its children left to right with BoxLayout, and adds a 5-pixel leading
 * strut only when ProductConfig reports a devel or test build.
 */
package CVS;

import CVS.ComponentsV2.ComponentPanel;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class BoxRow extends ComponentPanel
{
    private boolean expanded;

    public BoxRow()
    {
        super();
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // leading strut only in devel/test builds
        if (ProductConfig.isDevelOrTest())
        {
            this.add(Box.createHorizontalStrut(5));
        }
    }

    @Override
    public void dispose()
    {
        if (this.canClose()) return;
        super.dispose();
    }

    public boolean isExpanded()
    {
        return expanded;
    }
}
