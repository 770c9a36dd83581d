/*
 * Kinds of zoom area that a listener can be registered for.
 */
package CVS.q.c.zoom;

public enum ZoomType
{
  TIME_SCALE_ZOOM,  VALUES_SCALE_ZOOM,  CHART_AREA_ZOOM;
  
  private ZoomType() {}
}
