/*
 * Maps properties to the check box menu items that show them. Each registered property gets the
 * frame's shared property handler, so its item follows later changes. clearAll removes that
 * handler from every key before emptying the map.
 */
package CVS.workspace;

import CVS.properties.Property;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;

class CheckBoxItemRegistry {
	
	/**
	 * Hashtable rejects null keys and values, which is why register returns early on either null.
	 */
	private Hashtable itemsByBar;
	final WorkspacesFrame frame;
	
    public CheckBoxItemRegistry(WorkspacesFrame frame) {
		this.frame=frame;
		itemsByBar=new Hashtable<>();
	}
	
	public void clearAll(){
		Enumeration enumKeys = itemsByBar.keys();
		while (enumKeys.hasMoreElements()) {
			Property key = (Property) enumKeys.nextElement();
	        key.removeChangeListener(frame.propertyChangeHandler);
		}
		itemsByBar.clear();
	}
	
	
	public void register(Property item,JCheckBoxMenuItem jcbmi){
		if(item==null)return;
		if(jcbmi==null)return;
		
		item.addChangeListener(frame.propertyChangeHandler);
	
		itemsByBar.put(item,jcbmi);
		// The item starts in step with the property's present value.
		frame.propertyChangeHandler.propertyChanged(item);
	}
	
	public JCheckBoxMenuItem find(Property key){
		if(key==null)return null;
		return (JCheckBoxMenuItem)itemsByBar.get(key);
	}

}
