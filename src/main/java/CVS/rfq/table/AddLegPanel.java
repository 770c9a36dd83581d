/*
 * Builds a row that offers adding a new leg: a plus-icon button on the left and a "New Leg" label
 * in a bordered box filling the rest. The label is created here but stored in the owner's
 * labelHolder and styled with that holder's font, so the owning ContractWrapper can reach it
 * later. Callers attach click listeners with addItem and detach them with removeItem, and both
 * pass straight through to the icon button.
 */
package CVS.rfq.table;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.shapes.ColorBorder;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

/**
 * "Add leg" panel
 */
class AddLegPanel extends DisposablePanel {

	private BevelButton iconLabel = new BevelButton("");
	
	final ContractWrapper owner;
	
	public AddLegPanel(ContractWrapper f){
		owner = Objects.requireNonNull(f);
		
		iconLabel.setIcon(IconLoader.loadIcon("plus"));
		
		ComponentPanel imgPanel = new ComponentPanel();
		imgPanel.setLayout(new BorderLayout());
		imgPanel.add(iconLabel, BorderLayout.CENTER);
		
		ComponentPanel textPanel = new ComponentPanel();
		textPanel.setLayout(new BorderLayout());
		
		owner.labelHolder.label = new AutoSizeLabel(Messages.getMessage("General", 
				"New Leg"));
		owner.labelHolder.label.setFont(owner.labelHolder.font);
		textPanel.add(owner.labelHolder.label, BorderLayout.CENTER);
		
		textPanel.setBorder(BorderFactory.createCompoundBorder(new ColorBorder(
				getBackground().darker()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		setLayout(new BorderLayout(5, 5));
		add(imgPanel, BorderLayout.WEST);
		add(textPanel, BorderLayout.CENTER);
		setHeight2(80);
	}
	
	@Override
	public void destroy() {
		// Teardown runs only when canClose() is false; when it is true the method returns before
		// disposing the button or calling the parent.
		if (canClose()) {
			return;
		}
		iconLabel.dispose();
		super.destroy();
	}
	
	public void addItem(StringActionListener l){
		iconLabel.addListener(l);
	}
	
	public void removeItem(StringActionListener l){
		iconLabel.removeListener(l);
	}
	
}
