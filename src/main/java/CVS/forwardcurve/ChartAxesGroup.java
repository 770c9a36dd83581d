package CVS.forwardcurve;

/**
 * Holds three overlay groups. Group A holds the popup and tooltip layers, group C holds the marker
 * and mouse handler layers, and group B starts empty.
 */
class ChartAxesGroup extends CVS.LifecycleObject {
    private BoundedCompositeLayer groupA;
    private BoundedCompositeLayer groupB;
    private BoundedCompositeLayer groupC;

    private ScrollMarker gridGroupRenderer;
    private HoverPopupLayer titleModel;
    private CurveMouseHandler legendRenderer;
    private TooltipLayer statusRenderer;

    /**
     * Creates decoration groups and layers.
     *
     * @param host layer host
     */
    public ChartAxesGroup(LayerHost host) {
        groupA = new BoundedCompositeLayer();
        groupB = new BoundedCompositeLayer();
        groupC = new BoundedCompositeLayer();

        titleModel = new HoverPopupLayer(host);
        groupA.addChild(titleModel);

        // The marker and the mouse handler are built on the popup and tooltip layers, so those
        // layers are created first.
        gridGroupRenderer = new ScrollMarker(host, titleModel);
        groupC.addChild(gridGroupRenderer);

        statusRenderer = new TooltipLayer(host);
        groupA.addChild(statusRenderer);

        legendRenderer = new CurveMouseHandler(host, statusRenderer);
        groupC.addChild(legendRenderer);
    }

    /**
     * Releases group and layers.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Each layer is removed from its group before it is released. The groups themselves are
        // released only after all their children are gone.
        groupC.removeChild(legendRenderer);
        legendRenderer.release();

        groupA.removeChild(statusRenderer);
        statusRenderer.release();

        groupC.removeChild(gridGroupRenderer);
        gridGroupRenderer.release();

        groupA.removeChild(titleModel);
        titleModel.release();

        groupA.release();
        groupB.release();
        groupC.release();

        super.release();
    }

    /**
     * Returns group A composite.
     *
     * @return group A
     */
    public BoundedCompositeLayer getGroupA() {
        return groupA;
    }

    /**
     * Returns group B composite.
     *
     * @return group B
     */
    public BoundedCompositeLayer getGroupB() {
        return groupB;
    }

    /**
     * Returns group C composite.
     *
     * @return group C
     */
    public BoundedCompositeLayer getGroupC() {
        return groupC;
    }

    /**
     * Applies a theme to all groups.
     *
     * @param theme theme
     */
    public void setTheme(ForwardCurveSettings theme) {
        groupA.apply(theme);
        groupB.apply(theme);
        groupC.apply(theme);
    }

    /**
     * Removes a theme from all groups.
     *
     * @param theme theme
     */
    public void removeTheme(ForwardCurveSettings theme) {
        groupA.revert(theme);
        groupB.revert(theme);
        groupC.revert(theme);
    }

    /**
     * Propagates new series to all groups.
     *
     * @param series series content
     */
    public void setSeries(ForwardCurveSession series) {
        // Every group receives the session through processEvent.
        groupA.processEvent(series);
        groupB.processEvent(series);
        groupC.processEvent(series);
    }

    /**
     * Sets bounds for all groups.
     *
     * @param x left edge in pixels
     * @param y top edge in pixels
     * @param w width in pixels
     * @param h height in pixels
     */
    public void setBounds(int x, int y, int w, int h) {
        groupA.setBounds(x, y, w, h);
        groupB.setBounds(x, y, w, h);
        groupC.setBounds(x, y, w, h);
    }
}
