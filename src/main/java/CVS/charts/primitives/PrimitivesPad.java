/*
 * Paints and manages a floating, draggable pad with one button per drawn primitive, laid out three
 * per row under a title strip, plus delete, delete-all and properties buttons along the bottom.
 * Mouse events arrive through handlePress, handleDrag, handleRelease, handleHover and handleClick;
 * pressed buttons yield action tokens that handleAction turns into calls on the ChartView handler.
 * Each primitive button is keyed by a "group~label" token from makeId, and every change to the
 * list re-runs resizePad before laying out buttons, so positions follow the new size. The pad
 * location is written to the drawing settings on drag release, on fitWithin moves and in
 * saveSettings, and read back in applySettings.
 */
package CVS.charts.primitives;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.IconLoader;
import CVS.chart.AbstractChartBox;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.chart.ComponentHost;
import CVS.chart.InteractionMode;
import CVS.chart.PrimitiveInfo;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import app.chart.popup.ChartColors;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * This class is responsible for painting the primitives pad in the chart.
 * It is responsible for layout of its child elements and also handling of actions.
 */
public class PrimitivesPad extends AbstractChartBox {
    /**
     * Height of the title strip at the top of the pad; presses inside it start a drag, and the
     * first row of primitive buttons starts this far, plus a 3-pixel gap, below the pad's top.
     */
    private final static int DRAG_HANDLE_HEIGHT = 15;

    /**
     * Returned by makeId when either id part is null; all four callers compare against it and then
     * do nothing.
     */
    private final static String NO_ID_TOKEN = "noId";

    /**
     * Pad visibility; paint and most mouse handlers return at once while it is false.
     */
    private boolean visible;
    /**
     * Pad rectangle in chart coordinates; its location comes from the locator, saved settings,
     * drags or fitWithin, and its size only from resizePad.
     */
    private Rectangle bounds11;
    /**
     * Title strip area, kept at the same top-left corner as bounds11; a press inside it begins a
     * drag.
     */
    private Rectangle dragHandle;
    /**
     * Last pointer position of an active drag; non-null only between a press on the drag handle
     * and the next release or press elsewhere.
     */
    private Point dragPoint;
    /**
     * Primitive buttons in display order; a button's index alone decides its grid cell.
     */
    private final ObjectList primitives;
    private GlyphIcon deleteButton;
    private GlyphIcon deleteAllButton;
    private GlyphIcon propertiesButton;
    private ComponentHost locator;
    private ChartSettings3 store;
    /**
     * Last area given to fitWithin.
     */
    private Rectangle limits;
    private ChartView handler;
    /**
     * True until the pad has a location, so the locator is consulted at most once, on the first
     * show, and not at all once saved settings supplied one.
     */
    private boolean positioned;
    private Composite backgroundComposite;
    private Composite borderComposite;
    private Font titleFont;
    private String title;
    /**
     * Pixel width of the title in titleFont; zero until the first paint measures it, after which
     * resizePad keeps the pad at least this wide.
     */
    private int titleWidth;

    public PrimitivesPad(ChartSettings2 store,
                         ComponentHost locator,
                         ChartView handler) {
        super(store);

        this.dragHandle = null;
        this.handler = handler;
        this.visible = false;
        // Starts true so the first show asks the locator where to place the pad.
        this.positioned = true;
        this.primitives = new ObjectList();
        this.bounds11 = new Rectangle(0, 0, 0, 0);
        this.locator = locator;
        this.dragHandle = new Rectangle(0, 0, 0, 0);
        this.limits = new Rectangle(0, 0, 0, 0);

        this.deleteButton = new GlyphIcon("deletePrimitive", IconLoader.loadIcon("Erase"), false);
        this.deleteAllButton = new GlyphIcon("deleteAllPrimitives", IconLoader.loadIcon("Erase All"));
        this.propertiesButton = new GlyphIcon("primitiveProperties", IconLoader.loadIcon("Preferences"), false);

        // Keeps only the drawing section of the settings, which holds the saved pad location.
        this.store = store.getDrawing();
    }

    /**
     * Shows or hides the pad and repaints its area; a first show also places it via the locator
     * and lays out the buttons there.
     */
    @Override
    public void setReleased(boolean visible) {
        // An unchanged state returns early, so no repaint is issued.
        if (visible == this.visible) {
            return;
        }

        // A pad with no primitives is never shown; a request to show it becomes a hide.
        if (this.primitives.size() == 0) {
            visible = false;
        }

        if (visible && this.positioned) {
            if (this.locator != null) {
                Point location = this.locator.locate(this);

                if (location != null) {
                    this.bounds11.setLocation(location);
                    this.dragHandle.setLocation(this.bounds11.getLocation());

                    layoutPrimitives();
                }
            }

            this.positioned = false;
        }

        this.visible = visible;
        // The extra 2 pixels cover the outline, which paint draws one pixel wider than the pad.
        this.handler.repaintArea(this.bounds11.x, this.bounds11.y, this.bounds11.width + 2, this.bounds11.height + 2);
    }

    @Override
    public boolean isReleased() {
        return this.visible;
    }

    public boolean isShown() {
        return isReleased();
    }

    /**
     * Created lazily as the default plain font at 12 points and then reused.
     */
    private void ensureFont() {
        if (this.titleFont == null) {
            this.titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(12.0f);
        }
    }


    private void ensureComposites() {
        if (this.backgroundComposite == null) {
            // Background is drawn at 80% opacity so the chart shows through; the title strip uses
            // the fully opaque composite.
            this.backgroundComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
        }

        if (this.borderComposite == null) {
            this.borderComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);
        }
    }

    private void ensureTitle() {
        if (this.title == null) {
            // Title text comes from the "Charts" message bundle and is looked up once.
            this.title = Messages.getMessage("Charts", "primitives_pad_title");
        }
    }

    /**
     * Draws in layers: translucent background, outline, opaque title strip, title text, primitive
     * buttons, then the three action buttons, and restores font and composite afterwards; any
     * Throwable is reported rather than thrown.
     */
    @Override
    public void paint(Graphics g0, InteractionMode mode) {
        try {
            if (!this.visible) {
                return;
            }

            if (this.primitives.size() == 0) {
                return;
            }

            ensureComposites();
            ensureFont();
            ensureTitle();

            // Title width needs font metrics from a Graphics, so the first paint measures it and
            // resizes the pad to fit the title.
            if (this.titleWidth == 0) {
                this.titleWidth = g0.getFontMetrics(this.titleFont).stringWidth(this.title);
                resizePad();
            }

            Graphics2D g = (Graphics2D) g0;
            Composite oldComposite = g.getComposite();
            g.setComposite(this.backgroundComposite);

            // In SELECTION mode all colors come from ChartColors; otherwise the pad is white,
            // outlined in black, with a gray strip and white title text.
            if (mode == InteractionMode.SELECTION) {
                g.setColor(ChartColors.FOREGROUND);
            } else {
                g.setPaint(Color.white);
            }

            // The fill starts one pixel below the outline's top and is one pixel shorter, leaving
            // the top edge to the outline.
            g.fillRect(this.bounds11.x, this.bounds11.y + 1, this.bounds11.width + 1, this.bounds11.height - 1);

            if (mode == InteractionMode.SELECTION) {
                g.setColor(ChartColors.FOREGROUND);
            } else {
                g.setPaint(Color.black);
            }

            g.drawRect(this.bounds11.x, this.bounds11.y, this.bounds11.width + 1, this.bounds11.height);

            g.setComposite(this.borderComposite);

            if (mode == InteractionMode.SELECTION) {
                g.setColor(ChartColors.BACKGROUND);
            } else {
                g.setPaint(Color.GRAY);
            }

            // The 15-pixel height matches DRAG_HANDLE_HEIGHT, so the painted strip is exactly the
            // drag area.
            g.fillRect(this.bounds11.x + 1, this.bounds11.y + 1, this.bounds11.width, 15);

            if (mode == InteractionMode.SELECTION) {
                g.setColor(ChartColors.FOREGROUND);
            } else {
                g.setPaint(Color.white);
            }

            Font oldFont = g.getFont();
            g.setFont(this.titleFont);

            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            Graphics2D g2 = (Graphics2D) g0;
            // Current hints are saved and desktop text hints applied only for the title, then
            // restored before the buttons paint.
            Map oldHints = cache.getHints(g2);
            cache.setHints(g2, cache.getDesktopHints());

            // Baseline sits 12 pixels below the pad's top, inside the 15-pixel strip, with a
            // 6-pixel left inset.
            g.drawString(this.title, bounds11.x + 6, bounds11.y + 15 - 3);

            cache.setHints(g2, oldHints);

            Iterator iterator = this.primitives.iterator();

            while (iterator.hasNext()) {
                GlyphIcon button = (GlyphIcon) iterator.next();
                button.paint(g0, mode);
            }

            this.deleteButton.paint(g0, mode);
            this.deleteAllButton.paint(g0, mode);
            this.propertiesButton.paint(g0, mode);

            g.setFont(oldFont);
            g.setComposite(oldComposite);
        } catch (Throwable eii) {
            ErrorReporter.report(eii, this.getClass(), "Charts - paint the primitives pad");
        }
    }

    /**
     * A token already present is ignored; otherwise the new button goes into the next grid cell,
     * the pad grows, and the bottom buttons move to the new bottom edge.
     */
    public void addPrimitive(String groupId, String id, String icon) {
        if (hasPrimitive(groupId, id)) {
            return;
        }

        createPrimitive(icon, groupId, id);

        resizePad();

        layoutButtons();
    }

    private void createPrimitive(String icon, String groupId, String id) {
        String aToken = makeId(groupId, id);

        if (aToken.equals(NO_ID_TOKEN)) {
            return;
        }

        try {
            ImageIcon theIcon = DrawingRegistry.getInstance().getIcon(icon, false);
            GlyphIcon primitive = new GlyphIcon(aToken, theIcon);
            // Cell from the current count before adding: with 16-pixel icons and 4 buttons already
            // present, index 4 gives column 1, row 1, so x = pad x + 3 + 19 and y = pad y + 15 + 3
            // + 19.
            primitive.setLocation(this.bounds11.x + 3 + (this.primitives.size() % 3) * (3 + primitive.getIconWidth()),
                                  this.bounds11.y + DRAG_HANDLE_HEIGHT + 3 + (this.primitives.size() / 3) * (3 + primitive.getIconHeight()));
            this.primitives.add(primitive);
        } catch (Exception ourE) {
            ErrorReporter.report(ourE, this.getClass(), "Primitives Pad - Create primitive icon button");
        }
    }

    /**
     * Linear search comparing the token against each button's text; null entries are skipped.
     */
    private boolean hasPrimitive(String groupId, String id) {
        if (this.primitives == null) {
            return false;
        }

        String aToken = makeId(groupId, id);

        if (aToken.equals(NO_ID_TOKEN)) {
            return false;
        }

        boolean result = false;

        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon primitive = (GlyphIcon) this.primitives.get(i);

            if (primitive == null) {
                continue;
            }

            if (aToken.equals(primitive.getText())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Removes the first button whose text matches the token, disables delete and properties
     * whichever button was removed, then resizes and re-lays out so later buttons shift back a
     * cell.
     */
    public void removePrimitive(String groupId, String id) {
        String aToken = makeId(groupId, id);

        if (aToken.equals(NO_ID_TOKEN)) {
            return;
        }

        GlyphIcon theIcon = null;
        Iterator iterator = this.primitives.iterator();

        while (iterator.hasNext()) {
            GlyphIcon aButton = (GlyphIcon) iterator.next();

            if (aToken.equals(aButton.getText())) {
                theIcon = aButton;
                break;
            }
        }

        this.primitives.removeIdentity(theIcon);

        this.deleteButton.setEnabled(false);
        this.propertiesButton.setEnabled(false);

        resizePad();

        layoutPrimitives();
    }

    /**
     * Recomputes every cell from its index using each button's own icon size, then moves the
     * bottom buttons, so it must run after resizePad when the pad size changes.
     */
    private void layoutPrimitives() {
        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon primitive = (GlyphIcon) this.primitives.get(i);
            primitive.setLocation(this.bounds11.x + 3 + (i % 3) * (3 + primitive.getIconWidth()),
                                  this.bounds11.y + DRAG_HANDLE_HEIGHT + 3 + (i / 3) * (3 + primitive.getIconHeight()));
        }

        layoutButtons();
    }

    /**
     * Each button is released before the list is cleared; resizePad then returns early on the
     * empty list, leaving the old size in bounds11.
     */
    public void clearPrimitives() {
        Iterator iterator = this.primitives.iterator();

        while (iterator.hasNext()) {
            GlyphIcon primitive = (GlyphIcon) iterator.next();
            primitive.release();
        }

        this.primitives.clear();

        resizePad();
    }

    /**
     * Replaces the whole content: clears first, then builds a button for each entry and resizes
     * once at the end.
     */
    public void loadPrimitives(ObjectListView primitives) {
        clearPrimitives();

        if (primitives.size() == 0) {
            return;
        }

        Iterator iterator = primitives.iterator();

        while (iterator.hasNext()) {
            PrimitiveInfo primitive = (PrimitiveInfo) iterator.next();
            createPrimitive(primitive.getId(), primitive.getLabel(), primitive.getGroupId());
        }

        resizePad();

        layoutButtons();
    }

    /**
     * The three bottom buttons have fixed tokens; any other token is a primitive's "group~label"
     * and is split at the first '~', so "lines~trend1" selects group "lines", label "trend1".
     */
    private void handleAction(String actionToken) {
        if (actionToken.equals("deletePrimitive")) {
            deleteSelected();
        } else if (actionToken.equals("deleteAllPrimitives")) {
            deleteAll();
        } else if (actionToken.equals("primitiveProperties")) {
            GlyphIcon primitive = getSelectedPrimitive();

            // Properties open only for a selected primitive; with none selected nothing happens.
            if (primitive == null) {
                return;
            }

            String fullId = primitive.getText();
            int separatorIndex = fullId.indexOf('~');
            showProperties(fullId.substring(0, separatorIndex), fullId.substring(separatorIndex + 1));
        } else {
            int separatorIndex = actionToken.indexOf('~');
            selectPrimitive(actionToken.substring(0, separatorIndex),
                            actionToken.substring(separatorIndex + 1));
        }
    }

    /**
     * Sizes the pad from the first button's icon size: with 16-pixel icons and 5 buttons, width =
     * 3*19+3 = 60 unless the title needs more, height = 1*19 + 19 for the partial row + 15 + 3 +
     * 25 = 81. An empty list leaves the size unchanged.
     */
    private void resizePad() {
        if (this.primitives.size() == 0) {
            return;
        }

        int requestedWidth = (3 * (3 + ((GlyphIcon) this.primitives.first()).getIconWidth())) + 3;
        // The pad is at least the title width plus 12 pixels of margin.
        int width = Math.max(requestedWidth, 9 + this.titleWidth + 3);
        int height = this.primitives.size() / 3 * (3 + ((GlyphIcon) this.primitives.first()).getIconHeight());

        if (this.primitives.size() % 3 > 0) {
            height += 3 + ((GlyphIcon) this.primitives.first()).getIconHeight();
        }

        // The extra 25 pixels reserve the bottom row for the delete, delete-all and properties
        // buttons.
        height += DRAG_HANDLE_HEIGHT + 3 + 25;

        this.bounds11.setSize(width, height);
        this.dragHandle.setBounds(this.bounds11.x, this.bounds11.y, this.bounds11.width, DRAG_HANDLE_HEIGHT);
    }

    /**
     * Moves the pad by the pointer delta, clamped so it stays inside the chart bounds: with chart
     * x = 0, pad x = 10 and a delta of -25, the delta becomes -10 and the pad stops at x = 0.
     */
    @Override
    public boolean handleDrag(int x, int y) {
        if (this.dragPoint == null) {
            return false;
        }

        if (!this.visible) {
            return false;
        }

        if (this.primitives.size() == 0) {
            return false;
        }

        Rectangle bounds = this.handler.getChartBounds();
        int deltaX = x - this.dragPoint.x;
        int deltaY = y - this.dragPoint.y;

        if (this.bounds11.x + deltaX < bounds.x) {
            deltaX = bounds.x - this.bounds11.x;
        }

        if (this.bounds11.y + deltaY < bounds.y) {
            deltaY = bounds.y - this.bounds11.y;
        }

        if (this.bounds11.x + this.bounds11.width + deltaX > bounds.x + bounds.width) {
            deltaX = bounds.x + bounds.width - this.bounds11.x - this.bounds11.width;
        }

        if (this.bounds11.y + this.bounds11.height + deltaY > bounds.y + bounds.height) {
            deltaY = bounds.y + bounds.height - this.bounds11.y - this.bounds11.height;
        }

        int newX = this.bounds11.x + deltaX;
        int newY = this.bounds11.y + deltaY;

        // The grab point advances by the applied, clamped delta, not by the raw pointer motion, so
        // travel past an edge is ignored until the pointer comes back to the grab point.
        this.dragPoint.setLocation(this.dragPoint.x + deltaX, this.dragPoint.y + deltaY);
        this.bounds11.setLocation(newX, newY);
        this.dragHandle.setLocation(this.bounds11.getLocation());

        layoutPrimitives();

        return true;
    }

    /**
     * Pointer entry is never reported as handled.
     */
    public boolean mouseEntered(int x, int y) {
        return false;
    }

    /**
     * True anywhere inside the pad; the buttons are also tested one by one, which matters only for
     * a button lying outside bounds11.
     */
    @Override
    public boolean isOverButton(int x, int y) {
        if (this.bounds11.contains(x, y)) {
            return true;
        }

        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon primitive = (GlyphIcon) this.primitives.get(i);

            if (primitive.isInside(x, y)) {
                return true;
            }
        }

        if (this.deleteAllButton.isInside(x, y)) {
            return true;
        } else if (this.deleteButton.isInside(x, y)) {
            return true;
        } else if (this.propertiesButton.isInside(x, y)) {
            return true;
        }

        return false;
    }

    /**
     * Every primitive's hover is updated with no short-circuit so earlier hovers can clear; the
     * action buttons are tried in order and later ones are not asked once one returns true. Any
     * point inside the pad counts as handled.
     */
    @Override
    public boolean handleHover(int x, int y) {
        boolean result = false;

        if (!this.visible) {
            return result;
        }

        if (this.primitives.size() == 0) {
            return result;
        }

        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon button = (GlyphIcon) this.primitives.get(i);
            result |= button.updateHover(x, y);
        }

        if (this.deleteAllButton.updateHover(x, y)) {
            result = true;
        } else if (this.deleteButton.updateHover(x, y)) {
            result = true;
        } else if (this.propertiesButton.updateHover(x, y)) {
            result = true;
        } else if (this.bounds11.contains(x, y)) {
            result = true;
        }

        return result;
    }

    /**
     * Asks every primitive button to consume its interaction, with no short-circuit, and reports
     * whether any did.
     */
    @Override
    public boolean resetSelection() {
        boolean result = false;

        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon button = (GlyphIcon) this.primitives.get(i);
            result |= button.consumeInteraction();
        }

        return result;
    }

    /**
     * A press in the drag handle starts a drag and nothing else; any other press ends it. Inside
     * the pad, primitive buttons are tried first, then the action buttons, and the press is
     * reported as handled anywhere inside the pad even if no button took it.
     */
    @Override
    public boolean handlePress(int x, int y) {
        if (!this.visible) {
            return false;
        }

        if (this.primitives.size() == 0) {
            return false;
        }


        if (this.dragHandle.contains(x, y)) {
            if (this.dragPoint == null) {
                this.dragPoint = new Point(x, y);
            } else {
                this.dragPoint.setLocation(x, y);
            }

            return true;
        }

        this.dragPoint = null;

        if (this.bounds11.contains(x, y)) {
            for (int i = 0; i < this.primitives.size(); i++) {
                GlyphIcon button = (GlyphIcon) this.primitives.get(i);

                if (button.press(x, y)) {
                    // A pressed primitive is marked selected and enables delete and properties
                    // before its token is dispatched to select it in the chart.
                    button.setSelected(true);

                    this.deleteButton.setEnabled(true);
                    this.propertiesButton.setEnabled(true);

                    handleAction(button.getText());
                    return true;
                }
            }

            if (this.deleteButton.press(x, y)) {
                handleAction(this.deleteButton.getText());
                return true;
            } else if (this.deleteAllButton.press(x, y)) {
                handleAction(this.deleteAllButton.getText());
                return true;
            } else if (this.propertiesButton.press(x, y)) {
                handleAction(this.propertiesButton.getText());
                return true;
            }
        }

        if (this.bounds11.contains(x, y)) {
            return true;
        }

        return false;
    }

    /**
     * The first primitive that consumes the press ends that loop; an active drag ends here and its
     * final location is saved.
     */
    @Override
    public boolean handleRelease(int x, int y) {
        boolean result = false;

        if (!this.visible) {
            return result;
        }

        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon button = (GlyphIcon) this.primitives.get(i);

            if (button.consumePress(x, y)) {
                result = true;
                break;
            }
        }

        if (this.dragPoint != null) {
            result = true;
            this.dragPoint = null;

            this.store.setPrimitivesPad(this.bounds11.x, this.bounds11.y);
        }

        if (this.deleteButton.consumePress(x, y)) {
            result = true;
        } else if (this.deleteAllButton.consumePress(x, y)) {
            result = true;
        } else if (this.propertiesButton.consumePress(x, y)) {
            result = true;
        }

        return result;
    }

    /**
     * A click on any primitive opens properties through the same path as the properties button,
     * which acts on the selected primitive.
     */
    @Override
    public boolean handleClick(int x, int y) {
        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon button = (GlyphIcon) this.primitives.get(i);

            if (button.isHit(x, y)) {
                handleAction("primitiveProperties");
                return true;
            }
        }

        return false;
    }

    /**
     * Pulls the pad into the given area, checking bottom and right before top and left, so a pad
     * larger than the area ends up aligned to the area's top-left corner.
     */
    public void fitWithin(int x, int y, int width, int height) {
        this.limits.setBounds(x, y, width, height);

        boolean popupMoved = false;

        // With area y = 0, height 100 and a pad at y = 90 of height 40, 130 >= 100 so y becomes
        // max(0, 60) = 60; a pad exactly touching the edge also counts as moved.
        if (this.bounds11.y + this.bounds11.height >= y + height) {
            this.bounds11.y = Math.max(y, y + height - this.bounds11.height);
            popupMoved = true;
        }

        if (y > this.bounds11.y) {
            this.bounds11.y = y;
            popupMoved = true;
        }

        if (this.bounds11.x + this.bounds11.width >= x + width) {
            this.bounds11.x = Math.max(x, x + width - this.bounds11.width);
            popupMoved = true;
        }

        if (x > this.bounds11.x) {
            this.bounds11.x = x;
            popupMoved = true;
        }

        // Only a moved pad gets its handle and buttons relaid and its location saved.
        if (popupMoved) {
            this.dragHandle.setBounds(this.bounds11.x, this.bounds11.y, this.bounds11.width, DRAG_HANDLE_HEIGHT);

            layoutPrimitives();

            this.store.setPrimitivesPad(this.bounds11.x, this.bounds11.y);
        }
    }

    /**
     * Returns the whole chart area, not the pad; the pad rectangle is given by getHitArea.
     */
    @Override
    public Rectangle getBounds() {
        return this.handler.getChartBounds();
    }

    @Override
    public Rectangle getHitArea() {
        return this.bounds11;
    }

    /**
     * Bottom buttons sit 5 pixels into the reserved 25-pixel strip, starting 26 pixels from the
     * left with 5-pixel gaps: a pad at y = 100 of height 81 puts them at y = 161.
     */
    private void layoutButtons() {
        int y = this.bounds11.y + this.bounds11.height - 25 + 5;

        int x = this.bounds11.x + 1 + 25;

        this.deleteButton.setLocation(x, y);
        this.deleteAllButton.setLocation(x + this.deleteButton.getIconWidth() + 5, y);
        this.propertiesButton.setLocation(x + this.deleteButton.getIconWidth() + this.deleteAllButton.getIconWidth() + 10, y);
    }

    private void selectPrimitive(String groupId, String labelId) {
        this.handler.select(groupId, labelId, true);
    }

    private void deleteSelected() {
        this.handler.deleteSelected();
    }

    private void deleteAll() {
        this.handler.deleteAll();
    }

    private void showProperties(String groupId, String labelId) {
        this.handler.showProperties(groupId, labelId);
    }

    /**
     * A saved location with either coordinate zero is treated as none saved; a usable one is
     * applied and clears positioned so the locator is skipped. Visibility then follows the saved
     * flag, which setReleased still forces to hidden while the pad is empty.
     */
    @Override
    public void applySettings(ChartSettings2 store) {
        Point point = store.getDrawing().getPrimitivesPad();

        if (this.bounds11 != null && point.x != 0 && point.y != 0) {
            this.bounds11.setLocation(point);

            if (this.dragHandle != null) {
                this.dragHandle.setLocation(point);
            }

            layoutPrimitives();

            this.positioned = false;
        }

        setReleased(store.getDrawing().isPrimitivePadEnabled());
    }

    /**
     * Stores the current pad location and whether the pad is shown.
     */
    @Override
    public void saveSettings(ChartSettings2 store) {
        ChartSettings3 primitives = store.getDrawing();

        if (this.bounds11 != null) {
            primitives.setPrimitivesPad(this.bounds11.getLocation().x, this.bounds11.getLocation().y);
        }

        primitives.setPrimitivePadEnabled(this.visible);
    }

    /**
     * Builds the "group~label" token that identifies a primitive button.
     */
    private String makeId(String groupId, String labelId) {
        if (groupId == null || labelId == null) {
            return NO_ID_TOKEN;
        } else {
            return groupId + "~" + labelId;
        }
    }

    /**
     * Shows a primitive that has just been built: its button is added unless the pad holds it
     * already. The drawing name picks the icon.
     */
    public void updatePrimitive(String groupId, String id, String drawingName) {
        addPrimitive(groupId, id, drawingName);
    }

    /**
     * Sets the flag on the first button with the token, then enables delete and properties only if
     * some button is selected afterwards.
     */
    public void setPrimitiveSelected(String groupId, String labelId, boolean b) {
        String aToken = makeId(groupId, labelId);

        if (aToken.equals(NO_ID_TOKEN)) {
            return;
        }

        Iterator iterator = this.primitives.iterator();

        while (iterator.hasNext()) {
            GlyphIcon primitive = (GlyphIcon) iterator.next();

            if (aToken.equals(primitive.getText())) {
                primitive.setSelected(b);
                break;
            }
        }

        boolean isPrimitive = getSelectedPrimitive() != null;

        this.deleteButton.setEnabled(isPrimitive);
        this.propertiesButton.setEnabled(isPrimitive);
    }

    /**
     * Returns the first selected button in list order; a null entry ends the scan with null.
     */
    private GlyphIcon getSelectedPrimitive() {
        if (this.primitives == null) {
            return null;
        }

        GlyphIcon result = null;

        for (int i = 0; i < this.primitives.size(); i++) {
            GlyphIcon primitive = (GlyphIcon) this.primitives.get(i);

            if (primitive == null) {
                result = null;
                break;
            }

            if (primitive.isSelected()) {
                result = primitive;
                break;
            }
        }

        return result;
    }

    /**
     * Keeps only buttons whose token contains one of the ids as a substring, so id "trend" keeps
     * "lines~trend1". The walk runs backwards so removing an entry does not shift the indices
     * still to be visited.
     */
    public void filterPrimitives(ObjectList ids) {
        ObjectList copyOfPrimitives = this.primitives;

        for (int i = copyOfPrimitives.size() - 1; i >= 0; i--) {
            GlyphIcon primitive = (GlyphIcon) copyOfPrimitives.get(i);
            String fullId = primitive.getText();

            boolean found = false;
            Iterator iterator = ids.iterator();

            while (iterator.hasNext()) {
                String id = (String) iterator.next();

                if (fullId.contains(id)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                this.primitives.removeIdentity(primitive);
            }
        }

        resizePad();

        layoutPrimitives();
    }

    /**
     * Hit test against the pad rectangle, answering false when there is none.
     */
    @Override
    public boolean contains(int x, int y) {
        Rectangle bounds = getHitArea();
        return (bounds != null) ? bounds.contains(x, y) : false;
    }
}
