/*
 * Creates one RolloverStyle from the font size controller, a RolloverModel2 over that style, and
 * two layers, a RolloverLayer and a CrosshairLayer, that share both. getView exposes the layer
 * list to callers. The remaining methods forward chart settings to the style or the chart to the
 * model. release tears things down in the reverse order: layers, list, model, style.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.q.c.layout.Layer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Owns the rollover style, the rollover model and the layers drawing them.
 */
public class RolloverController extends LifecycleObject {

    private RolloverStyle rolloverState;
    private RolloverModel2 hoverModel;
    private ObjectList listeners;

    public RolloverController(FontSizeController fontSize) {
        super();
        rolloverState = new RolloverStyle(fontSize);
        hoverModel = new RolloverModel2(this.rolloverState);
        // Sized for the two layers added below.
        listeners = new ObjectList(2);
        listeners.add(new RolloverLayer(this.hoverModel, this.rolloverState));
        listeners.add(new CrosshairLayer(this.hoverModel, this.rolloverState));
    } // constructor

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } // if
        // release listeners ...
        for (Layer layer : (Iterable<Layer>)this.listeners) {
            layer.release();
        } // for
        // The layers are released before the list that holds them, while they can still be reached
        // by iteration.
        this.listeners.release();
        this.hoverModel.release();
        this.rolloverState.release();
        super.release();
    } // release

    public ObjectListView getView() { return this.listeners.getView(); }

    public void addSource(final ChartSettings2 context) {
        this.rolloverState.applyTheme(context);
    } // addSource

    /**
     * Hands the settings to the style's applyOptions; no source is detached here.
     */
    public void removeSource(final ChartSettings2 context) {
        this.rolloverState.applyOptions(context);
    } // removeSource

    public void setFormatter(final AbstractChart abstractChart) {
        this.hoverModel.update(abstractChart);
    } // setFormatter

} // class RolloverController
