/*
 * Lays out a row or column of wrapped components separated by draggable SplitterView dividers, and
 * keeps two parallel integer lists per panel: sizes, the logical extent, and positions, the extent
 * actually pushed into each panel with setPanelSize. The constructor wraps the components and
 * creates the dividers. init or setComponents seeds both lists from preferred sizes, builds a
 * BoxLayout and calls onRightClick. That runs updateLayout, which hands the gap between the
 * available space and the current total to resizeAll, resizeLast or resizeFirst according to
 * resizeMode. The drag helpers moveSplit, resizeNeighbours and shiftDivider change the two lists
 * in step, skipping panels hidden behind dividers in an expanded state.
 */
package CVS.ComponentsV2.splitpane;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class SingleSplitterPane extends ComponentPanel {
   
    public static final Color DEFAULT_COLOR = Color.LIGHT_GRAY;
    
    private final static Color DIVIDER_COLOR = Color.LIGHT_GRAY;
    
    /**
     * Panel that shiftDivider grows or shrinks on the side the divider moves into; when that panel
     * is used up, shiftDivider steps it on so a long drag carries into the next panel. expandToEnd
     * also uses it as the panel that takes over the space after it.
     */
    int activeIndex;
    
    /**
     * Panel whose applied extent shiftDivider changes ahead of the drag; it advances past panels
     * whose positions entry cannot absorb the move.
     */
    int expandedIndex;
    
    private static int instanceCount = 0;
    
    /**
     * ExpansionListener registrations, kept by addListener and removeListener and released by
     * dispose.
     */
    final ObjectList listeners;

	// variables
    private boolean disposed9 = false;
    
    /**
     * Set by setComponents and by updateLayout's first pass; once true, updateLayout redistributes
     * size changes instead of capturing on-screen sizes.
     */
    private boolean initialized2 = false;
    
    /**
     * True once the -1 entries in sizes have been filled, from positions (resizeNeighbours,
     * shiftDivider) or from on-screen extents (captureSizes).
     */
    boolean measured = false;
    
    final SplitterOwner owner;
    
    /**
     * Decides the BoxLayout axis and whether widths or heights are read and fixed throughout.
     */
    OrientationMode orientation;
    
    /**
     * Chooses which of resizeAll, resizeLast or resizeFirst absorbs a container size change in
     * updateLayout; RESIZE_ALL_COMPONENTS also skips the percentage conversion in onRightClick.
     */
    private ResizeFocus resizeMode;
    
    ResizePushBehavior dividerStyle;
    
    /**
     * With EXPAND_TO_CONTAINER_EDGE, shiftDivider does not move expandedIndex past zero-size
     * panels, and resizeAll does not step its index at a divider expanded to the end.
     */
    private ExpandTargetMode edgeMode;
    
    private final ComponentButton resetButton;
    
    /**
     * ExpandableComponentPanel wrappers, one per component, in layout order.
     */
    ObjectList panels;
    
    /**
     * Logical extent of each panel in pixels; -1 means not yet measured. These entries keep their
     * values when expandToEnd shrinks a panel to nothing, so the pre-collapse extent is still
     * known.
     */
    final ObjectList sizes;
    
    /**
     * Extent actually applied to each panel through setPanelSize; entries are 0 for panels hidden
     * by expandToEnd.
     */
    ObjectList positions;
    
    /**
     * Dividers; divider i sits between panel i and panel i + 1, so there is one fewer divider than
     * panels.
     */
    ObjectList views;
    
    /**
     * Saved divider dimensions, refreshed by expandToEnd before it shrinks dividers to zero.
     */
    private ObjectList viewSizes;
    
    /**
     * Set by setRatio; onRightClick reads the first two sizes entries as percentages while it is
     * set, then clears it.
     */
    private boolean ratioPending;
    
    /**
     * False when the dividers may not expand a panel (ExpandDirection.EXPAND_NONE).
     */
    boolean expandable = true;
    
    /**
     * Builds the wrappers and dividers but adds nothing to the container; setComponents or init
     * must run before the pane shows anything.
     */
    public SingleSplitterPane(
    		ObjectList components, 
    		OrientationMode orientation,
    		ResizePushBehavior dividerStyle,
    		ResizeFocus resizeMode,
    		ExpandTargetMode edgeMode,
    		SplitterOwner owner,
    		int grabberSize,
    		int padding,
    		Color defaultColor) {
    	this.owner = owner;
        resetButton = new ComponentButton("Reset");
        resetButton.addFireListener(new ResetActionListener(this));
        resetButton.setFixedSize(new Dimension(10, 10));
        this.orientation = orientation;
        this.dividerStyle = dividerStyle;
        this.resizeMode = resizeMode;
        this.edgeMode = edgeMode;
        createPanels(components);
        // One divider fewer than components, so a single component gets no divider.
        createViews(components.size() - 1, grabberSize, defaultColor);
        sizes = new ObjectList();
        positions = new ObjectList();
        // Every panel starts with -1 in both lists, so later code can index them by panel and tell
        // which entries still need measuring.
        for (int i = 0; i < panels.size(); i++) {
            sizes.add(-1);
            positions.add(-1);
        }
        listeners = new ObjectList(1);
    }

    @Override
    public void dispose() {
        // A second call returns here, so the lists are released only once.
        if (disposed9) return;
        disposed9 = true;
        // Each view was registered as its own mouse listener in createViews, so removing it here
        // stops drag handling.
        for (SplitterView view : (Iterable<SplitterView>) views) {
            view.removeMouseListener(view);
            view.removeMouseMotionListener(view);
        }
        panels.release();
        sizes.release();
        positions.release();
        views.release();
        listeners.release();
        ratioPending = false;
    }

    /**
     * Each component goes in the centre of a BorderLayout wrapper. The zero minimum size lets a
     * fixed extent of 0 shrink a panel completely, as expandToEnd does. Both are made non-opaque
     * so the container background shows through.
     */
    private void createPanels(ObjectList components) {
        panels = new ObjectList();
        for (final JComponent component : (Iterable<JComponent>) components) {
            final ExpandableComponentPanel panel = new ExpandableComponentPanel(this, component);
            panel.setLayout(new BorderLayout());
            panel.add(component, BorderLayout.CENTER);
            panel.setMinimumSize(new Dimension(0, 0));
            panels.add(panel);
            component.setOpaque(false);
            panel.setOpaque(false);
        }
    }

    /**
     * Stores each divider's initial size at its index in viewSizes, then registers the divider as
     * its own mouse and motion listener so it can handle drags on itself.
     */
    private void createViews(int count, int thickness, Color color) {
        views = new ObjectList();
        viewSizes = new ObjectList();
        for (int i = 0; i < count; i++) {
            SplitterView view = new SplitterView(this, color, orientation, thickness);
            viewSizes.set(new Dimension(view.getSize()), i);
            view.addMouseListener(view);
            view.addMouseMotionListener(view);
            views.add(view);
        }
    }

    /**
     * Sets a BoxLayout along the orientation and adds children alternately, e.g. three panels give
     * P0 V0 P1 V1 P2; if the orientation is neither value, the existing layout manager is kept.
     */
    private void layoutComponents() {
        if (orientation == OrientationMode.ALIGNEMENT_HORIZONTAL) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        } else if (orientation == OrientationMode.ALIGNEMENT_VERTICAL) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }
        for (int i = 0; i < panels.size(); i++) {
            add((Component) panels.get(i));
            if (i < views.size()) {
                add((Component) views.get(i));
            }
        }
    }

    /**
     * Returns panels 0 through _idx inclusive, or null when _idx is negative and the list would be
     * empty, so callers must handle null.
     */
    ObjectList panelsUpTo(final int _idx) {
        final ObjectList before = new ObjectList();
        for (int i = 0; i <= _idx; i++) {
            before.add((ExpandableComponentPanel) panels.get(i));
        }
        if (before.size() == 0) {
            return null;
        }
        return before;
    }

    /**
     * Returns the panels after _idx, or null when _idx is the last panel; expandToEnd uses the
     * result directly, so it needs activeIndex below the last panel.
     */
    ObjectList panelsAfter(int _idx) {
        ObjectList after = new ObjectList();
        for (int i = _idx + 1; i < panels.size(); i++) {
            after.add((ExpandableComponentPanel) panels.get(i));
        }
        if (after.size() == 0) {
            return null;
        }
        return after;
    }
    
    /**
     * Moves divider index by diff pixels: sizes[index] grows and sizes[index + 1] shrinks by the
     * same amount.
     */
    void moveSplit(int mousePrevious, int mouseCurrent, int diff, int index) {
        // Clamps the move so neither neighbour goes negative, e.g. sizes[index] = 30 with diff =
        // -50 gives diff = -30; likewise sizes[index + 1] = 20 with diff = 40 gives diff = 20.
        if (((Integer) sizes.get(index)).intValue() + diff < 0) diff = -((Integer) sizes.get(index)).intValue();
        if (((Integer) sizes.get(index + 1)).intValue() - diff < 0) diff = (Integer) sizes.get(index + 1);
        // first walks forward over later dividers expanded to the beginning and last walks back
        // over earlier dividers expanded to the end, so the applied change lands on the nearest
        // visible panel on each side.
        int first = index;
        int last = index;
        while((first + 1) < views.size() && ((SplitterView) views.get(first + 1)).getState() == ExpansionMode.EXPANDED_TO_BEGIN) first++;
        while((last - 1) >= 0 && ((SplitterView) views.get(last - 1)).getState() == ExpansionMode.EXPANDED_TO_END) last--;
        // The visible panel before the divider grows by diff and the one after it shrinks by diff;
        // the sizes entries below still change at index and index + 1.
        positions.set(((Integer) positions.get(last)).intValue() + diff, last);
        setPanelSize((ExpandableComponentPanel) panels.get(last), ((Integer) positions.get(last)).intValue());
        ((ExpandableComponentPanel) panels.get(last)).revalidate();
        positions.set(((Integer) positions.get(first + 1)).intValue() - diff, first + 1);
        setPanelSize((ExpandableComponentPanel) panels.get(first + 1), ((Integer) positions.get(first + 1)).intValue());
        ((ExpandableComponentPanel) panels.get(first + 1)).revalidate();
        int v = ((Integer) sizes.get(index)).intValue() + diff;
        sizes.set(v, index);
        sizes.set(((Integer) sizes.get(index + 1)).intValue() - diff, index + 1);
    }
    
    /**
     * Spreads eventDiff across a group of panels after the divider, which shrink, and a group
     * before it, which grow. Non-edge panels each take ceil(eventDiff / count) and the edge panel
     * takes the remainder, e.g. eventDiff = 10 over 3 panels gives 4, 4 and 2.
     */
    void resizeNeighbours(ObjectList before, ObjectList after, int eventDiff, int index) {
        // Any panel still at -1 is measured from its applied extent before sizes are used in
        // arithmetic.
        if (!measured) {
            for (int i = 0; i < positions.size(); i++) {
                if (((Integer) sizes.get(i)).intValue() == -1) {
                    sizes.set((Integer) positions.get(i), i);
                }
            }
            measured = true;
        }

        // Trial pass over the shrinking side: if a panel's share would go negative, eventDiff is
        // rescaled to that panel's size times count, e.g. size 5 with count 2 gives 10.
        int count = after.size();
        for (int i = 0; i < after.size(); i++) {
            int val = ((Integer) sizes.get(index + 1 + i)).intValue();
            if (after.get(i).equals(after.last())) {
                val -= (eventDiff - ((count - 1)) * ((int) Math.ceil((double) eventDiff / count)));
            } else {
                val -= (eventDiff / count);
            }
            if (val < 0) eventDiff = (((Integer) sizes.get(index + 1 + i)).intValue()) * count;
        }

        // Same trial on the growing side, where a negative result sets eventDiff to minus the
        // panel's size times beforeCount.
        int beforeCount = before.size();
        for (int i = 0; i < before.size(); i++) {
            int val = ((Integer) sizes.get(i)).intValue();
            if (before.get(i).equals(before.first())) {
                val += (eventDiff - ((beforeCount - 1)) * ((int) Math.ceil((double) eventDiff / beforeCount)));
            } else {
                val += (eventDiff / beforeCount);
            }
            if (val < 0) eventDiff = (-((Integer) sizes.get(i)).intValue()) * beforeCount;
        }
     
        int offs = 0;
        int toReturn = 0;
        // offs skips dividers expanded to the beginning, so each share is applied to a panel that
        // is visible, while the sizes entry changes at index + 1 + i.
        for (int i = 0; i < after.size(); i++) {
            while (index + 1 + offs < views.size() && ((SplitterView) views.get(index + 1 + offs)).getState() == ExpansionMode.EXPANDED_TO_BEGIN) offs++;
            final int incr = (int) Math.ceil((double) eventDiff / count);
            if (after.get(i).equals(after.last())) {
                // When the last divider is expanded to the end or locked, the remainder goes back
                // over such dividers to the nearest panel still shown.
                if (((SplitterView) views.last()).getState() == ExpansionMode.EXPANDED_TO_END  || ((SplitterView) views.last()).isLocked()) {
                    int reversedOffset = 0;
                    while (((SplitterView) views.get(index + i - reversedOffset)).getState() == ExpansionMode.EXPANDED_TO_END || ((SplitterView) views.get(index + i - reversedOffset)).isLocked()) {
                        reversedOffset++;
                    }
                    positions.set(((Integer) positions.get(index + 1 + i - reversedOffset)).intValue() - (eventDiff - ((count - 1)) * incr), index + 1 + i - reversedOffset);
                    setPanelSize((ExpandableComponentPanel) after.get(i - reversedOffset), ((Integer) positions.get(index + 1 + i - reversedOffset)).intValue());
                    ((ExpandableComponentPanel) after.get(i - reversedOffset)).revalidate();
                } else {
                    // Here index + 1 + i is the last panel, so positions.last() is that panel's
                    // own entry.
                    positions.set(((Integer) positions.last()).intValue() - (eventDiff - ((count - 1)) * incr), index + 1 + i);
                    setPanelSize((ExpandableComponentPanel) after.get(i), ((Integer) positions.last()).intValue()); 
                    ((ExpandableComponentPanel) after.get(i)).revalidate();
                }
                // The remainder is taken from the logical size of this slot, wherever the applied
                // change landed.
                sizes.set(((Integer) sizes.get(index + 1 + i)).intValue() - (eventDiff - ((count - 1)) * incr), index + 1 + i);
            } else {
                positions.set(((Integer) positions.get(index + 1 + offs)).intValue() - (incr), index + 1 + offs);
                setPanelSize((ExpandableComponentPanel) after.get(offs), ((Integer) positions.get(index + 1 + offs)).intValue()); 
                ((ExpandableComponentPanel) after.get(offs)).revalidate();
                sizes.set(((Integer) sizes.get(index + 1 + i)).intValue() - (incr), index + 1 + i);
            }
            // Behind a divider expanded to the end or locked, offs steps back and toReturn counts
            // the steps; the next ordinary divider adds them back. The check after this keeps offs
            // ahead of i.
            if (index + 1 + i < views.size() && (((SplitterView) views.get(index + 1 + i)).getState() == ExpansionMode.EXPANDED_TO_END || ((SplitterView) views.get(index + 1 + i)).isLocked())) {
                offs--;
                toReturn++;
            } else {
                offs = offs + toReturn;
                toReturn = 0;
            }
            if (offs <= i) offs++;
        }
        offs = 0;
        toReturn = 0;
        // Mirrors the shrinking loop for the growing side: the first panel takes the remainder and
        // the others add incr. offs skips dividers expanded to the beginning or locked, and stops
        // at the last panel of the group.
        for (int i = 0; i < before.size(); i++) {
            while (offs < (before.size() - 1) && (((SplitterView) views.get(offs)).getState() == ExpansionMode.EXPANDED_TO_BEGIN || ((SplitterView) views.get(offs)).isLocked())) offs++;
            int incr = (int) Math.ceil((double) eventDiff / beforeCount);
            if (before.get(i).equals(before.first())) {
                // When the first divider is expanded to the beginning or locked, offs2 walks
                // forward to the first panel still shown, and that panel takes the remainder.
                if (((SplitterView) views.first()).getState() == ExpansionMode.EXPANDED_TO_BEGIN || ((SplitterView) views.first()).isLocked()) {
                    int offs2 = 0;
                    while (((SplitterView) views.get(i + offs2)).getState() == ExpansionMode.EXPANDED_TO_BEGIN || ((SplitterView) views.get(i + offs2)).isLocked()) {
                        offs2++;
                    }
                    positions.set(((Integer) positions.get(i + offs2)).intValue() + (eventDiff - ((beforeCount - 1)) * incr), i + offs2);
                    setPanelSize((ExpandableComponentPanel) before.get(i + offs2), ((Integer) positions.get(i + offs2)).intValue());
                    ((ExpandableComponentPanel) before.get(i + offs2)).revalidate();
                    sizes.set(((Integer) sizes.get(i)).intValue() + (eventDiff - ((beforeCount - 1)) * incr), i);
                } else {
                    // before.first() matches at i = 0, so positions.first() is entry i.
                    positions.set(((Integer) positions.first()).intValue() + (eventDiff - ((beforeCount - 1)) * incr), i);
                    setPanelSize((ExpandableComponentPanel) before.first(), ((Integer) positions.first()).intValue()); 
                    ((ExpandableComponentPanel) before.first()).revalidate();
                    sizes.set(((Integer) sizes.get(i)).intValue() + (eventDiff - ((beforeCount - 1)) * incr), i);
                }
            } else {
                positions.set(((Integer) positions.get(offs)).intValue() + (incr), offs);
                setPanelSize((ExpandableComponentPanel) before.get(offs), ((Integer) positions.get(offs)).intValue());
                ((ExpandableComponentPanel) before.get(offs)).revalidate();
                sizes.set(((Integer) sizes.get(i)).intValue() + (incr), i);
            }
            if (i < before.size() && ((SplitterView) views.get(i)).getState() == ExpansionMode.EXPANDED_TO_END) {
                offs--;
                toReturn++;
            } else {
                offs = offs + toReturn;
                toReturn = 0;
            }
            if (offs <= i) offs++;
        }
    }
    
    /**
     * Moves divider index by event pixels and fills unmeasured sizes first. A positive event
     * shrinks panel activeIndex + 1 and grows panel index; a negative event shrinks panel
     * activeIndex and grows panel index + 1. If the shrinking panel cannot absorb the move, a
     * recursive call moves by exactly what it has left, and activeIndex steps on so the next drag
     * event works on the neighbouring panel.
     */
    void shiftDivider(int event, int index) {
        if (!measured) {
            for (int i = 0; i < positions.size(); i++) {
                if (((Integer) sizes.get(i)).intValue() == -1) {
                    sizes.set((Integer) positions.get(i), i);
                }
            }
            measured = true;
        }
        int tmpLast = index;
        if (event >= 0) {
            if (activeIndex + 1 < panels.size()) {
                // E.g. sizes[activeIndex + 1] = 50 and event = 20: it becomes 30 and sizes[index]
                // gains 20.
                if (((Integer) sizes.get(activeIndex + 1)).intValue() - event >= 0) {
                	
                    // expandedIndex moves forward while the panel after it lacks the applied
                    // extent to give up event pixels.
                    while (((Integer) positions.get(expandedIndex + 1)).intValue() - event < 0 && (expandedIndex + 1) < views.size()) {
                        expandedIndex++;
                    }
                    // tmpLast moves back over dividers expanded to the end, so the growth is
                    // applied to the nearest visible panel before the divider.
                    while (tmpLast > 0 && ((SplitterView) views.get(tmpLast - 1)).getState() == ExpansionMode.EXPANDED_TO_END) {
                        tmpLast--;
                    }
                    sizes.set(((Integer) sizes.get(activeIndex + 1)).intValue() - event, activeIndex + 1);
                    sizes.set(((Integer) sizes.get(index)).intValue() + event, index);
                    positions.set(((Integer) positions.get(expandedIndex + 1)).intValue() - event, expandedIndex + 1);
                    setPanelSize((ExpandableComponentPanel) panels.get(expandedIndex + 1), ((Integer) positions.get(expandedIndex + 1)).intValue());
                    ((ExpandableComponentPanel) panels.get(expandedIndex + 1)).revalidate();
                    positions.set(((Integer) positions.get(tmpLast)).intValue() + event, tmpLast);
                    setPanelSize((ExpandableComponentPanel) panels.get(tmpLast), ((Integer) positions.get(tmpLast)).intValue());
                    ((ExpandableComponentPanel) panels.get(tmpLast)).revalidate();
                } else {
                    // the next panel is too small: consume what is left of it, then move on
                    shiftDivider(((Integer) sizes.get(activeIndex + 1)).intValue(), index);
                    // After the panel is used up, activeIndex moves on; expandedIndex follows only
                    // when its next panel shows nothing, the edge mode is not container edge, and
                    // the next divider is not expanded to the end.
                    if ((activeIndex + 1) < views.size()) activeIndex++;
                    if (((Integer) positions.get(expandedIndex + 1)).intValue() == 0  && (expandedIndex + 1) < views.size() && edgeMode != ExpandTargetMode.EXPAND_TO_CONTAINER_EDGE) {
                        if (((SplitterView) views.get(expandedIndex + 1)).getState() != ExpansionMode.EXPANDED_TO_END) {
                            expandedIndex++;
                        }
                    }
                }
            }
        } else {
            int lastin = index;
            if (activeIndex >= 0) {
                // E.g. event = -15 with sizes[activeIndex] = 10 fails this test, so the else
                // branch moves by -10 and steps activeIndex back.
                if (((Integer) sizes.get(activeIndex)).intValue() + event >= 0) {
                    while (((Integer) positions.get(expandedIndex)).intValue() + event < 0 && expandedIndex > 0) {
                        if ((expandedIndex - 1) >= 0) expandedIndex--;
                    }

                    // lastin moves forward over dividers expanded to the beginning, so the growth
                    // is applied to the nearest visible panel after the divider.
                    while (lastin + 1 < views.size() && ((SplitterView) views.get(lastin + 1)).getState() == ExpansionMode.EXPANDED_TO_BEGIN) {
                        lastin++;
                    }

                    sizes.set(((Integer) sizes.get(activeIndex)).intValue() + event, activeIndex);
                    sizes.set(((Integer) sizes.get(index + 1)).intValue() - event, index + 1);
                    positions.set(((Integer) positions.get(expandedIndex)).intValue() + event, expandedIndex);
                    setPanelSize((ExpandableComponentPanel) panels.get(expandedIndex), ((Integer) positions.get(expandedIndex)).intValue());
                    ((ExpandableComponentPanel) panels.get(expandedIndex)).revalidate();
                    positions.set(((Integer) positions.get(lastin + 1)).intValue() - event, lastin + 1);
                    setPanelSize((ExpandableComponentPanel) panels.get(lastin + 1), ((Integer) positions.get(lastin + 1)).intValue());
                    ((ExpandableComponentPanel) panels.get(lastin + 1)).revalidate();
                } else {
                    shiftDivider(-((Integer) sizes.get(activeIndex)).intValue(), index);
                    if ((activeIndex - 1) >= 0) activeIndex--;
                    if (((Integer) positions.get(expandedIndex)).intValue() == 0  && expandedIndex > 0) {
                        if ((expandedIndex - 1) >= 0 && edgeMode != ExpandTargetMode.EXPAND_TO_CONTAINER_EDGE) {
                            if (((SplitterView) views.get(expandedIndex - 1)).getState() != ExpansionMode.EXPANDED_TO_BEGIN) {
                                expandedIndex--;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Maps a divider state to its constant name and returns "" for any other state; isCollapsed
     * compares against this text.
     */
    private String stateName(SplitterView view) {
        if (view.getState() == ExpansionMode.NOT_EXPANDED) {
            return "NOT_EXPANDED";
        } else if (view.getState() == ExpansionMode.EXPANDED_TO_BEGIN) {
            return "EXPANDED_TO_BEGIN";
        } else if (view.getState() == ExpansionMode.EXPANDED_TO_END) {
            return "EXPANDED_TO_END";
        }
        return "";
    }
    
    /**
     * Returns the panel's current on-screen width or height along the split axis; captureSizes
     * uses it.
     */
    private int sizeOf(final ExpandableComponentPanel panel) {
        if (orientation == OrientationMode.ALIGNEMENT_HORIZONTAL) {
            return panel.getWidth();
        } else {
            return panel.getHeight();
        }
    }
    
    /**
     * Returns the applied extent of panel index, not a coordinate.
     */
    public int getPosition(int index) {
    	return ((Integer) positions.get(index));
    }
    
    /**
     * Fixes only the extent along the split axis; the other dimension is left to the layout.
     */
    private void setPanelSize(final ExpandableComponentPanel panel, final int s) {
        if (orientation == OrientationMode.ALIGNEMENT_HORIZONTAL) {
            panel.setFixedWidth(s);
        } else {
            panel.setFixedHeight(s);
        }
    }
    
    /**
     * Copies each wrapper's minimum, maximum and preferred sizes onto the matching component and
     * clears the children. It then seeds sizes and positions from each component's preferred
     * extent, e.g. a preferred width of 120 sets both to 120 in a horizontal pane. After applying
     * these, it rebuilds the layout and fits it to the current size. components needs at least as
     * many entries as there are panels.
     */
    public synchronized void setComponents(ObjectList components) {
    	initialized2 = true;
        for (int i = 0; i < panels.size(); i++) {
            ((JComponent) components.get(i)).setMinimumSize(((ExpandableComponentPanel) panels.get(i)).getMinimumSize());
            ((JComponent) components.get(i)).setMaximumSize(((ExpandableComponentPanel) panels.get(i)).getMaximumSize());
            ((JComponent) components.get(i)).setPreferredSize(((ExpandableComponentPanel) panels.get(i)).getPreferredSize());
        }
        
    	// Clears the children so layoutComponents can install a new layout manager and add panels
    	// and dividers in order.
    	removeAll();
    	
        boolean horizontal = (orientation == OrientationMode.ALIGNEMENT_HORIZONTAL);
        
        for (int i = 0; i < panels.size(); i++) {
            int val;
            if (!horizontal) {
                val = ((JComponent) components.get(i)).getPreferredSize().height;
                sizes.set(val, i);
                positions.set(val, i);
            } else {
                val = ((JComponent) components.get(i)).getPreferredSize().width;
                sizes.set(val, i);
                positions.set(val, i);
            }
            setPanelSize((ExpandableComponentPanel) panels.get(i), ((Integer) positions.get(i)).intValue());
            ((ExpandableComponentPanel) panels.get(i)).revalidate();
        }

        layoutComponents();
        
        this.onRightClick();
    }
    
    /**
     * Collapses every panel after activeIndex to 0, hands their applied extents plus the lengths
     * of the dividers between them to panel activeIndex, hides those dividers, and marks divider
     * activeIndex EXPANDED_TO_END. That divider stays visible.
     */
    final void expandToEnd() {
        int slidePos = 0;
        ObjectList after = panelsAfter(activeIndex);
        // -1 entries are filled from positions before the positions are zeroed, so sizes keeps
        // each panel's pre-collapse extent.
        if (((Integer) sizes.get(activeIndex)).intValue() == -1) sizes.set(((Integer) positions.get(activeIndex)), activeIndex);
        for (int i = 0; i < after.size(); i++) {
            if (((Integer) sizes.get(activeIndex + 1 + i)).intValue() == -1) sizes.set(((Integer) positions.get(activeIndex + 1 + i)), activeIndex + 1 + i);
            slidePos = slidePos + ((Integer) positions.get(activeIndex + 1 + i)).intValue();
            setPanelSize((ExpandableComponentPanel) after.get(i), 0);
            ((ExpandableComponentPanel) after.get(i)).revalidate();
            positions.set(0, activeIndex + 1 + i);
        }
        // E.g. activeIndex 0 with extents 100, 50 and 70 and dividers of length 5: the panels add
        // 120, this loop adds divider 1's 5, and panel 0 becomes 225. The loop stops after a
        // divider already expanded to the end.
        for (int i = 0; i < after.size() - 1; i++) {
            slidePos = slidePos + ((SplitterView) views.get(activeIndex + 1 + i)).getLength();
            if (activeIndex + 1 + i < views.size() && ((SplitterView) views.get(activeIndex + 1 + i)).getState() == ExpansionMode.EXPANDED_TO_END)
                break;
        }
        for (int i = activeIndex + 1; i < views.size(); i++) {
            ((SplitterView) views.get(i)).setHidden(true);
            // A divider whose preferred size is already 0x0 is hidden, so its saved size is not
            // overwritten with zero.
            if (!((SplitterView) views.get(i)).getPreferredSize().equals(new Dimension(0, 0)))
                viewSizes.set(((SplitterView) views.get(i)).getSize(), i);
            ((SplitterView) views.get(i)).setPreferredSize(new Dimension(0, 0));
        }
        positions.set(((Integer) positions.get(activeIndex)).intValue() + slidePos, activeIndex);
        setPanelSize((ExpandableComponentPanel) panels.get(activeIndex), ((Integer) positions.get(activeIndex)).intValue());
        ((ExpandableComponentPanel) panels.get(activeIndex)).revalidate();
        ((SplitterView) views.get(activeIndex)).setState(ExpansionMode.EXPANDED_TO_END);
    }
    
    boolean dirty = false;
    
    /**
     * Fits the layout to the current size. It returns when disposed, when there are no sizes, or
     * while the pane has no area yet. Failures are reported rather than thrown.
     */
    @Override
    protected void onRightClick() {
        if (disposed9 || sizes == null || sizes.size() == 0) return;
        Dimension size = getSize();
        if (size.getWidth() <= 0 || size.getHeight() <= 0) return;

        try {
            // sizes hold percentages after setRatio; turn them into pixels now
            if (ratioPending && resizeMode != ResizeFocus.RESIZE_ALL_COMPONENTS) {
                int val = 0;
                Dimension viewSize = subtractViewSizes(size);
                if (isHorizontal()) {
                    val = viewSize.width;
                } else {
                    val = viewSize.height;
                }
                int val1 = val * ((Integer) sizes.first()).intValue() / 100;
                int val2 = val * ((Integer) sizes.get(1)).intValue() / 100;
                sizes.set(val1, 0);
                sizes.set(val2, 1);
                positions.set(val1, 0);
                positions.set(val2, 1);
                setCollapsed(!isCollapsed());
                ratioPending = false;
            }
            updateLayout();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSSingleSplitterPane.componentResized() - ");
        }
    }

    /**
     * Returns when the sizes sum to 0. On the first pass, with nothing measured or initialized, it
     * records the on-screen extents. After that it passes diff to the resizeMode strategy, e.g.
     * 600 pixels available against a total of 550 gives diff 50. Either way the positions are then
     * pushed to the panels.
     */
    public void updateLayout() {
        int total = totalSize();
        if (total == 0) return;
        if (measured || initialized2) {
            Dimension viewSize = subtractViewSizes(getSize());
            int val = 0;
            if (isHorizontal()) {
                val = viewSize.width;
            } else {
                val = viewSize.height;
            }
            int diff = val - total;
            if (resizeMode == ResizeFocus.RESIZE_ALL_COMPONENTS) {
                resizeAll(diff);
            } else if (resizeMode == ResizeFocus.RESIZE_LAST_COMPONENT) {
                resizeLast(diff);
            } else if (resizeMode == ResizeFocus.RESIZE_FIRST_COMPONENT) {
                resizeFirst(diff);
            }
        } else {
            captureSizes();
            initialized2 = true;
        }
        applySizes();
    }

    /**
     * Lets the first panel absorb diff and needs at least two panels. If the first panel is empty,
     * shrinking and not expanded, the second panel takes diff less the first divider's thickness.
     * If the pane is smaller than the second panel, all sizes are scaled. Otherwise sizes[0]
     * changes by diff.
     */
    private void resizeFirst(int diff) {
        Integer v0 = (Integer) sizes.first();
        Integer v1 = (Integer) sizes.get(1);
        boolean layoutSmallerThanSecondComponent = (isHorizontal() ? getSize().width : getSize().height) < v1.intValue();
        boolean incrSmaller = diff < 0;
        boolean firstExpanded = ((SplitterView) views.get(0)).getState() == ExpansionMode.EXPANDED_TO_END;
        if (v0.intValue() <= 0 && incrSmaller && !firstExpanded) {
            Integer val1 = v1.intValue() + (diff - (isHorizontal() ? ((SplitterView) views.first()).getSize().width : ((SplitterView) views.first()).getSize().height));
            sizes.set(val1, 1);
        } else if (layoutSmallerThanSecondComponent) {
            scaleSizes(diff);
        } else {
            Integer val = v0.intValue() + diff;
            sizes.set(val, 0);
        }
        
        Integer val;
        // When divider 0 is expanded to the end, panel 0 holds all the space: panel 1 is zeroed if
        // it was not already, and panel 0 gets the sizes total plus diff. Otherwise positions is
        // replaced by a copy of sizes.
        if (firstExpanded) {
            val = (Integer) positions.get(1);
            Integer gap = 0;
            if (val.intValue() != 0) {
                positions.set(0, 1);
                for (Integer integer : (Iterable<Integer>) sizes) {
                    gap = gap.intValue() + integer.intValue();
                }
                val = gap.intValue() + diff;
            } else {
                val = ((Integer) positions.get(0)).intValue() + diff;
            }
            positions.set(val, 0);
        } else {
            positions = sizes.copyRange(0, sizes.size());
        }
    }

    /**
     * Rounds each share to a whole percent and scales it to the new total, e.g. total 400 with
     * diff -100 gives 300, so a size of 100 (25%) becomes 75; the rounded shares need not add up
     * to exactly the new total.
     */
    private void scaleSizes(int diff) {
        int total = totalSize();
        int layoutSize = total + diff;
        for (int i = 0; i < sizes.size(); i++) {
            double ratio = Math.round(((double) ((Integer) sizes.get(i)).intValue()) / total * 100);
            int scaledSize = (int) (ratio * layoutSize / 100.0d);
            sizes.set(scaledSize, i);
          }
    }

	/**
	 * Pushes every positions entry to its panel as a fixed extent.
	 */
	private void applySizes() {
        for (int i = 0; i < panels.size(); i++) {
            setPanelSize((ExpandableComponentPanel) panels.get(i), ((Integer) positions.get(i)).intValue());
            ((ExpandableComponentPanel) panels.get(i)).revalidate();
        }
    }

    /**
     * Subtracts every divider's length along the split axis from the given Dimension and returns
     * that same object; callers pass getSize(), which returns a fresh Dimension.
     */
    private Dimension subtractViewSizes(Dimension size) {
        for (SplitterView view : (Iterable<SplitterView>) views) {
            if (isHorizontal()) {
                size.width -= view.getLength();
            } else {
                size.height -= view.getLength();
            }
        }
        return size;
    }

    private boolean isHorizontal() {
        return orientation == OrientationMode.ALIGNEMENT_HORIZONTAL;
    }

    /**
     * Lets the last panel absorb diff. If a shrink exceeds it, the loop walks backward zeroing
     * panels and carrying the rest, e.g. sizes [100, 30] with diff -50 gives [80, 0].
     */
    private void resizeLast(int diff) {
        Integer v = (Integer) sizes.last();
        Integer val;
        int idx = sizes.size() - 1;
        int tmpIdx = idx;
        while (tmpIdx > 0 && ((SplitterView) views.get(tmpIdx - 1)).getState() == ExpansionMode.EXPANDED_TO_END) {
            tmpIdx--;
        }
        boolean doWrap = v.intValue() - Math.abs(diff) < 0;
        if (diff < 0 && doWrap) {
            int ediff = diff;
            int i = idx;
            while (i >= 0 && ((Integer) sizes.get(i)).intValue() - Math.abs(ediff) < 0) {
                ediff = ediff + ((Integer) sizes.get(i)).intValue();
                sizes.set(0, i);
                i--;
            }
            if (i >= 0) {
                val = ((Integer) sizes.get(i)).intValue() + ediff;
                sizes.set(val, i);
            }
        } else {
            val = v.intValue() + diff;
            sizes.set(val, idx);
        }
        // The applied change starts at tmpIdx, the last panel not hidden behind a divider expanded
        // to the end; if every earlier entry is used up, it returns without a final adjustment.
        int idx_p = tmpIdx;
        v = (Integer) positions.get(idx_p);
        doWrap = v.intValue() - Math.abs(diff) < 0;
        if (diff < 0 && doWrap) {
            int ediff = diff;
            int i = idx_p;
            while (i >= 0 && ((Integer) positions.get(i)).intValue() - Math.abs(ediff) < 0) {
                ediff = ediff + ((Integer) positions.get(i)).intValue();
                positions.set(0, i);
                i--;
            }
            if (i < 0) return;
            val = ((Integer) positions.get(i)).intValue() + ediff;
            positions.set(val, i);
        } else {
            val = v.intValue() + diff;
            positions.set(val, idx_p);
        }
    }

    /**
     * Spreads diff in proportion to each size using integer division, and the last panel takes the
     * rest so the changes add up to diff. E.g. sizes [100, 300] with diff 50 give 12 and 38.
     */
    private void resizeAll(int diff) {
        int total = totalSize();
        if (total == 0) return;
        int diffTotal = 0;
        Integer v;
        int idx = 0;
        int toReturn = 0;
        int last = sizes.size() - 1;
        for (int i = 0; i < sizes.size(); i++) {
            v = (Integer) sizes.get(i);
            // Applied changes go to the next panel whose divider is neither expanded to the
            // beginning nor locked; the backstep bookkeeping below matches resizeNeighbours.
            idx = nextViewIndex(idx);
            int incr = diff * v.intValue() / total;
            int pos = ((Integer) positions.get(idx)).intValue();
            if (i == last) {
                // the last component takes the rounding remainder
                positions.set(pos + (diff - diffTotal), idx);
                Integer val = v.intValue() + (diff - diffTotal);
                sizes.set(val, i);
            } else {
                diffTotal += incr;
                positions.set(pos + incr, idx);
                Integer val = v.intValue() + incr;
                sizes.set(val, i);
            }
            if (idx < views.size()) {
                boolean doEndCompensate = edgeMode == ExpandTargetMode.EXPAND_TO_CONTAINER_EDGE;
                boolean atEndBoundary = ((SplitterView) views.get(idx)).getState() == ExpansionMode.EXPANDED_TO_END;
                if (!doEndCompensate || !atEndBoundary) {
                    if (i < views.size()) {
                        if (((SplitterView) views.get(i)).getState() == ExpansionMode.EXPANDED_TO_END) {
                            idx--;
                            toReturn++;
                        } else {
                            idx = idx + toReturn;
                            toReturn = 0;
                        }
                    }
                    if (idx <= i) idx++;
                }
            }
        }
    }

    /**
     * Fills only -1 entries of sizes from the on-screen extents but overwrites every positions
     * entry, then marks the lists as measured.
     */
    private void captureSizes() {
		int count = panels.size();
        for (int i = 0; i < count; i++) {
            if (((Integer) sizes.get(i)).intValue() == -1) {
                sizes.set(sizeOf((ExpandableComponentPanel) panels.get(i)), i);
            }
            positions.set(sizeOf((ExpandableComponentPanel) panels.get(i)), i);
        }
        measured = true;
    }

    /**
     * Sums sizes as they stand, so an unmeasured -1 entry counts as -1.
     */
    private int totalSize() {
        int total = 0;
        for (Integer integer : (Iterable<Integer>) sizes) {
            total = total + integer.intValue();
        }
        return total;
    }

    /**
     * Returns the first index from idx whose divider is neither expanded to the beginning nor
     * locked, possibly views.size(); if a lookup throws, it reports the error and returns the
     * index reached so far.
     */
    private int nextViewIndex(int idx) {
        try {
            while (idx < views.size() && (((SplitterView) views.get(idx)).getState() == ExpansionMode.EXPANDED_TO_BEGIN || ((SplitterView) views.get(idx)).isLocked())) idx++;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSSingleSplitterPane.getNextViewIndex() - ");
        }
        return idx;
    }
    
    /**
     * Takes the space left after the current divider lengths, then resets every divider and splits
     * that space evenly. The last panel takes the rounding rest, e.g. 302 pixels over four panels
     * gives 76, 76, 76 and 74.
     */
    public void resetLayout() {
        int i;
        boolean horizontal = orientation == OrientationMode.ALIGNEMENT_HORIZONTAL;

        // Divider lengths are subtracted before the dividers are reset below.
        Dimension d = this.getSize();
        for (SplitterView view : (Iterable<SplitterView>) views) {
            if (horizontal) {
                d.width -= view.getLength();
            } else {
                d.height -= view.getLength();
            }
        }
        for (SplitterView view : (Iterable<SplitterView>) views) {
            view.setState(ExpansionMode.NOT_EXPANDED);
            view.setLength(-1);
            view.setHidden(false);
            view.reset();
        }
        int count = sizes.size();
        int preserve = (horizontal ? d.width : d.height);
        int diffTotal = preserve;
        int toReturn = Math.round(((float) preserve) / count);
        for (i = 0; i < sizes.size(); i++) {
            if (!(i == sizes.size() - 1)) {
                diffTotal -= toReturn;
                sizes.set(toReturn, i);
                positions.set(toReturn, i);
            } else {
                sizes.set(diffTotal, i);
                positions.set(diffTotal, i);
            }
            setPanelSize((ExpandableComponentPanel) panels.get(i), ((Integer) positions.get(i)).intValue());
            ((ExpandableComponentPanel) panels.get(i)).revalidate();
        }
    }
    
    /**
     * Works only with exactly two panels; it applies ratio and 100 - ratio as fixed extents, e.g.
     * 30 and 70, and sets ratioPending for onRightClick.
     */
    private void setRatio(int ratio) {
        if (panels.size() != 2) {
            return;
        }
        setPanelSize((ExpandableComponentPanel) panels.get(0), ratio);
        setPanelSize((ExpandableComponentPanel) panels.get(1), 100 - ratio);
        ratioPending = true;
    }
    

	/**
	 * True when the first divider is NOT_EXPANDED; false if the lookup throws.
	 */
	public boolean isCollapsed() {
		boolean toReturn = false;
		try {
	    	if (stateName((SplitterView) views.first()).equals("NOT_EXPANDED")) toReturn = true;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "determine if the splitter pane is collapsed");
		}
		return toReturn;
    }

    public void setCollapsed(boolean b) {
    	try {
    		((SplitterView) views.first()).setCollapsed(b);
    	} catch (Throwable t) {
    		ErrorReporter.report(t, getClass(), "move the splitter");
    	}
    }
    
    /**
     * The order matters: reset to an even split, store the percentage ratio, rebuild from the
     * wrapped components (which runs onRightClick), then set the first divider's collapsed state.
     */
    public void moveSplitter(int distance, boolean collapse) {
    	try {
    		resetLayout();
    		setRatio(distance);
    		init();
    		setCollapsed(collapse);
    	} catch (Throwable t) {
    		ErrorReporter.report(t, getClass(), "move the splitter");
    	}
    }
		
    /**
     * Rebuilds the layout from the components held by the current wrappers.
     */
    public void init() {
    	try {
	    	setComponents(getPanels());
    	} catch (Throwable t) {
    		ErrorReporter.report(t, getClass(), "init");
    	}
	}
	
    /**
     * Returns the wrapped components in panel order, skipping null wrappers; the list is empty
     * when panels is null or reading fails.
     */
    private ObjectList getPanels() {
    	ObjectList toReturn = new ObjectList();
    	try {
	    	if (this.panels != null) {
	    		for (ExpandableComponentPanel panel : (Iterable<ExpandableComponentPanel>) panels.getView()) {
	    			if (panel != null) toReturn.add((JComponent) panel.getWrappedComponent());
	    		}
	    	}
    	} catch (Throwable t) {
    		ErrorReporter.report(t, getClass(), "get panels");
    	}
    	return toReturn;
    }
    
    public void addListener(ExpansionListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes with removeIdentity, so only the same listener object is taken out.
     */
    public void removeListener(ExpansionListener listener) {
        listeners.removeIdentity(listener);
    }
    
}
