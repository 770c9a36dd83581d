/*
 * Panel that shows a chart view built from a PieChart and turns clicks on the view into slice
 * indexes. setChartData copies the chart's slices, type and title into a PieSliceDefaults model.
 * On the first call it builds the view and layout; on later calls it hands the new model to the
 * existing view. setChartType disposes the view, rebuilds it for the new type and re-applies the
 * highlighted slice. The PieChartControl listener supplies colors when a view is built and
 * receives the index of each clicked slice. dispose detaches the view, releases the model and
 * drops the listener.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.chart.ChartComponent;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.DonutChart;
import CVS.ComponentsV2.chart.SliceClickListener;
import CVS.collections.ObjectList;
import CVS.chart.view.ChartType;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.Slice;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;

/**
 * Contains a pie chart component, and handles slice selection.
 */
class PieChartPreview extends ComponentPanel implements SliceClickListener {
    
    /**
     * Chart model.
     */
    private PieSliceDefaults chartModel;
    
    /**
     * Chart view.
     */
    private ChartComponent chartView;
    
    /**
     * Chart events listener.
     */
    private PieChartControl listener;

    /**
     * Creates a preview component.
     * 
     * @param chart the chart object
     * @param listener event listener
     */
    public PieChartPreview(final PieChart chart, final PieChartControl listener) {
        // The listener must be set before setChartData, because createChartView reads the
        // background and foreground colors from it.
        this.listener = listener;
        
        setChartData(chart);
        // This runs after the view exists, so the view also gets white, replacing the background
        // color taken from the listener in createChartView.
        setBackground(Color.white);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Cleanup runs only when canClose() returns false; otherwise the view, model and listener
        // are kept.
        if (canClose()) {
            return;
        }
        
        super.dispose();
        // The view is detached before the model is released, so the view is gone before its model
        // is.
        removeChartView();
        
        listener = null;
        if (chartModel != null) {
            chartModel.release();
            chartModel = null;
        }
        
        removeAll();
    }

    /**
     * Removes chart component if it exists.
     */
    private void removeChartView() {
        if (chartView == null) {
            return;
        }
        
        // The panel stops listening to the view before it is disposed, so onSliceClicked gets no
        // events from a view that is being torn down.
        remove(chartView);
        chartView.removeSliceListener(this);
        
        chartView.dispose();
        chartView = null;
    }

    /**
     * Builds component layout.
     */
    private void buildLayout() {
        // This runs only when setChartData builds the first view; setChartType later adds rebuilt
        // views into this same BorderLayout.
        setLayout(new BorderLayout());
        
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLoweredBevelBorder(), 
                BorderFactory.createRaisedBevelBorder()));
        
        // chartView is null for the VALUES_ONLY type or when building the view failed, so the
        // panel then shows only its border.
        if (chartView != null) {
            add(chartView);
        }
    }
    
    /**
     * {@inheritDoc}
     * <br><br>
     * Sets font to the chart component.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        
        // During construction the view does not exist yet, so only the panel gets the font;
        // createChartView later applies colors to the view through these overrides.
        if (chartView == null || canClose()) {
            return;
        }
        
        chartView.setFont(font);
    }
    
    /**
     * {@inheritDoc}
     * <br><br>
     * Sets background to the chart.
     */
    @Override
    public void setBackground(Color background) {
        super.setBackground(background);
        
        if (chartView == null || canClose()) {
            return;
        }
        
        chartView.setBackground(background);
    }
    
    /**
     * {@inheritDoc}<br><br>
     * Sets foreground to the chart.
     */
    @Override
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
        
        if (chartView == null || canClose()) {
            return;
        }
        
        chartView.setForeground(foreground);
    }

    /**
     * @param chart new chart data
     */
    public void setChartData(final PieChart chart) {
        // A null chart leaves the current model and view in place.
        if (chart == null) {
            return;
        }
        
        try {
            // createChartModel returns null after a reported failure, and that null is still
            // stored here and used below.
            chartModel = createChartModel(chart);
            // If the first model was VALUES_ONLY, no view was built, so the next call takes this
            // branch again and lays the panel out again.
            if (chartView == null) {
                createChartView(chartModel);
                buildLayout();
            } else {
                chartView.setModel(chartModel);
                chartView.repaint();
            }
            
            repaint();
            
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Chart Preview - Change settings");            
        }
    }

    /**
     * @return new slice model
     */
    private PieSliceDefaults createChartModel(final PieChart chart) {
        try {
            ObjectList slices = new ObjectList();
            // Slices are turned into slice items in the chart's list order.
            for (Slice slice : (Iterable<Slice>) chart.getSliceList()) {
                slices.add(slice.toSliceItem());
            }
            
            PieSliceDefaults model = new PieSliceDefaults();
            model.setModel(slices);
            model.setSliceType(chart.getChartType());
            model.setTitle(chart.getTitle());
            
            return model;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Chart Preview - Create slices");            
        }
        
        return null;
    }

    /**
     * @param chart chart model
     */
    private void createChartView(final PieChart2 chart) {
        try {
            // The VALUES_ONLY type builds no view; chartView is left as it was, which is null on
            // both call paths.
            if (ChartType.VALUES_ONLY.equals(chart.getSliceType())) {
                return;
            }
            
            // A donut type gets the donut view; any other type the pie view.
            if (chart.getSliceType() == ChartType.DONUT) {
                DonutChart donut = new DonutChart(chart);
                // The ChartComponent constructor has already registered the view's listeners.
                chartView = donut;
            } else {
                chartView = new CVS.ComponentsV2.chart.PieChart(chart);
            }
            
            chartView.showMessage(null);
            chartView.addSliceListener(this);
            
            // Colors go through this panel's setBackground and setForeground, so both the panel
            // and the new view receive them; a null listener throws, and the exception is caught
            // and reported below.
            setBackground(listener.getBackgroundColor());
            setForeground(listener.getForegroundColor());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Chart Preview - Init chart");
        }
    }
    
    /**
     * @param type chart type
     */
    public void setChartType(final ChartType type) {
        try {
            
            // If the type has not changed, nothing is rebuilt; a null model throws here, and the
            // exception is reported.
            if (chartModel.getSliceType() == type) {
                return;
            }
            
            // The old view is detached and disposed before the model's type changes, so only one
            // view is ever registered on this panel.
            removeChartView();
            
            chartModel.setSliceType(type);
            createChartView(chartModel);
            // The layout and border already exist, so the new view is added directly instead of
            // going through buildLayout.
            if (chartView != null) {
                add(chartView);                
            }
            // The highlighted slice is set on the model again so that the rebuilt view shows the
            // same selection.
            restoreSelection();
            
            // The component tree changed, so the layout is recomputed before repainting.
            revalidate();
            repaint();
            
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Chart Preview - Update chart type");
        }
    }

    /**
     * Restores slice selection after preview is recreated.
     */
    private void restoreSelection() {
        if (chartModel == null) {
            return;
        }
        
        // The highlighted slice is read before clearSelection runs so that it can be set again
        // afterwards.
        ColorRule selectedSlice = chartModel.getHighlightedSlice();
        chartModel.clearSelection();
        chartModel.setSelectedSlice(selectedSlice);        
    }

    /**
     * Selects a slice in the preview.
     * 
     * @param sliceIndex selected slice index
     */
    public void selectSlice(final int sliceIndex) {
        if (chartModel == null) {
            return;
        }
        
        chartModel.clearSelection();
        
        // The index is used as a position in the model's legend; when no entry is found there, the
        // selection stays cleared and nothing is repainted.
        ColorRule selectedSlice = (ColorRule) chartModel.getLegend().get(sliceIndex);
        if (selectedSlice == null) {
            return;
        }
        
        chartModel.setSelectedSlice(selectedSlice);
                
        repaint();
    }

    /**
     * Moves the preview component.
     * 
     * @param xDiff horizontal offset
     * @param yDiff vertical offset
     */
    public void moveSlice(final int xDiff, final int yDiff) {
        if (chartView == null) {
            return;
        }
        
        // The view and this panel are moved by the same offset.
        chartView.moveBy(xDiff, yDiff);
        moveBy(xDiff, yDiff);
        
        revalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSliceClicked(ColorRule slice, MouseEvent evt) {
        // After dispose both fields are null, so clicks are ignored.
        if (listener == null || chartModel == null) {
            return;
        }
        
        // A negative index means the clicked slice is not in the current model, so the listener is
        // not called.
        int index = chartModel.indexOfSlice(slice);
        if (index < 0) {
            return;
        }
        
        listener.sliceClicked(index);
    }
}
