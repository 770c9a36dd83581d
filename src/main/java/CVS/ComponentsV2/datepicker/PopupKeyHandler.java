package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Calendar;
import java.util.Objects;

/**
 * Key commands of a CalendarView: the arrows move the day, page up and down the month, Enter and
 * Escape fire "Ok" and "Cancel".
 */
class PopupKeyHandler implements StringActionListener {

    final CalendarView view;

    PopupKeyHandler(CalendarView view) {
        this.view = Objects.requireNonNull(view);
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("Up")) {
            view.addToCalendarField(Calendar.DAY_OF_MONTH, -7);
        } else if (command.equals("Down")) {
            view.addToCalendarField(Calendar.DAY_OF_MONTH, 7);
        } else if (command.equals("Left")) {
            view.addToCalendarField(Calendar.DAY_OF_MONTH, -1);
        } else if (command.equals("Right")) {
            view.addToCalendarField(Calendar.DAY_OF_MONTH, 1);
        } else if (command.equals("PrevMonth")) {
            view.addToCalendarField(Calendar.MONTH, -1);
        } else if (command.equals("NextMonth")) {
            view.addToCalendarField(Calendar.MONTH, 1);
        } else if (command.equals("Ok") || command.equals("Cancel")) {
            view.fireAction(command);
        }
    }
}
