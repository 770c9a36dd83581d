/*
 * Menu entry data: the key, its label looked up in the "MenuItems" messages, and an icon. toString
 * returns the label for display, and getDescription maps the key through toInternalName; the
 * parent is only null-checked.
 */
package CVS.workspace;

class MenuEntry2 {

	private String 				key;
	
	private String 				label;

	private javax.swing.ImageIcon 			icon;

	public MenuEntry2(NewFrameDialog2 parent, String menuKey, javax.swing.ImageIcon menuIcon) {
		java.util.Objects.requireNonNull(parent);
		key = menuKey;
		label = CVS.i18n.Messages.getMessage("MenuItems", menuKey);
		icon = menuIcon;
	}

	public String getLabel() { return label; }
	@Override
	public String toString() { return getLabel(); }
	
	public javax.swing.ImageIcon getIcon() {
		return icon;
	}

	public String getDescription() {
		return CVS.contentpanes.CVSModulesFactory.toInternalName(key);
	}
}
