/*
 * Behaviour every popup list entry supplies: equality, whether it can be selected, its selected
 * state and an optional style.
 */
package CVS.contract;

public interface PopupItem {
	boolean equals(Object o);
	
	boolean isSelectable();
	
	boolean isSelected();
	
	PopupItemStyle getStyle();
}
