/*
 * Three constants: resize all, the last or the first component.
 */
package CVS.ComponentsV2.splitpane;

public enum ResizeFocus
{
	RESIZE_ALL_COMPONENTS, RESIZE_LAST_COMPONENT, RESIZE_FIRST_COMPONENT
}
