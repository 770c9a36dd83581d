/*
 * Single lazily created factory that picks the renderer class from a type byte. Type 0 gives
 * ChartInfoPanel2, 1 gives ChartInfoContainer, 2 gives SpreadChartInfoBox, and any other value
 * gives null.
 */
package CVS.chart;

//=====================================================================
class RendererFactory
{
    private static RendererFactory instance = null;

    //---------------------------------------------------------
    public static RendererFactory getInstance()
    {
        if (instance == null)
            instance = new RendererFactory();

        return instance;
    }

    //---------------------------------------------------------
    private RendererFactory()
    {
    }


    /**
     * instantiate a new chart renderer instance; the type selects the
     * renderer class, null for an unknown type
     */
    public AbstractChartRenderer createRenderer(
        byte type,
        ChartHost2 host,
        ComponentBounds bounds,
        FontSizeController controller)
    {
        // Arguments are reordered to bounds, host, controller to match the renderer constructors.
        if (type == 0)
            return new ChartInfoPanel2(bounds, host, controller);
        else if (type == 2)
            return new SpreadChartInfoBox(bounds, host, controller);
        else if (type == 1)
            return new ChartInfoContainer(bounds, host, controller);
        else
            return null;
    }
}
// EOF
