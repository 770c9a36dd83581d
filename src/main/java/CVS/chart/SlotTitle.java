/*
 * Shows the name of the chart stored in a slot. Clicking it stores the host's chart into an empty
 * slot, or loads the slot's chart into the host. Text comes from a ChartTextLoader, which may
 * return null while a background load runs; refreshText runs from measure and paintExtra and keeps
 * retrying until text arrives. Text containing '~' is split into a title and a subtitle, each in
 * its own TextBlock that fits a font size to its box.
 */
package CVS.chart;

import CVS.i18n.Messages;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Objects;

class SlotTitle extends PrimitiveItem {
    
    private SeriesDescriptor loadedChart;
    /**
     * Set when a changed chart, a new size or an unfinished load means the text blocks must be
     * rebuilt on the next refresh.
     */
    private boolean textStale;

    private TextBlock titleText;
    private TextBlock subtitleText = null;

    private ChartTextLoader loader;
    
    final PrimitiveGroup host;

    public SlotTitle(PrimitiveGroup host, ChartSlot model) {
        super(Objects.requireNonNull(host), model);
        this.host = host;
        titleText = null;
    }

    private void refreshText(Graphics graphics) {
        ChartSlot model = this.getModel();
        if (model == null)
            return;
        
        /*
         * Check whether the chart changed in the current binding.
         */
        if (loadedChart != model.getChart()) {
            // The comparison is by reference, so a different SeriesDescriptor object counts as a
            // change.
            textStale = true;
        }

        /*
         * Get the text to be displayed.
         */
        if (textStale) {
            textStale = false;

            loadedChart = model.getChart();
            if (loadedChart == null) {
                titleText = null;
                subtitleText = null;
            } else {
                if (loader == null) {
                    loader = new ChartTextLoader(this);
                }

                String text = loader.fetchText(loadedChart);
                if (text == null) {
                    titleText = null;
                    subtitleText = null;

                    // No text yet: stay stale so the next measure or paint calls fetchText again,
                    // which then returns the stored text.
                    textStale = true;
                } else {

                    int index = text.indexOf('~');
                    if (index < 0) {
                        this.titleText = new TextBlock(
                            this, 
                            text.trim(), 
                            this.getX() + 2,
                            this.getY() + 2,
                            this.getWidth() - 4,
                            this.getHeight() - 4
                        );
                        this.subtitleText = null;
                    } else {
                        // With an item 40 pixels high each half gets (40-4)/2 = 18: the title
                        // starts at y+2 and the subtitle at y+20 with height 40-18-4 = 18, and
                        // both are 4 pixels narrower than the item.
                        int textHeight = (this.getHeight() - 4) / 2;
                        this.titleText = new TextBlock(
                            this, 
                            text.substring(0, index).trim(), 
                            this.getX() + 2,
                            this.getY() + 2,
                            this.getWidth() - 4,
                            textHeight
                        );
                        
                        String unit = trimUnit(text.substring(index + 1).trim());

                        this.subtitleText = new TextBlock(
                            this,
                            unit,
                            this.getX() + 2,
                            this.getY() + 2 + textHeight,
                            this.getWidth() - 4,
                            this.getHeight() - textHeight - 4
                        );
                    }
                }
            }
        }
    }

    @Override
    public float measure(Graphics graphics) {
        refreshText(graphics);

        float height = super.measure(graphics);

        if (this.titleText != null) {
            float textHeight = this.titleText.fitFontSize(graphics);
            // The item reports the smallest of its own measure and the font sizes fitted to each
            // text block.
            height = Math.min(height, textHeight);
        }

        if (this.subtitleText != null) {
            float textHeight = this.subtitleText.fitFontSize(graphics);
            height = Math.min(height, textHeight);
        }

        return height;
    }

    @Override
    public void paintExtra(Graphics graphics, float height) {
        refreshText(graphics);

        // The do-while(false) is only a block to break out of when there is no title, so the
        // subtitle is still laid out.
        do {
            if (this.titleText == null)
                break;

            this.titleText.layoutText(graphics, height);
        } while (false);

        if (this.subtitleText == null)
            return;

        this.subtitleText.layoutText(graphics, height);
    }

    private String trimUnit(String text) {
        if (text.endsWith("Minutes")) {
            // Drops the last four characters, so "5 Minutes" becomes "5 Min".
            return text.substring(0, text.length() - 4);
        }
        return text;
    }

    @Override
    protected void paintContent(Graphics graphics, InteractionMode state) {
        super.paintContent(graphics, state);

        if (titleText != null) {
            titleText.drawText(graphics, state);
        }
        if (subtitleText != null) {
            subtitleText.drawText(graphics, state);
        }
    }

    @Override
    public void setLocation(int x, int y) {
        // Text blocks are shifted before super.setLocation runs, because the delta is taken from
        // the old getX and getY.
        if (this.getX() != x || this.getY() != y) {
            // Update text area location
            if (titleText != null)
                titleText.shift(x - this.getX(), y - this.getY());
            if (this.subtitleText != null)
                this.subtitleText.shift(x - this.getX(), y - this.getY());
        }

        super.setLocation(x, y);
    }

    @Override
    public void setSize(int width, int height) {
        if (this.getWidth() != width || this.getHeight() != height) {
            // A new size changes the text boxes, so the blocks are rebuilt on the next refresh
            // rather than resized.
            textStale = true;
        }

        super.setSize(width, height);
    }

    @Override
    protected void onClick() {
        ChartSlot model = this.getModel();
        if (model == null)
            return;

        SlotHost panel = this.host.getOwner();
        if (panel == null)
            return;

        // An empty slot saves the host's current chart and shows the tooltip; a filled slot pushes
        // its chart into the host.
        if (model.getChart() == null) {
            model.setChart(panel.getChart());
            showTooltip();
        } else {
            panel.setChart(model.getChart());
        }
    }
    
    @Override
    protected String createTooltipText()
    {
        ChartSlot model = this.getModel();
        if (model != null && model.getChart() != null) {
            HashMap<String, Object> messageMap = new HashMap<>(1);

            messageMap.put("chart", model.getChart().getSymbol());

            return Messages.getMessage("Charts", "id_load_chart", messageMap);
        } else {
            HashMap<String, Object> messageMap = new HashMap<>(1);

            // With no chart in the slot, the host owner's current chart supplies the symbol for
            // the save message.
            messageMap.put("chart", this.host.getOwner().getChart().getSymbol());

            return Messages.getMessage("Charts", "id_save_chart", messageMap);
        }
    }
}
