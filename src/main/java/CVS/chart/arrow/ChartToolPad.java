package CVS.chart.arrow;

import CVS.ComponentsV2.FallbackFont;
import CVS.util.SwingUtils2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import chart.toolbar.ChartToolsModel;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.q.c.layout.IconButton;
import CVS.q.c.layout.TextPainter;
import CVS.q.c.d.c.tooltip.TooltipController;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Iterator;

/**
 * Provides layout and rendering for the chart tool pad.
 * Renders tool buttons, the search and settings controls and the pad label.
 */
public abstract class ChartToolPad extends ToolPadElement
{
    /**
     * Header label text from the message bundle; computeSizes measures it and paint draws it.
     */
    private final String padId;
    private final ObjectList<ToolButton> buttons;

    private ChartToolsModel chart;
    private TooltipController owner;

    private Rectangle textBounds;
    /**
     * Label and control area, not the whole pad; getBounds holds the whole pad.
     */
    private Rectangle padBounds;

    private IconButton settingsButton;
    private IconButton searchButton;

    private int padding;
    private int spacing;

    /**
     * Creates the chart tool pad.
     *
     * @param chartModel UI appearance settings
     * @param items source model for the tool buttons
     * @param x initial pad location
     * @param y initial pad location
     * @param owner tooltip controller used by child buttons
     */
    public ChartToolPad(PadAppearance chartModel, ChartToolsModel items, int x, int y, TooltipController owner)
    {
        super(chartModel);

        // chart and owner must be assigned before createButtons, which reads both fields.
        chart = items;
        this.owner = owner;

        padId = Messages.getMessage("Charts", "id_tools_pad");
        textBounds = new Rectangle();
        padBounds = new Rectangle();

        settingsButton = new IconButton("Settings Small");
        settingsButton.setEnabled(true);

        searchButton = new IconButton("search");
        searchButton.setEnabled(true);

        // The buttons must exist before relayout, since relayout updates their fonts and applySize
        // reads their sizes.
        buttons = createButtons();
        // Lays out at the default origin first; setLocation then lays the children out again at x,
        // y.
        relayout();
        setLocation(x, y);
    }

    /**
     * Releases model references and child resources.
     */
    @Override
    public void release()
    {
        // Repeated calls are no-ops once released.
        if(isReleased2())
            return;

        super.release();

        // Each button is unregistered from the tooltip owner before it is released; owner is
        // cleared only after this loop, which still uses it.
        buttons.forEach(item -> {
            owner.removeSource(item);
            item.release();
        });
        buttons.release();
        settingsButton.release();
        searchButton.release();

        owner = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getBackgroundColor()
    {
        return getChartModel().getBackgroundColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getForegroundColor()
    {
        return getChartModel().getHeaderFgColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getBorderColor()
    {
        return getChartModel().getBorderColor();
    }

    /**
     * Updates sizes and button positions after appearance changes.
     */
    public void relayout()
    {
        // Fonts first, because button sizes depend on them and applySize reads those sizes. Layout
        // last, because it depends on the computed padding and sizes.
        buttons.forEach(item -> item.updateFont());
        computeSizes();
        layoutItems();
    }

    /**
     * Moves the pad and updates child bounds.
     *
     * @param x new pad x location
     * @param y new pad y location
     */
    @Override
    public void setLocation(int x, int y)
    {
        super.setLocation(x, y);
        // Children hold absolute coordinates, so moving the pad alone would leave them behind.
        layoutItems();
    }

    /**
     * Draws the pad frame, header label, controls, separator and tool buttons.
     *
     * @param g graphics context
     */
    public void paint(Graphics g)
    {
        if(!isVisible())
            return;

        // Works on a copy so the hints and paint set here do not leak to the caller; the copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        // This local is the whole pad; the field of the same name is the label area, and both go
        // to paintSeparator.
        Rectangle padBounds = getBounds();
        PadAppearance chartModel = getChartModel();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(getBackgroundColor());
        // Both fill and outline use a corner arc of 6 so the border follows the filled shape.
        g2.fillRoundRect(padBounds.x, padBounds.y, padBounds.width, padBounds.height, 6, 6);

        Color borderColor = getBorderColor();
        g2.setPaint(borderColor);
        g2.drawRoundRect(padBounds.x, padBounds.y, padBounds.width, padBounds.height, 6, 6);
        TextPainter.drawText(g2,padId, textBounds.x, textBounds.y, chartModel.getHeaderFgColor(),
                             getBackgroundColor(), chartModel.getTitleFont());
        settingsButton.paint(g2);
        searchButton.paint(g2);

        paintSeparator(g2, borderColor, padBounds, this.padBounds);
        // Buttons are painted last, so they appear above the frame and the separator.
        buttons.forEach(element -> element.paint(g2));
        g2.dispose();
    }

    /**
     * Creates tool buttons from the tools model.
     *
     * @return button item list
     */
    private ObjectList<ToolButton> createButtons()
    {
        ChartToolsModel items = chart;
        // With no tools model there is no button list.
        if(items == null)
            return null;

        ObjectListView filter = items.getFilter();
        PadAppearance chartModel = getChartModel();
        TooltipController owner = this.owner;

        ObjectList<ToolButton> buttonItems = new ObjectList<>(filter.size());
        filter.forEach(item -> {
            ToolButton button = new ToolButton((ToolButtonModel) item, chartModel);
            // Registered here and removed again in release, so every created button has a matching
            // removal.
            owner.addSource(button);

            buttonItems.add(button);
        });
        return buttonItems;
    }

    /**
     * Returns the spacing used between buttons.
     *
     * @return spacing in pixels
     */
    protected int getSpacing()
    {
        return spacing;
    }

    /**
     * Returns the padding used inside the pad.
     *
     * @return padding in pixels
     */
    protected int getPadding()
    {
        return padding;
    }

    /**
     * Returns the number of tool buttons.
     *
     * @return button count
     */
    protected int getItemCount()
    {
        return buttons.size();
    }

    /**
     * Returns the bounds of the label and control area.
     *
     * @return label and control area bounds
     */
    protected Rectangle getPadBounds()
    {
        return padBounds;
    }

    /**
     * Returns the current button view.
     *
     * @return button view
     */
    protected ObjectListView<ToolButton> getButtons()
    {
        return buttons.getView();
    }

    /**
     * Returns the width of the widest tool button.
     *
     * @return maximum button width
     */
    protected int getMaxButtonWidth()
    {
        // Returns 0 when there are no buttons.
        int width = 0;

        ToolButton item;
        for(Iterator it = buttons.iterator(); it.hasNext(); ) {
            item = (ToolButton) it.next();

            width = Math.max(item.getWidth(), width);
        }
        return width;
    }

    /**
     * Returns the height of the tallest tool button.
     *
     * @return maximum button height
     */
    protected int getMaxButtonHeight()
    {
        int height = 0;

        ToolButton item;
        for(Iterator it = buttons.iterator(); it.hasNext(); ) {
            item = (ToolButton) it.next();

            height = Math.max(item.getHeight(), height);
        }
        return height;
    }

    /**
     * Returns the bounds of the button with the specified label.
     *
     * @param id button label
     * @return button bounds or null when no button matches
     */
    protected Rectangle getButtonBounds(String id)
    {
        if(id == null)
            return null;

        Rectangle found = null;
        ToolButton item;

        for(Iterator it = buttons.iterator(); it.hasNext(); ) {
            item = (ToolButton) it.next();
            // The loop does not stop at a match, so with duplicate labels the last button's bounds
            // are returned.
            if(id.equals(item.getLabel()))
                found = item.getBounds();
        }
        return found;
    }

    /**
     * Computes label, control, padding and spacing sizes from the chart fonts.
     */
    public void computeSizes()
    {
        PadAppearance chartModel = getChartModel();
        // The appearance model is null after release, so nothing is recomputed then.
        if(chartModel == null)
            return;

        Font titleFont = chartModel.getTitleFont();
        int fontSize = titleFont.getSize();

        FontMetrics fm = FallbackFont.getMetrics(titleFont);

        // Padding scales with the title font size and spacing with the bold font size; the int
        // casts truncate.
        padding = (int) SwingUtils2.linearScale(5.0, 10.0, fontSize);
        spacing = (int) SwingUtils2.linearScale(3.0, 8.0, chartModel.getBoldFont().getSize());

        textBounds.width = fm.stringWidth(padId);
        // Only the ascent is used, because layoutItems places the text baseline one ascent below
        // the top of the label area.
        textBounds.height = fm.getAscent();

        // Controls are square, four pixels taller than a text line. A line height of 14 gives 18,
        // which selects the large icon; 12 gives 16, which keeps the small one.
        int controlSize = fm.getHeight() + 4;
        String iconName = controlSize > 16 ? "Settings Large" : "Settings Small";
        settingsButton.setLabel(iconName);
        settingsButton.setSize(controlSize,controlSize);

        searchButton.setLabel("search");
        searchButton.setSize(controlSize,controlSize);

        // Two controls plus two paddings. For example, controlSize 18 and padding 6 give 48, and
        // the area is as wide as the wider of this and the label.
        int controlsWidth = 2 * controlSize + 2 * padding;
        int labelWidth = textBounds.width;
        padBounds.width = Math.max(labelWidth, controlsWidth);
        // Label ascent, then the control row, then padding. For example, 11 + 18 + 6 = 35.
        padBounds.height = textBounds.height + controlSize  + padding;
        // Must run last, because subclasses size the pad from padBounds, padding and spacing set
        // above.
        applySize();
    }

    /**
     * Places the label, controls and buttons inside the pad bounds.
     */
    public void layoutItems()
    {
        Rectangle bounds = getBounds();

        padBounds.x = getStartX();
        // The label area starts one padding below the pad top; its x position is left to the
        // subclass.
        padBounds.y = bounds.y + padding;

        textBounds.x = padBounds.x;
        // textBounds.y is the baseline, one ascent below the top of the area.
        textBounds.y = padBounds.y + textBounds.height;

        // Controls are aligned to the bottom of the label area.
        int controlLine = padBounds.y + padBounds.height - searchButton.getHeight();
        int controlX = textBounds.x + padding;
        searchButton.setLocation(controlX, controlLine);

        // Search sits one padding in from the label's left edge; settings sits one padding in from
        // the label and control area's right edge.
        controlX = padBounds.x + padBounds.width - padding - settingsButton.getWidth();
        settingsButton.setLocation(controlX, controlLine);
        // Runs after padBounds is positioned, because subclasses place the buttons relative to it.
        placeButtons();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateHover(int x, int y)
    {
        boolean hoverChanged = super.updateHover(x, y);
        boolean result = hoverChanged;

        // The controls are only updated while the pointer is inside the label and control band.
        if(isInPadArea(x, y)) {
            result |= searchButton.releaseAt(x,y);
            result |= settingsButton.releaseAt(x,y);
        }

        ToolButton item;
        // Every button is updated, not just the one under the pointer, so buttons the pointer has
        // left lose their hover state.
        for(Iterator it = buttons.iterator(); it.hasNext();) {
            item = (ToolButton) it.next();
            result |= item.updateHover(x,y);
        }
        return result;
    }

    /**
     * Checks whether the point is over the search button.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when hovering over search button
     */
    public boolean isOverSearch(int x, int y)
    {
        return searchButton.isHitDrag(x, y);
    }

    /**
     * Checks whether the point is over the settings button.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when hovering over settings button
     */
    public boolean isOverSettings(int x, int y)
    {
        return settingsButton.isHitDrag(x, y);
    }

    /**
     * Checks whether the point is within the pad content area.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when inside pad body
     */
    public boolean isInPadArea(int x, int y)
    {
        Rectangle bounds = getPadBounds();
        Rectangle pad = getBounds();

        // Left and top edges are exclusive and the right edge inclusive. The band height is
        // padBounds.height from the pad top; for a pad at y = 10 and a band of 35, y runs from 11
        // to 44.
        return (x > pad.x && x <= pad.x + pad.width && y > pad.y && y < pad.y + bounds.height);
    }

    /**
     * Handles click and selects matching tool button.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when a button was hit
     */
    public boolean handleClick(int x, int y)
    {
        boolean clicked = false;
        // Depends on the hover state from the last updateHover call on the pad.
        if(isHovered()) {
            ToolButton item;
            for(Iterator it = buttons.iterator(); it.hasNext();) {
                item = (ToolButton) it.next();
                // The first visible button under the point wins. Selection is passed by label, not
                // by id.
                clicked |= item.isOver(x,y);

                if(clicked) {
                    chart.setSelection(item.getLabel());
                    break;
                }
            }
        }
        return clicked;
    }

    /**
     * Returns the start x coordinate of the label and control area.
     *
     * @return start x
     */
    protected abstract int getStartX();

    /**
     * Applies final pad size.
     */
    protected abstract void applySize();

    /**
     * Places tool buttons inside the pad.
     */
    protected abstract void placeButtons();

    /**
     * Returns anchor point for tooltips of a specific button.
     *
     * @param button button label
     * @return anchor point
     */
    public abstract Point getButtonAnchor(String button);

    /**
     * Paints pad separator.
     *
     * @param g graphics context
     * @param color separator color
     * @param pad pad bounds
     * @param bounds label and control area bounds
     */
    public abstract void paintSeparator(Graphics2D g, Color color, Rectangle pad, Rectangle bounds);
}
