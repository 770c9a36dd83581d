package CVS.ComponentsV2.datepicker;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Calendar;
import java.util.Objects;

/**
 * Mouse input of a CalendarView: hover feedback on the days and buttons, a click picks a day,
 * changes the month or fires "Ok" / "Cancel", and the wheel steps through the months.
 */
class PopupMouseHandler extends MouseAdapter {

    final CalendarView view;

    PopupMouseHandler(CalendarView view) {
        this.view = Objects.requireNonNull(view);
    }

    private boolean controlButtonsShown() {
        return ((Boolean) view.settings.getProperty("showControlButtons").getValue()).booleanValue();
    }

    private void hover(SelectableItem item, int x, int y) {
        item.updateMouseOver(x, y);
        if (item.isDirty()) view.scheduleDayRepaint(item);
    }

    private void leave(SelectableItem item) {
        item.clearMouseOver();
        if (item.isDirty()) view.scheduleDayRepaint(item);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        for (int i = 0; i < view.dayCells.size(); i++) {
            NumberLabel day = (NumberLabel) view.dayCells.get(i);
            if (day.getValue() > 0) hover(day, x, y);
            else leave(day);
        }
        hover(view.previousMonthButton, x, y);
        hover(view.nextMonthButton, x, y);
        if (controlButtonsShown()) {
            hover(view.okButton, x, y);
            hover(view.cancelButton, x, y);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        for (int i = 0; i < view.dayCells.size(); i++) {
            leave((SelectableItem) view.dayCells.get(i));
        }
        leave(view.previousMonthButton);
        leave(view.nextMonthButton);
        leave(view.okButton);
        leave(view.cancelButton);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        view.requestFocusInWindow();
        if (view.previousMonthButton.contains(x, y)) {
            view.addToCalendarField(Calendar.MONTH, -1);
        } else if (view.nextMonthButton.contains(x, y)) {
            view.addToCalendarField(Calendar.MONTH, 1);
        } else if (controlButtonsShown() && view.okButton.contains(x, y)) {
            view.fireAction("Ok");
        } else if (controlButtonsShown() && view.cancelButton.contains(x, y)) {
            view.fireAction("Cancel");
        } else {
            for (int i = 0; i < view.dayCells.size(); i++) {
                NumberLabel day = (NumberLabel) view.dayCells.get(i);
                if (day.getValue() > 0 && day.contains(x, y)) {
                    view.setCalendarField(Calendar.DAY_OF_MONTH, day.getValue());
                    break;
                }
            }
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        view.addToCalendarField(Calendar.MONTH, e.getWheelRotation());
    }
}
