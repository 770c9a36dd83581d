package CVS.ladder.view;

import CVS.LifecycleObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Column state widget of the depth table header: a row of level cells. The state is the number of
 * filled cells (0 = column collapsed); a click on a cell fills the cells up to it, a click on the
 * last filled cell empties it. The value is the last non-zero state, which resetState restores.
 */
class ChartInteraction extends LifecycleObject {

    private static final int CELL_WIDTH = 5;
    private static final int CELL_HEIGHT = 9;
    private static final int CELL_GAP = 2;

    /** One cell per non-zero state: icons, short labels, detailed labels. */
    private final PixelShape[] cells;

    private byte state;
    private byte stateValue;
    private final Vector listeners = new Vector();

    ChartInteraction() {
        super();
        byte[][] pattern = new byte[CELL_HEIGHT - 4][CELL_WIDTH - 4];
        for (int i = 0; i < pattern.length; i++)
            for (int j = 0; j < pattern[i].length; j++)
                pattern[i][j] = 1;

        cells = new PixelShape[3];
        for (int i = 0; i < cells.length; i++)
            cells[i] = new PixelShape((byte) (i + 1), pattern);

        state = 1;
        stateValue = 1;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte newState) {
        newState = (byte) Math.max(0, Math.min(newState, cells.length));
        if (newState == state)
            return;

        byte old = state;
        state = newState;
        if (newState != 0)
            stateValue = newState;
        fireStateChanged(old, newState);
    }

    public byte getStateValue() {
        return stateValue;
    }

    /** Sets the state that resetState restores; 0 is ignored. */
    public void setStateValue(int value) {
        if (value > 0)
            stateValue = (byte) Math.min(value, cells.length);
    }

    /** A non-zero bit fills the cells up to pos; zero empties pos and the cells after it. */
    public void setStateAt(byte bit, int pos) {
        if (pos < 0 || pos >= cells.length)
            return;
        setState((byte) (bit != 0 ? pos + 1 : pos));
    }

    public int getStateCount() {
        return cells.length;
    }

    /** Back to the last non-zero state. */
    public void resetState() {
        setState(stateValue);
    }

    public void handleClick(int px, int py) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].contains(px, py)) {
                // A click on the last filled cell empties it; any other cell becomes the last
                // filled one.
                setState((byte) (state == i + 1 ? i : i + 1));
                return;
            }
        }
    }

    /** True when the hovered cell changed. */
    public boolean updateHover(int px, int py) {
        boolean changed = false;
        for (int i = 0; i < cells.length; i++)
            changed |= cells[i].updateHover(px, py);
        return changed;
    }

    public Dimension getSize() {
        int width = cells.length * CELL_WIDTH + (cells.length - 1) * CELL_GAP;
        return new Dimension(width, CELL_HEIGHT);
    }

    public void setLocation(int px, int py) {
        for (int i = 0; i < cells.length; i++)
            cells[i].setLocation(px + i * (CELL_WIDTH + CELL_GAP), py);
    }

    public void paint(Graphics g) {
        for (int i = 0; i < cells.length; i++) {
            boolean filled = i < state;
            Color color = cells[i].isHovered() ? Color.BLUE : (filled ? Color.BLACK : Color.LIGHT_GRAY);
            cells[i].paint(g, color, Color.GRAY);
        }
    }

    public void addChangeListener(StateChangeListener l) {
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    public void removeChangeListener(StateChangeListener l) {
        listeners.remove(l);
    }

    private void fireStateChanged(byte oldState, byte newState) {
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((StateChangeListener) ls[i]).stateChanged(oldState, newState);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        listeners.clear();
        for (int i = 0; i < cells.length; i++)
            cells[i].release();
        super.release();
    }
}
