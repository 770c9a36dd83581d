package CVS.chart;

import CVS.LifecycleObject;
import CVS.chart.alarm.ChartAlarm;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The alarms of an {@link AlarmTrackWidget}: one {@link AlarmWidget} per alarm, laid out one after
 * the other along the track's direction, the first one next to the body. Widget actions and
 * balloons go to the track's {@link AlarmEventListener}.
 */
class OrderList
extends LifecycleObject
implements AlarmOwner {
    /**
     * Gap between two alarms, as between the body and the alarms.
     */
    private static final int GAP = 2;

    private AlarmEventListener listener;
    private ObjectList widgets;
    /**
     * Base box, sized by updateLayout. A hovered widget may grow past it; see getOuterX.
     */
    private final Rectangle bounds = new Rectangle();
    private Direction orientation = Direction.LEFT_TO_RIGHT;
    private boolean visible;
    private boolean shown;
    private boolean alwaysShown;
    private boolean hovered;
    private float fontSize = Float.NaN;
    /**
     * Timestamps of the alarms in the order last loaded; alarms not listed follow in the given
     * order.
     */
    private long[] savedOrder = new long[0];

    public OrderList(AlarmEventListener listener) {
        super();
        this.listener = listener;
        this.widgets = new ObjectList(1);
        this.visible = true;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        clearWidgets();
        widgets.release();
        listener = null;
        super.release();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * True when the track shows alarms at all and holds at least one.
     */
    public boolean hasAlarms() {
        return visible && widgets.size() > 0;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * An always shown list ignores setShown(false), e.g. when autohide is off.
     */
    public void setAlwaysShown(boolean alwaysShown) {
        this.alwaysShown = alwaysShown;
    }

    /**
     * Only shown alarms paint and take mouse events.
     */
    private boolean isActive() {
        return hasAlarms() && (shown || alwaysShown);
    }

    private AlarmWidget widgetAt(int i) {
        return (AlarmWidget) widgets.get(i);
    }

    // ------------------------------------------------------------ geometry

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    /**
     * getOuterX, getOuterY, getOuterWidth and getOuterHeight give the box around the widgets as
     * they are now, hovered ones grown included.
     */
    public int getOuterX() {
        return outerBounds().x;
    }

    public int getOuterY() {
        return outerBounds().y;
    }

    public int getOuterWidth() {
        return outerBounds().width;
    }

    public int getOuterHeight() {
        return outerBounds().height;
    }

    private Rectangle outerBounds() {
        Rectangle r = new Rectangle(bounds);
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            r.add(new Rectangle(w.getX(), w.getY(), w.getWidth(), w.getHeight()));
        }
        return r;
    }

    private static boolean isHorizontal(Direction d) {
        return d == Direction.LEFT_TO_RIGHT || d == Direction.RIGHT_TO_LEFT;
    }

    /**
     * Width if laid out in the given direction: the sum of the widget widths and gaps along a
     * horizontal direction, the widest widget along a vertical one. heightFor is the same on the
     * other axis.
     */
    public int widthFor(Direction d) {
        int width = 0;
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            if (isHorizontal(d))
                width += (i > 0 ? GAP : 0) + w.getWidth();
            else
                width = Math.max(width, w.getWidth());
        }
        return width;
    }

    public int heightFor(Direction d) {
        int height = 0;
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            if (isHorizontal(d))
                height = Math.max(height, w.getHeight());
            else
                height += (i > 0 ? GAP : 0) + w.getHeight();
        }
        return height;
    }

    public void setLocation(int x, int y) {
        // Widgets move by the same delta, so their layout is kept.
        int dx = x - bounds.x;
        int dy = y - bounds.y;
        bounds.setLocation(x, y);
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            w.moveTo(w.getX() + dx, w.getY() + dy);
        }
    }

    /**
     * Takes effect at the next updateLayout.
     */
    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
    }

    /**
     * Sizes the base box for the current direction and places the widgets in it.
     */
    public void updateLayout() {
        bounds.setSize(widthFor(orientation), heightFor(orientation));
        placeWidgets();
    }

    /**
     * Places the widgets from the edge next to the body: the left or top edge, or the right or
     * bottom edge for the reversed directions. A grown widget so extends away from the body.
     */
    private void placeWidgets() {
        int x = bounds.x;
        int y = bounds.y;
        if (orientation == Direction.RIGHT_TO_LEFT)
            x = bounds.x + bounds.width;
        else if (orientation == Direction.DOWN_TO_UP)
            y = bounds.y + bounds.height;
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            if (orientation == Direction.RIGHT_TO_LEFT) {
                x -= w.getWidth();
                w.moveTo(x, y);
                x -= GAP;
            } else if (orientation == Direction.DOWN_TO_UP) {
                y -= w.getHeight();
                w.moveTo(x, y);
                y -= GAP;
            } else if (orientation == Direction.UP_TO_DOWN) {
                w.moveTo(x, y);
                y += w.getHeight() + GAP;
            } else {
                w.moveTo(x, y);
                x += w.getWidth() + GAP;
            }
        }
    }

    // ------------------------------------------------------------ painting

    /**
     * The smallest line height of the shown widgets; NaN when none is shown.
     */
    public float measureFontSize(Graphics g) {
        float size = Float.NaN;
        if (!isActive())
            return size;
        for (int i = 0; i < widgets.size(); i++) {
            float s = widgetAt(i).getLineHeight(g);
            size = i == 0 ? s : Math.min(size, s);
        }
        return size;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void paint(Graphics g, InteractionMode mode) {
        if (!isActive())
            return;
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            w.paint(g, mode);
            w.paintExtra(g, fontSize);
        }
    }

    // ------------------------------------------------------------ mouse

    /**
     * The result of the last updateHover.
     */
    public boolean isHovered() {
        return hovered;
    }

    /**
     * A widget under the mouse opens up to show its buttons; the others close.
     */
    public boolean updateHover(int x, int y) {
        if (!isActive()) {
            hovered = false;
            return false;
        }
        boolean any = false;
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            w.handleClick(x, y);
            any = any || w.isSelected();
        }
        hovered = any;
        return any;
    }

    /**
     * Closes every widget and its balloons, and lifts every pressed button.
     */
    public void clearHighlight() {
        for (int i = 0; i < widgets.size(); i++)
            closeWidget(widgetAt(i));
        hovered = false;
    }

    private static void closeWidget(AlarmWidget w) {
        // A point no widget contains: an open widget closes and hides its balloons.
        w.handleClick(Integer.MIN_VALUE, Integer.MIN_VALUE);
        w.unhoverAt(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private boolean contains(int x, int y) {
        if (!isActive())
            return false;
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            if (x >= w.getX() && x < w.getX() + w.getWidth() && y >= w.getY() && y < w.getY() + w.getHeight())
                return true;
        }
        return false;
    }

    /**
     * Mouse press: the button under the mouse is shown pressed.
     */
    public boolean canDrag(int x, int y) {
        if (!isActive())
            return false;
        for (int i = 0; i < widgets.size(); i++) {
            if (widgetAt(i).hoverAt(x, y))
                return true;
        }
        return false;
    }

    /**
     * Mouse release: every pressed button is lifted.
     */
    public boolean canDrop(int x, int y) {
        if (!isActive())
            return false;
        boolean result = false;
        for (int i = 0; i < widgets.size(); i++) {
            boolean lifted = widgetAt(i).unhoverAt(x, y);
            result = result || lifted;
        }
        return result;
    }

    /**
     * Mouse click: the button under the mouse carries out its action. It stops at the first one,
     * since the action may rebuild the widgets.
     */
    public boolean canResize(int x, int y) {
        if (!isActive())
            return false;
        for (int i = 0; i < widgets.size(); i++) {
            if (widgetAt(i).pressAt(x, y))
                return true;
        }
        return false;
    }

    /**
     * Double clicks, context menus and other buttons over an alarm are taken by the track.
     */
    public boolean canSelect(int x, int y) {
        return contains(x, y);
    }

    public boolean canScroll(int x, int y) {
        return contains(x, y);
    }

    public boolean canDragAt(int x, int y, int button) {
        return contains(x, y);
    }

    // ------------------------------------------------------------ alarms

    /**
     * The alarm of the open widget, or null.
     */
    public ChartAlarm getSelectedAlarm() {
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            if (w.isSelected())
                return w.getAlarm();
        }
        return null;
    }

    private int indexOf(ChartAlarm alarm) {
        for (int i = 0; i < widgets.size(); i++) {
            if (widgetAt(i).getAlarm() == alarm)
                return i;
        }
        return -1;
    }

    private void clearWidgets() {
        for (int i = 0; i < widgets.size(); i++) {
            AlarmWidget w = widgetAt(i);
            closeWidget(w);
            w.release();
        }
        widgets.clear();
        hovered = false;
    }

    /**
     * Builds one widget per alarm, in the saved order.
     */
    public void setAlarms(ObjectListView values) {
        clearWidgets();
        if (values != null) {
            ObjectList ordered = sortBySavedOrder(values);
            for (int i = 0; i < ordered.size(); i++)
                widgets.add(new AlarmWidget(this, (ChartAlarm) ordered.get(i)));
            ordered.release();
        }
        updateLayout();
    }

    public void addAlarm(ChartAlarm alarm) {
        if (alarm == null || indexOf(alarm) >= 0)
            return;
        widgets.add(new AlarmWidget(this, alarm));
        updateLayout();
    }

    public void removeAlarm(ChartAlarm alarm) {
        int index = indexOf(alarm);
        if (index < 0)
            return;
        AlarmWidget w = widgetAt(index);
        closeWidget(w);
        w.release();
        widgets.removeIdentity(w);
        updateLayout();
    }

    private ObjectList sortBySavedOrder(ObjectListView values) {
        ObjectList result = new ObjectList(values.size());
        for (long time : savedOrder) {
            for (int i = 0; i < values.size(); i++) {
                ChartAlarm alarm = (ChartAlarm) values.get(i);
                if (alarm.getTimestamp() == time && result.indexOf(alarm) < 0)
                    result.add(alarm);
            }
        }
        for (int i = 0; i < values.size(); i++) {
            Object alarm = values.get(i);
            if (result.indexOf(alarm) < 0)
                result.add(alarm);
        }
        return result;
    }

    /**
     * Writes the alarms' order, by timestamp.
     */
    public void save(XmlNode node) {
        for (int i = 0; i < widgets.size(); i++) {
            XmlNode child = new XmlNode("alarm");
            child.setAttribute("time", String.valueOf(widgetAt(i).getAlarm().getTimestamp()));
            node.addChild(child);
        }
    }

    /**
     * Reads the order that save wrote and puts the current alarms in it.
     */
    public void load(XmlNode node) {
        Vector children = node.getChildren();
        int count = children == null ? 0 : children.size();
        long[] order = new long[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            XmlNode child = (XmlNode) children.elementAt(i);
            String time = child.getAttribute("time");
            if ("alarm".equals(child.getCode()) && time != null)
                order[n++] = Long.parseLong(time);
        }
        savedOrder = java.util.Arrays.copyOf(order, n);
        ObjectList current = new ObjectList(widgets.size());
        for (int i = 0; i < widgets.size(); i++)
            current.add(widgetAt(i).getAlarm());
        setAlarms(current.getView());
        current.release();
    }

    // ------------------------------------------------------------ AlarmOwner

    @Override
    public void enableAlarm(ChartAlarm alarm) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.entitlementActivated(alarm);
    }

    @Override
    public void disableAlarm(ChartAlarm alarm) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.entitlementDeactivated(alarm);
    }

    @Override
    public void editAlarm(ChartAlarm alarm) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.entitlementUpdated(alarm);
    }

    @Override
    public void deleteAlarm(ChartAlarm alarm) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.entitlementRemoved(alarm);
    }

    @Override
    public void triggerAlarm(ChartAlarm alarm) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.entitlementAdded(alarm);
    }

    @Override
    public void resetAlarm(ChartAlarm alarm) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.entitlementCancelled(alarm);
    }

    /**
     * A widget changed size: the widgets are placed again and the track repaints.
     */
    @Override
    public void refreshAlarms() {
        placeWidgets();
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.layoutOverlay();
        l.notifyOwner();
    }

    @Override
    public void showTooltip(AlarmBalloon popup) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.setOverlay(popup);
    }

    @Override
    public void hideTooltip(AlarmBalloon popup) {
        AlarmEventListener l = listener;
        if (l == null)
            return;
        l.detachOverlay(popup);
    }
}
