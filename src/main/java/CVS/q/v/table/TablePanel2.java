/*
 * Wraps a TableBody in a scroll pane that has no scroll bars of its own, and keeps it in step with
 * an outer scroll pane supplied by the caller. A ScrollBarTracker on the outer vertical bar and a
 * ScrollBarMonitor on the outer horizontal bar feed the scroll and visibility callbacks here,
 * which run updateScroll. updateScroll copies the tracked vertical value into the inner pane and
 * sizes a bottom spacer to match the horizontal bar's height. The panel width follows the body's
 * preferred width. TableModel2 changes pass the model's row count to setWidth2.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.DisposablePanel;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.LookSettings;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class TablePanel2 extends DisposablePanel implements ScrollStateListener, ScrollObserver, TableListener {

    private RowModel model;
    private TableBody body;
    private JScrollPane scrollPane;
    private DisposablePanel footerPanel;
    /**
     * Follows the outer pane's vertical bar; its value is copied into this panel's own scroll
     * pane.
     */
    private ScrollBarTracker verticalSync;
    /**
     * Watches the outer pane's horizontal bar; its visibility and height set the spacer height.
     */
    private ScrollBarMonitor horizontalMonitor;

    /**
     * creates a new table panel from the given data model and style
     */
    public TablePanel2(RowModel model, LookSettings style, JScrollPane pane) {
        this.model = model;

        body = new TableBody(model, style);
        footerPanel = new DisposablePanel();
        // The spacer starts with no height; updateScroll gives it one while the horizontal bar is
        // visible.
        footerPanel.setHeight2(0);
        footerPanel.setBackground(style.getColor(ColorKey.TABLE_BACKGROUND));

        // Both bars are hidden, so the body moves only when updateScroll sets the vertical value.
        scrollPane = new JScrollPane(body,
            JScrollPane.VERTICAL_SCROLLBAR_NEVER,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(footerPanel, BorderLayout.SOUTH);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        setBorder(BorderFactory.createLineBorder(style.getColor(ColorKey.TABLE_GRID)));

        // The panel takes its width from the body's preferred width, so the body is never clipped
        // sideways.
        int width = body.getPreferredSize().width;
        setWidth2(width);

        verticalSync = new ScrollBarTracker(pane.getVerticalScrollBar(), this);
        horizontalMonitor = new ScrollBarMonitor(pane.getHorizontalScrollBar(), this);

        // Sync once at construction so the body starts at the outer pane's current vertical
        // position.
        updateScroll();
        attachModel();
    }

    @Override
    public void dispose() {
        if(canClose()){
            return;
        }
        detachModel();
        // Release both scroll helpers before disposing the body and the superclass.
        verticalSync.release();
        horizontalMonitor.release();
        body.dispose();
        model = null;
        super.dispose();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onScrollChanged2(int min, int def, int max) {
        updateScroll();
    }

    @Override
    public void onShown() {
        updateScroll();
    }

    @Override
    public void onHidden() {
        updateScroll();
    }

    @Override
    public void onScrollChanged(int min, int def, int max) {

    }

    /**
     * keeps the bottom spacer as tall as the visible horizontal scroll bar and mirrors the tracked vertical value
     */
    private void updateScroll(){
        int height = 0;
        if(horizontalMonitor.isVisible()){
            height = horizontalMonitor.getHeight();
        }
        // Resize only when the height actually differs, so unchanged scroll events cause no
        // revalidation.
        if(footerPanel.getPreferredSize().height != height){
            footerPanel.setHeight2(height);
            footerPanel.revalidate();
            footerPanel.repaint();
        }
        int value = verticalSync.getValue();
        // Setting the value on the hidden vertical bar scrolls the body's viewport to match the
        // outer pane.
        scrollPane.getVerticalScrollBar().setValue(value);
    }

    /**
     * recomputes the layout of the table body
     */
    public void refresh(){
        // Only the body's row layout is recomputed; the panel width stays until onChanged or
        // applyStyle runs.
        body.updateLayout();
    }

    private void attachModel(){
        RowModel model = this.model;
        if(model != null){
            model.getModel().addListener(this);
        }
    }

    private void detachModel(){
        RowModel model = this.model;
        if(model != null){
            model.getModel().removeListener(this);
        }
    }

    @Override
    public void onChanged() {
        RowModel model = this.model;
        if(model != null) {
            setWidth2(model.getModel().getRowCount());
            revalidate();
            repaint();
        }
    }

    /**
     * applies the given style data to the given panel
     */
    public void applyStyle(LookSettings style){
        footerPanel.setBackground(style.getColor(ColorKey.TABLE_BACKGROUND));
        body.applyStyle(style);
        setBorder(BorderFactory.createLineBorder(style.getColor(ColorKey.TABLE_GRID)));
        // Restyling the body can change its preferred width, so the panel width is read from it
        // again.
        int bound = body.getPreferredSize().width;
        setWidth2(bound);
    }

}
