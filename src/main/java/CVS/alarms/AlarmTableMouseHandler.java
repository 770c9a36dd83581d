package CVS.alarms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler of an alarm table: a double click opens the alarm of the row, and every click or
 * move goes to the panel's onMouse. Detached by release.
 */
class AlarmTableMouseHandler extends MouseAdapter {

    private AlarmTablePanel2 panel;

    AlarmTableMouseHandler(AlarmTablePanel2 panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        AlarmTablePanel2 p = panel;
        if (p == null) {
            return;
        }
        p.handleDoubleClick(evt);
        p.onMouse(evt);
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        AlarmTablePanel2 p = panel;
        if (p != null) {
            p.onMouse(evt);
        }
    }

    /**
     * After this, events are ignored.
     */
    public void release() {
        panel = null;
    }
}
