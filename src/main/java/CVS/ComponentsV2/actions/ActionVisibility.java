/*
 * Two states deciding whether an action counts as shown or hidden.
 */
package CVS.ComponentsV2.actions;

public enum ActionVisibility
{
	SHOW, HIDE
}
