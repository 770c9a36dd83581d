/*
 * Two constants: RESIZE_ALL_COMPONENTS and RESIZE_LAST_COMPONENT.
 */
package CVS.ComponentsV2.splitpane;

public enum ResizeScope
{
    RESIZE_ALL_COMPONENTS,
    RESIZE_LAST_COMPONENT
}
