/*
 * Lays out a vertical stack of LegPane rows for a strategy, followed by a NewLegPane holding the
 * add and recall buttons, and lets the user reorder rows by dragging. The pane owns its list of
 * LegPanes: setStrategy replaces it, getStrategy reads the legs back in on-screen order, and
 * rebuild recomputes the whole layout from it. The mouse methods share pressedLeg and hoveredLeg:
 * a press records a leg, drags swap it with its neighbours, release clears it, and hover changes
 * are ignored while a leg is pressed. Reorders and new strategies are laid out by tasks posted to
 * the Swing event queue.
 */
package CVS.uds.ui;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;

class LegsPane extends ComponentPanel {
    
    private UdsPaneHandler listener;
    
    private PanelMouseListener dragHandler;
    
    private ObjectList legs;
    
    private NewLegPane newLegPane;
    
    private Font font;
    
    /**
     * Leg under the last press, set by selectLegAt and cleared by releasePressedLeg; while it is
     * non-null, hover changes are blocked.
     */
    private LegPane pressedLeg;
    /**
     * Leg currently shown as hovered; replaced when the pointer reaches another leg and dropped
     * when a press starts.
     */
    private LegPane hoveredLeg;   
    
    public LegsPane(UdsPaneHandler listener) {
        this.listener = listener;
        
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        legs = new ObjectList(2);
        
        newLegPane = new NewLegPane(this.listener);
        
        // Built once here so the new-leg row appears before any strategy is set.
        rebuild();
        
        dragHandler = new PanelMouseListener(this);
        addMouseListener(dragHandler);
        addMouseMotionListener(dragHandler);
        
        setDropTarget(new InstrumentDropTarget(this));
    }
    
    @Override
    public void destroy() {
        if (canClose())
            return;
        
        removeMouseListener(dragHandler);
        removeMouseMotionListener(dragHandler);
        dragHandler = null;
        
        newLegPane.destroy();
        
        for (int i=0;i<legs.size();i++) {
            LegPane internal = (LegPane)legs.get(i);
            internal.destroy();
        }
        legs.release();
        
        listener = null;
        
        super.destroy();
    }

    
    /**
     * Old rows are destroyed before the list is cleared, and one LegPane is made for each strategy
     * leg, with the leg's position as its index. A null strategy leaves only the new-leg row. The
     * rebuild is posted to the event queue instead of running here.
     */
    public void setStrategy(UdsTrade strategy) {
        
        for (int i=0;i<legs.size();i++) {
            LegPane internal = (LegPane)legs.get(i);
            internal.destroy();
        }
        legs.clear();
        
        if (strategy != null) {
            ObjectListView vs = strategy.getLegs();
            for (int i=0;i<vs.size();i++) {
                StrategyLeg leg = (StrategyLeg)vs.get(i);
                LegPane internal = new LegPane(listener,leg,i);
                legs.add(internal);
            }
        }
        
        SwingUtils.invokeLater(new PaneRebuildTask(this));
    }
    
    /**
     * Returns a fresh UdsTrade whose legs follow the current row order, so a drag reorder shows up
     * here.
     */
    public UdsTrade getStrategy() {
        UdsTrade strategy = new UdsTrade();
        
        for (int i=0;i<legs.size();i++) {
            LegPane pane = (LegPane)legs.get(i);
            strategy.addLeg(pane.getLeg());
        }
        
        return strategy;
    }
    
    /**
     * Removes every child and adds them again from the top: a 5-pixel strut, each leg followed by
     * a 2-pixel strut, the new-leg row, then glue. Height is summed along the way, so two legs of
     * height 30 and a new-leg row of 36 give 5+32+32+36 = 105. Width is the widest leg's width,
     * pushed to every leg and to the new-leg row so the rows line up, then raised to the new-leg
     * row's own width if that is larger. Any failure is reported instead of thrown.
     */
    final void rebuild() {
        
        try {
            removeAll();
            setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

            int str = 0;
            int preferredWidth = 0;

            add(Box.createVerticalStrut(5));
            str += 5;
            for (int i=0;i<legs.size();i++) {
                LegPane internal = (LegPane)legs.get(i);
                // The font is applied before the preferred size is read, so the measurements use
                // the current font.
                internal.applyFont(font);
                add(internal);

                add(Box.createVerticalStrut(2));
                str += 2;
                str += internal.getPreferredSize().height;

                preferredWidth = Math.max(preferredWidth,internal.getPreferredSize().width);
            }

            newLegPane.applyFont(font);
            add(newLegPane);

            str += newLegPane.getPreferredSize().height;
            
            // With no legs, no widths are pushed, and the width ends up as the new-leg row's own
            // preferred width.
            if (legs.size()>0) {
                for (int i=0;i<legs.size();i++) {
                    LegPane internal = (LegPane)legs.get(i);
                    internal.setWidth2(preferredWidth);
                }

                newLegPane.setWidth2(preferredWidth);
            }

            preferredWidth = Math.max(preferredWidth,newLegPane.getPreferredSize().width);

            add(Box.createVerticalGlue());

            moveBy(preferredWidth,str);

            // revalidate and repaint are needed because the children of a live container were
            // replaced.
            revalidate();
            repaint();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex,getClass(),"UDS builder - rebuild pane");
        }
    }
    
    // ---------------- mouse handling ------------
    
    final void selectLegAt(int x,int y) {
        
        // For a point off any leg, getComponentAt returns this pane, a strut or the new-leg row,
        // and the cast throws; the catch turns that into null, so only a LegPane hit counts.
        LegPane pane = null;
        
        try {
            pane = (LegPane)getComponentAt(x,y);
        }
        catch (Throwable ex) {
            pane = null;
        }
        
        // A miss still clears pressedLeg, so the drags that follow do nothing.
        pressedLeg = pane;
        if (pressedLeg != null) {
            hoveredLeg = null;
            pressedLeg.highlightOn();
        }
    }
    
    final void dragLeg(int x,int y) {
        
        // listen to drag sequence on the row
        if (pressedLeg == null)
            return;
        
        LegPane under = null;
        
        try {
            under = (LegPane)getComponentAt(x,y);
        }
        catch (Throwable ex) {
            under = null;
        }
        
        // Moving within the pressed leg, or off every leg, does nothing.
        if (under == pressedLeg)
            return;
        
        if (under == null)
            return;
        
        // Each call moves the pressed leg exactly one slot toward the leg under the pointer,
        // however far away that leg is, by swapping it with its neighbour. With rows A,B,C and A
        // pressed while over C, selectedIdx is 0: B goes to slot 0 and A to slot 1, A takes B's
        // leg index 1 and B gets 0. Later drag events continue the walk.
        int selectedIdx = legs.indexOf(pressedLeg);
        if (selectedIdx < legs.indexOf(under)) {
            int insertionIdx = selectedIdx;
            LegPane push = (LegPane)legs.get(insertionIdx+1);
            legs.set(pressedLeg,insertionIdx+1);
            legs.set(push,insertionIdx);
            pressedLeg.setLegIndex(push.getLegIndex());
            push.setLegIndex(selectedIdx);
        }
        else {
            int insertionIdx = selectedIdx;
            LegPane push = (LegPane)legs.get(insertionIdx-1);
            legs.set(pressedLeg,insertionIdx-1);
            legs.set(push,insertionIdx);
            pressedLeg.setLegIndex(push.getLegIndex());
            push.setLegIndex(selectedIdx);
        }

        // The layout rebuild is deferred to the event queue, and the handler is told that the legs
        // changed.
        SwingUtils.invokeLater(new LegReorderTask(this));

        listener.onChanged();
    }
    
    final void releasePressedLeg() {
        if (pressedLeg != null) {
            // The highlight is reset even when the release happens off the leg.
            pressedLeg.resetHighlight();
        }
        pressedLeg = null;
    }
    
    final void hoverAt(int x,int y) {
        // prevent user from hovering between instruments while keeping one active
        if (pressedLeg != null)
            return;
        
        updateHover(x,y);
    }
    
    /**
     * Finds the leg under the point, including from a child inside a row, by way of findLeg. A
     * point outside the pane makes getComponentAt return null; findLeg then throws, and the catch
     * yields null.
     */
    final void updateHover(int x,int y) {
        
        LegPane found = null;
        
        try {
            Component c = getComponentAt(x,y);
            found = findLeg(c);
        }
        catch (Throwable ex) {
            found = null;
        }
        
        // Only when the leg changes is the old highlight reset and highlightOff called on the new
        // leg.
        if (hoveredLeg != found) {
            if (hoveredLeg != null) {
                hoveredLeg.resetHighlight();
            }
            if (found != null) {
                found.highlightOff();
            }

            hoveredLeg = found;
        }
        
        // On every call, changed or not, the point is translated into the hovered leg's own
        // coordinates and passed to its forwardMousePressed; x 120 on a leg at x 10 becomes 110.
        if (hoveredLeg != null) {
            int x1 = x-hoveredLeg.getX();
            int y1 = y-hoveredLeg.getY();
            
            hoveredLeg.forwardMousePressed(x1,y1);
        }
    }
    
    /**
     * Climbs the parents until a LegPane is found, returning null at a Window or at a component
     * with no parent. A null component throws NullPointerException, which the callers catch.
     */
    private LegPane findLeg(Component c) {
        if (c instanceof LegPane) {
            return (LegPane)c;
        }
        Container parent = c.getParent();
        if (parent != null && !(parent instanceof Window)) {
            return findLeg(parent);
        }
        
        return null;
    }
    
    final void clearHover() {
        // prevent user from hovering between instruments while keeping one active
        if (pressedLeg != null)
            return;
        
        if (hoveredLeg != null) {
            hoveredLeg.resetHighlight();
            hoveredLeg = null;
        }
    }
    
    /**
     * Translates the point into the leg's coordinates and hands it to forwardMouseDragged; a point
     * that is not on a leg is dropped.
     */
    final void forwardPress(int x,int y) {
        LegPane pane = null;
        
        try {
            pane = findLeg(getComponentAt(x,y));
        }
        catch (Throwable ex) {
            pane = null;
        }
        
        if (pane != null) {
            pane.forwardMouseDragged(x-pane.getX(),y-pane.getY());
        }
    }
    
    /**
     * Same lookup as forwardPress, delivered to the leg's forwardMouseReleased.
     */
    final void forwardRelease(int x,int y) {
        LegPane pane = null;
        
        try {
            pane = findLeg(getComponentAt(x,y));
        }
        catch (Throwable ex) {
            pane = null;
        }
        
        if (pane != null) {
            pane.forwardMouseReleased(x-pane.getX(),y-pane.getY());
        }
    }
    
    
    /**
     * Passes the contract straight to the pane handler's addInstrument.
     */
    void notifyInstrument(Contract instr) {
        
        listener.addInstrument(instr);
    }
    
    /**
     * Replaces the font used by every row and rebuilds at once; failures are reported.
     */
    public void applyFont(Font font) {
        try {
            
            this.font = font;
            
            rebuild();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex,getClass(),"UDS - Builder - UDSPane - update font");
        }
    }
}
