/*
 * Popup listing one button per order type, stacked vertically in a fixed order of five types and
 * framed with the border color.
 */
package CVS.r.i.order;

import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

class TypeMenu extends PopupContent
{
	private ObjectList items=new ObjectList(3);
	/**
	 * The selector that opened this menu. Its setType closes the menu.
	 */
	final TypeSelector owner;
	public TypeMenu(TypeSelector owner,OrderTypeNames labels)
	{
		super();
		this.owner=owner;
		items.add(new OrderTypeButton(this,OrderType.ORDER,labels));
		items.add(new OrderTypeButton(this,OrderType.OCO,labels));
		items.add(new OrderTypeButton(this,OrderType.OPO,labels));
		items.add(new OrderTypeButton(this,OrderType.OUO_ABSOLUTE,labels));
		items.add(new OrderTypeButton(this,OrderType.OUO_PROPORTIONAL,labels));
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		for(int i=0;i<items.size();++i)
			this.add((OrderTypeButton)items.get(i));
		
		this.setBorder(BorderFactory.createLineBorder(Palette.borderColor));
		this.onAction();
	}
	@Override
	public void dispose()
	{
		if(this.canClose())return;
		// The buttons are disposed before the popup itself.
		for(int i=0;i<items.size();++i)
			((OrderTypeButton)items.get(i)).dispose();
		super.dispose();
	}
}
