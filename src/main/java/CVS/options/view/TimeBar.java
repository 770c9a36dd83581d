/*
 * Draws a thin session-progress bar. The session from open to close is split into hourly blocks,
 * and a triangle marker sits at the pixel position of the block nearest the exchange time. Resize,
 * move and show events recompute the pixel positions. A DelegatingTask repeats every 30 seconds
 * from construction, and hovering runs a one-second DeferredTask for the time-remaining tooltip.
 * blockPositions is written by the resize path and read while painting, so every access locks on
 * that list. dispose() cancels both tasks and removes the listeners.
 */
package CVS.options.view;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ui.format.LocalizedText;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.themes.ColorUtils;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class TimeBar extends TransparentPanel {
    private final TimeBarMouseListener mouseListener;
    private Color accentColor;
    private Color markerColor;
    /**
     * One DateTime per hour starting at the open time, built once in the constructor; blockCount
     * is fixed from it.
     */
    private final List blocks;
    private final int blockCount;
    private int currentBlockIndex;
    private final DelegatingTask repaintTask;
    private final SessionMonitor timeModel;
    private final GeneralPath markerShape;
    /**
     * Pixel x offsets with max(blockCount - 1, 1) entries, one fewer than the blocks when there
     * are two or more.
     */
    private final List blockPositions;
    private final ComponentListener resizeListener;
    private DeferredTask tooltipTimer;
    private final JToolTip tooltip;

    public TimeBar(SessionMonitor timeMonitor) {
        this.timeModel = timeMonitor;
        this.blockPositions = new ArrayList<>();
        this.blocks = computeTimeBlocks();
        this.blockCount = blocks.size();
        this.resizeListener = new TimeBarResizeListener(this);
        this.addComponentListener(resizeListener);
        this.markerShape = new GeneralPath();
        this.markerColor = Color.WHITE;
        this.accentColor = LookSettings.DARK_BLUE;
        this.repaintTask = new DelegatingTask(this);
        this.tooltip = new JToolTip();
        tooltip.setComponent(this);
        ToolTipManager mgr = ToolTipManager.sharedInstance();
        mgr.registerComponent(this);
        this.mouseListener = new TimeBarMouseListener(this);
        this.addMouseListener(mouseListener);
        // Starts immediately and repeats every 30000 ms.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(repaintTask, 0L, 30000L);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        synchronized (blockPositions) {
            this.blockPositions.clear();
        }
        if (this.tooltipTimer != null && !this.tooltipTimer.isFinished()) {
            this.tooltipTimer.cancelSafely();
            this.tooltipTimer = null;
        }
        repaintTask.cancelSafely();
        blocks.clear();
        this.removeComponentListener(resizeListener);
        ToolTipManager mgr = ToolTipManager.sharedInstance();
        mgr.unregisterComponent(this);
        this.removeMouseListener(mouseListener);
        super.dispose();
    }
    
    private void updateBlockPositions() {
        int width = this.getSize().width;
        width -= 8;
        int bp = Math.max(blockCount - 1, 1);
        int bw = width / bp;
        int shift = 5;
        synchronized (this.blockPositions)
        {
            this.blockPositions.clear();
            // Example: a 108-pixel-wide bar gives width 100; 8 blocks give bp 7 and bw 14, with
            // remainder 2. Base positions are 5, 19, 33, ..., 89. The loop adds 2 to the first and
            // 1 to the second, giving 7, 20, 33, ...
            int delta = width % (bp);
            int acc = delta;
            List blocks = IntStream.iterate(shift, x -> x + bw)
                    .limit(bp)
                    .boxed().collect(Collectors.toList());
            // spread the remainder over the first positions, decreasing by one each step
            for (int i = 0; i < acc; i++) {
                blocks.set(i, (Integer)blocks.get(i) + delta--);
            }
            this.blockPositions.addAll(blocks);
        }
    }

    final void refresh() {
        // Positions must be rebuilt before the repaint, because paintComponent reads them.
        updateBlockPositions();
        this.repaint();
    }

    private List computeTimeBlocks() {
        int hour = 3600000;
        DateTime openTime = timeModel.getSession().getOpenTime();
        DateTime closeTime = timeModel.getSession().getCloseTime();
        try {
            // Whole hours between open and close, plus one. For example, 9:30 to 16:00 is 6.5
            // hours, giving 6 + 1 = 7 blocks at 9:30, 10:30, ..., 15:30.
            long delta = ((closeTime.getMillis() - openTime.getMillis()) / hour) + 1;
            if (delta < 1) {
                return Collections.emptyList();
            }
            List blocks = LongStream.iterate(openTime.getMillis(), x -> x + hour)
                    .limit(delta).boxed()
                    .map(DateTime::new)
                    .collect(Collectors.toList());
            return blocks;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TimeBar - determineTimeBlocks() - openTime " + openTime + " closeTime " + closeTime);
            return Collections.emptyList();
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            this.markerShape.reset();
            final int w = this.getSize().width - 8;
            final int shift = 4;
            // Outline of the 8-pixel-high bar, inset 4 pixels on each side.
            g.drawRect(shift, 0, w, 8);
            int xb = this.currentBlockIndex;
            int position;
            int modelSize;
            synchronized(this.blockPositions) {
                modelSize = this.blockPositions.size();
                if (modelSize == 0) {
                    // With no positions there is no marker to place, so only the outline is drawn.
                    return;
                }
                // currentBlockIndex counts blocks, which outnumber positions by one, so the last
                // block clamps to the last position. The -1 from an unmatched lookup clamps to 0.
                if (xb >= this.blockPositions.size()) {
                    xb = this.blockPositions.size() - 1;
                }

                if (xb < 0) {
                    xb = 0;
                }

                position = (Integer)this.blockPositions.get(xb);
            }
            // Example: w 100 and position 33 give remains 71, so the accent fill runs from x 33 to
            // 104.
            final int remains = w + shift - position;
            g.setColor(markerColor);
            g.fillRect(shift + 1, 1, position, 7);
            g.setColor(accentColor);
            g.fillRect(position, 1, remains, 7);

            // An upward triangle with its tip on the bar's bottom edge at y 8 and an 8-pixel base
            // at y 13, filled in the accent color.
            int markerLeft = position - 4;
            int markerLeftY = 13;
            int markerTip = position;
            int markerTipY = 8;
            int markerBottomRight = position + 4;
            int markerBottomRightY = 13;
            markerShape.moveTo(markerLeft,markerLeftY);
            markerShape.lineTo(markerTip,markerTipY);
            markerShape.lineTo(markerBottomRight,markerBottomRightY);
            markerShape.closePath();
            final Graphics2D gg = (Graphics2D) g;
            // The previous antialiasing hint is saved so it can be restored after the triangle is
            // filled.
            final Object renderHint = gg.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gg.fill(markerShape);
            gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderHint);
        } catch (Throwable t) {
            // Failures are reported rather than rethrown, so a bad paint does not propagate out of
            // the Swing paint call.
            ErrorReporter.report(t, this.getClass(), "EB - paint time bar");
        }
    }

    final void updateCurrentBlock() {
        long time = timeModel.getExchangeTime();
        Comparator cmp = blockDistanceComparator(new DateTime(time));
        // Stream.min keeps the earlier block on ties. Example: with blocks at 9:30 and 10:30, an
        // exchange time of 10:05 is 35 versus 25 minutes away, so 10:30 is chosen. No blocks gives
        // null, whose index is -1.
        DateTime closest = (DateTime)this.blocks.stream().min(cmp).orElse(null);
        try {
            this.currentBlockIndex = this.blocks.indexOf(closest);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TimeBar - computeCurrentBlock() -  for closest date: " + closest);
            this.currentBlockIndex = 0;
        } finally {
            // Repaints whether or not the lookup failed.
            this.repaint();
        }
    }

    private Comparator blockDistanceComparator(DateTime target) {
        return Comparator.comparing((DateTime g) -> Math.abs(g.getMillis() - target.getMillis()));
    }

    public Dimension getPreferredSize() {
        final Dimension d = super.getPreferredSize();
        // A fixed 13-pixel height covers the 8-pixel bar and the marker whose base lies at y 13.
        d.setSize(d.getWidth(), 13);
        return d;
    }

    public Dimension getMinimumSize() {
        final Dimension d = super.getMinimumSize();
        d.setSize(d.getWidth(), 13);
        return d;
    }

    public void setAccentColor(LookSettings model) {
        Color accentColor = model.getColor("background accent color");
        this.accentColor = accentColor;
        // The fill left of the marker uses white on a dark accent and black on a light one, so it
        // contrasts with the accent.
        this.markerColor = (ColorUtils.isDark(accentColor) ? Color.WHITE : Color.BLACK);
        this.repaint();
    }

    public JToolTip createToolTip() {
        // The same JToolTip instance is handed out every time.
        return this.tooltip;
    }

    public String getToolTipText() {
        if (this.tooltip == null) {
            // After construction the field is set, so the text is always rebuilt from the current
            // session and exchange times.
            return super.getToolTipText();
        } else {
            return this.buildTooltipText();
        }

    }

    private String buildTooltipText() {
        DateTime closeDt = this.timeModel.getSession().getCloseTime();
        int closeHour = closeDt.getHour();
        // Converts the 12-hour reading to 24-hour: hour 3 with getAmPm() 1 becomes 15.
        if (closeDt.getAmPm() == 1) {
            closeHour += 12;
        }

        LocalDateTime closeTime = LocalDateTime.of(closeDt.getYear(), closeDt.getMonth(), closeDt.getDay(), closeHour, closeDt.getMinute(), closeDt.getSecond());
        long millis = this.timeModel.getExchangeTime();
        DateTime cdt = new DateTime(millis);
        int currentHour = cdt.getHour();
        if (cdt.getAmPm() == 1) {
            currentHour += 12;
        }

        LocalDateTime currentTime = LocalDateTime.of(cdt.getYear(), cdt.getMonth(), cdt.getDay(), currentHour, cdt.getMinute(), cdt.getSecond());
        // The difference is taken in seconds. Example: 14:20:05 to a 16:00:00 close is 5995
        // seconds, shown as 01:39:55.
        long remainingMillis = currentTime.until(closeTime, ChronoUnit.SECONDS);
        long hours = TimeUnit.SECONDS.toHours(remainingMillis);
        long minutes = TimeUnit.SECONDS.toMinutes(remainingMillis) % 60L;
        long seconds = TimeUnit.SECONDS.toSeconds(remainingMillis) % 60L;
        return LocalizedText.text("time remaining") + ": " + String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    final void refreshTooltip() {
        if (this.tooltip != null && !this.tooltip.isShowing())
            return;
        // When the tooltip is showing and the pointer is inside the bar, a synthetic mouseMoved
        // event makes ToolTipManager fetch getToolTipText() again and refresh the visible text.
        Point screenPosition = MouseInfo.getPointerInfo().getLocation();
        Point p = new Point(screenPosition);
        SwingUtilities.convertPointFromScreen(p, this);
        if (this.contains(p)) {
            MouseEvent event = new MouseEvent(this, -1, System.currentTimeMillis(), 0, p.x, p.y, screenPosition.x, screenPosition.y, 0, false, 0);
            ToolTipManager mgr = ToolTipManager.sharedInstance();
            mgr.mouseMoved(event);
        }

    }

    final void startRepaintTimer() {
        // The null check keeps repeated enter events from scheduling a second one-second task.
        if (this.tooltipTimer == null) {
            this.tooltipTimer = new DeferredTask(this);
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(tooltipTimer, 0L, 1000L);
        }
    }

    final void stopRepaintTimer() {
        if (this.tooltipTimer != null) {
            this.tooltipTimer.cancelSafely();
            // Cleared so that the next enter event schedules a new task.
            this.tooltipTimer = null;
        }
    }
}
