/*
 * Base panel for an installed item. It holds the AlgoDescriptor it was built for, so subclasses
 * can read it back through getItem when acting on that item.
 */
package CVS.ui.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.AlgoDescriptor;

/**
 * Panel for an installed item.
 *
 */
public class ItemPanel extends ComponentPanel {

    private AlgoDescriptor item;

    public ItemPanel(AlgoDescriptor item) {
        this.item = item;
    }

    @Override
    public void dispose() {
        if (canClose()) return;

        super.dispose();
    }

    public AlgoDescriptor getItem() {
        return item;
    }

}
