/*
 * Three constants: resize all, or the next component with or without pushing.
 */
package CVS.ComponentsV2.splitpane;

public enum ResizePushMode
{
    RESIZE_ALL_COMPONENTS,
    RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,
    RESIZE_NEXT_COMPONENT_AND_DO_NOT_PUSH_THE_REST
}
