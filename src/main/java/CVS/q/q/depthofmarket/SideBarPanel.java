/*
 * Side panel that places the contract field in the centre and the data type selector's view to its
 * east. It takes the field's border as its own and gives the field an empty one, so the pair shows
 * a single outer border. It then calls moveBy(120, 20).
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.ContractField;
import CVS.ladder.view.DataTypeSelector;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

class SideBarPanel extends ComponentPanel
{
	final DepthOfMarketPanel owner;
	
    public SideBarPanel(DepthOfMarketPanel owner, ContractField contractField, DataTypeSelector dataTypeSelector) 
    {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.setLayout(new BorderLayout());
        this.add(dataTypeSelector.getView(), BorderLayout.EAST);
        this.add(contractField, BorderLayout.CENTER);
        this.setBorder(contractField.getBorder());
        contractField.setBorder(BorderFactory.createEmptyBorder());

        moveBy(120, 20);
    }
}
