/*
 * Draws a month calendar with a navigation row, weekday headings, a six-by-seven grid of day cells
 * and optional OK and Cancel buttons. The cells and buttons are items that this panel positions
 * and paints itself. The constructor builds settings, then the cells in initComponents, then loads
 * a date. Every date change goes through calendar and ends in refresh, which renumbers and marks
 * the cells and queues an invalidate and repaint. Mouse and key input goes to PopupMouseHandler
 * and PopupKeyHandler, each built with this view, and action names reach registered listeners
 * through fireAction.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ProductConfig;
import CVS.Language;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.SwingUtils;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

public class CalendarView extends ComponentPanel {

    //////////////////////////  Editor object lifecycle methods ///////////////////////////////////
    public CalendarView() {
        this(new DateTime());
    }

    /**
     * Order matters here. Settings must exist before initComponents hands them to every cell. Both
     * calendars and the cells must exist before setSelectedDate, because refresh fills the month
     * label and day cells from calendar. Field initializers such as monthFormat, today and the two
     * handlers have already run when this body starts.
     */
    public CalendarView(DateTime aDate) {
        selectionListeners = new ObjectList(1);
        settings = createSettings();

        calendar = CalendarClock.getServerCalendar();
        workCalendar = CalendarClock.getServerCalendar();
        initComponents();
        setSelectedDate(aDate);

        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addMouseWheelListener(mouseHandler);

        // The view is made focusable for its key bindings. Each descriptor pairs an action name
        // with a key, and keyHandler is added as the listener for these named actions.
        setFocusable(true);
        keyBindings = new CVS.ComponentsV2.display.KeyboardManager(this);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("Up", KeyEvent.VK_UP), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("Down", KeyEvent.VK_DOWN), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("Left", KeyEvent.VK_LEFT), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("Right", KeyEvent.VK_RIGHT), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("PrevMonth", KeyEvent.VK_PAGE_UP), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("NextMonth", KeyEvent.VK_PAGE_DOWN), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("Ok", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.registerAction(new CVS.ComponentsV2.display.KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyBindings.addActionListener(keyHandler);
    }

    @Override
    public void destroy() {
        // The flag makes a second call do nothing, so cells, buttons and listener lists are
        // released only once.
        if ( disposed7 ) return;
        disposed7 = true;

        CalendarClock.setServerCalendar(workCalendar);
        CalendarClock.setServerCalendar(calendar);

        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);
        removeMouseWheelListener(mouseHandler);
        keyBindings.release();

        for (int i = 0; i < weekdayCells.size(); i++)
            ((TextLabel)weekdayCells.get(i)).release();

        for (int i = 0; i < dayCells.size(); i++)
            ((NumberLabel)dayCells.get(i)).release();

        nextMonthButton.release();
        previousMonthButton.release();
        monthLabel.release();
        okButton.release();
        cancelButton.release();
        selectionListeners.release();
    }

    // Creates the weekday and day cells, the navigation and the control buttons and lays them out.
    private void initComponents() {

        // Labels are measured in the bold default font, so the cell size fits the widest bold
        // weekday name.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        FontMetrics metrics = getFontMetrics(font);
        weekdayCells = new ObjectList(7);

        ObjectListView texts = getShortWeekdays();
        String text;
        // Cells start at 25 by 25 pixels and grow to the largest preferred weekday label size; all
        // weekday and day cells share this size.
        int lw = 25;
        int lh = 25;

        for (int i = 0; i < texts.size(); i++) {
            text = (String)texts.get(i);
            weekdayCells.add(new TextLabel(settings, text));
            SelectableItem lbl = (SelectableItem)weekdayCells.get(i);
            lbl.setFont(font);
            lw = Math.max(lw, lbl.getPreferredWidth(metrics));
            lh = Math.max(lh, lbl.getPreferredHeight(metrics));
        }

        // add a bit of space for separation
        lw += 5;

        for (int i = 0; i < texts.size(); i++)
            ((SelectableItem)weekdayCells.get(i)).setSize(lw, lh);


        previousMonthButton = new HolidayRules(settings, HolidayRules.PREVIOUS_MONTH);
        previousMonthButton.setSize(20, lh);
        nextMonthButton = new HolidayRules(settings, HolidayRules.NEXT_MONTH);
        nextMonthButton.setSize(20, lh);

        monthLabel = new TextComponent(settings, null, true);
        monthLabel.setSize(120, lh);

        // Forty-two cells cover six weeks of seven days, enough for any month: a 31-day month
        // whose first day falls in the last column ends at index 6 + 30 = 36.
        dayCells = new ObjectList(42);
        for (int i = 0; i < 42; i++) {
            NumberLabel daylbl = new NumberLabel(settings, 0);
            daylbl.setSize(lw, lh);
            dayCells.add(daylbl);
        }

        // Buttons are at least as wide as a cell and at least 50 pixels, widened to the larger OK
        // or Cancel text and then padded by 20, so both buttons get the same size.
        int bw = Math.max(lw, 50);
        int bh = lh;

        okButton = new HolidayRules(settings, Messages.getMessage("General", "OK"));
        bw = Math.max(bw, okButton.getPreferredWidth(metrics));
        bh = Math.max(bh, okButton.getPreferredHeight(metrics));

        cancelButton = new HolidayRules(settings, Messages.getMessage("General", "Cancel"));
        bw = Math.max(bw, cancelButton.getPreferredWidth(metrics));
        bh = Math.max(bh, cancelButton.getPreferredHeight(metrics));
        bw += 20;

        okButton.setSize(bw, bh);
        cancelButton.setSize(bw, bh);

        // There are eight rows: the navigation row, the weekday row and six day rows, plus one
        // more when the control buttons are shown. Example: lw 35 and lh 25 give 245 by 200, or
        // 245 by 225 with buttons.
        int contentWidth  = lw * 7;
        int contentHeight = lh * 8;
        if ((Boolean)settings.getProperty("showControlButtons").getValue())
            contentHeight += lh;

        // This leaves a 10-pixel margin on each side. The shift binds after the subtraction, so l
        // = (20 >> 1) + 1 = 11.
        int width  = contentWidth + 20;
        int height = contentHeight + 20;
        moveBy(width, height);
        int l = (width - contentWidth >> 1) + 1;
        int t = (height - contentHeight >> 1) + 1;

        // set up the navigation buttons and the label
        previousMonthButton.setPosition(l, t);
        // The month label fills the row between the two 20-pixel arrows, e.g. 7 * 35 - 40 = 205.
        monthLabel.setSize(7 * lw - previousMonthButton.getWidth() - nextMonthButton.getWidth(), lh);
        monthLabel.setPosition(previousMonthButton.getX() + previousMonthButton.getWidth(), t);
        nextMonthButton.setPosition(monthLabel.getX() + monthLabel.getWidth(), t);
        t += lh;

        // set up the weekdays
        SelectableItem lbl;

        for (int i = 0; i < weekdayCells.size(); i++) {
            lbl = (SelectableItem)weekdayCells.get(i);
            lbl.setFont(font);
            lbl.setPosition(l + i * lw, t);
        }

        t += lh;
        int n = 0;
        // Cell n sits at row n / 7 and column n % 7; refresh relies on this order when it adds the
        // weekday offset to the day index.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                ((NumberLabel)dayCells.get(n)).setPosition(l + j * lw, t);
                n++;
            }

            t += lh;
        }

        // finish off with the ok and cancel buttons
        t++;
        // The leftover width is split into three equal gaps: left, between and right. Example:
        // width 265 and two 70-pixel buttons give round(125 / 3.0) = 42, so OK goes at 42 and
        // Cancel at 154.
        int sp = Math.round((width - (okButton.getWidth() + cancelButton.getWidth())) / 3.0f);
        okButton.setPosition(sp, t);
        cancelButton.setPosition(sp + okButton.getWidth() + sp, t);
        t += lh;
    }

    /**
     * Builds the default colours and flags. These property names are the keys that initComponents,
     * refresh and paintComponent look up, so renaming one here needs the same change there.
     */
    private PropertyContainer createSettings() {
        PropertyGroup group = new PropertyGroup();
        PropertyVisitor listener = group.getChangeListener();
        PropertyFactory builder = PropertyFactory.getInstance();
        listener.visit(builder.colorProperty("bgColor", Color.WHITE));
        listener.visit(builder.colorProperty("fgColor", Color.BLACK));
        listener.visit(builder.colorProperty("selectionBgColor", new Color(150, 0, 0)));
        listener.visit(builder.colorProperty("selectionFgColor", Color.WHITE));
        listener.visit(builder.colorProperty("mouseOverBgColor", Color.WHITE));
        listener.visit(builder.colorProperty("mouseOverFgColor", Color.RED));
        listener.visit(builder.boolProperty("submitAtSingleClick", false));
        listener.visit(builder.boolProperty("showControlButtons", true));
        listener.visit(builder.boolProperty("markCurrentDay", true));
        return group.getModel();
    }

    // sets a value for a calendar field; _v must be a value
    // .. that the class Calendar recognizes as valid for that field
    final void setCalendarField(int _k, int _v) {
        // Skips refresh when the field already holds the value, so an unchanged field causes no
        // rebuild or repaint.
        if (calendar.getField(_k) == _v) return;
        calendar.setField(_k, _v);
        refresh();
    }

    // adds a certain amount of calendar units to a calendar field
    final void addToCalendarField(int _k, int _v) {
        // Always refreshes, since an addition may move the shown month.
        calendar.addToField(_k, _v);
        refresh();
    }

    // Sets the selected date and shows its month
    public void setSelectedDate(DateTime aDate) {
        // selectedDate keeps the date passed in for the current-day mark, while calendar moves
        // with navigation; getSelectedDate reads calendar, not this field. A null date fails at
        // getMillis.
        selectedDate = aDate;
        calendar.setTimeInMillis(aDate.getMillis());
        refresh();
    }

    // Updates the month label and the day cells, then repaints
    private void refresh() {
        // today is only a Date holder, reused here to format the calendar's month and year.
        today.setTime(calendar.getTimeInMillis());
        StringBuffer b = new StringBuffer();
        // In Japanese the label is built from the translated short month name, the year and a
        // translated year word; other languages use the locale's "MMM yyyy" pattern.
        if (ProductConfig.getLanguage() == Language.LANGUAGE_JP) {
            b.append(Messages.getMessage("General", calendar.getShortMonthName(calendar.getField(Calendar.MONTH))));
            b.append(" ");
            b.append(calendar.getField(Calendar.YEAR));
            b.append(" ");
            b.append(Messages.getMessage("Properties", "Year"));
        } else {
            b.append(monthFormat.format(today));
        }

        monthLabel.setText(b.toString());

        // first, reset all labels
        NumberLabel lbl;
        // Every cell is cleared first, so cells outside the month keep value 0 and no marks.
        for (int i = 0; i < dayCells.size(); i++) {
            lbl = (NumberLabel)dayCells.get(i);
            lbl.setValue(0);
            lbl.setHighlighted(false);
            lbl.setSelected(false);
        }

        // then, mark off the days of the month that are relevant
        // .. and have consistent values
        boolean markCurrentDay = false;
        // With markCurrentDay on and a date set, the highlight follows selectedDate while the
        // selection follows calendar's day; otherwise calendar's day gets both marks.
        if ((selectedDate != null) && ((Boolean)settings.getProperty("markCurrentDay").getValue()).booleanValue())
            markCurrentDay = true;

        // workCalendar walks the days so that calendar keeps its own day, which the loop compares
        // against.
        workCalendar.setTimeInMillis(calendar.getTimeInMillis());
        workCalendar.setField(Calendar.DAY_OF_MONTH, 1);
        // This is the column offset of day 1: its DAY_OF_WEEK value minus one, matching the
        // Sunday-first headings. Example: a month starting on Wednesday (4) puts day 1 in cell 3.
        int dom = workCalendar.getField(Calendar.DAY_OF_WEEK) - 1;

        int monthDays = workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < monthDays; i++) {
            lbl = (NumberLabel)dayCells.get(dom + i);
            workCalendar.setField(Calendar.DAY_OF_MONTH, i + 1);

            // Days whose DAY_OF_WEEK is 1, the first heading column, get a bold font.
            if (workCalendar.getField(Calendar.DAY_OF_WEEK) == 1) {
                Font f = FontFactory.deriveFontByStyle(lbl.getFont(), FontStyle.STYLE_BOLD);
                lbl.setFont(f);
            }

            if (workCalendar.getField(Calendar.DAY_OF_MONTH) == calendar.getField(Calendar.DAY_OF_MONTH)) {
                lbl.setSelected(true);
                if (!markCurrentDay)
                    lbl.setHighlighted(true);
            }

            // The DateTime month is reduced by one before it is compared with the MONTH field.
            if (markCurrentDay &&
                  (workCalendar.getField(Calendar.YEAR) == selectedDate.getYear()) &&
                  (workCalendar.getField(Calendar.MONTH) == selectedDate.getMonth() - 1) &&
                  (workCalendar.getField(Calendar.DAY_OF_MONTH) == selectedDate.getDay())) {
                lbl.setHighlighted(true);
            }

            lbl.setValue(i + 1);
        }

        // Invalidation and repaint are queued as a task rather than done inline.
        SwingUtils.invokeLater(new InvalidateListener(this));
    }

    // Returns the selected date
    public DateTime getSelectedDate() {
        // Returns a new DateTime built from calendar, so it reflects any navigation since the last
        // setSelectedDate.
        return new DateTime(calendar.getTimeInMillis());
    }

    // Paints the background, the navigation row, the weekdays, the days and the control buttons
    @Override
    public void paintComponent(Graphics _g) {
        // The antialias hint, font and colour are saved and restored at the end, so the Graphics
        // leaves this method as it came in.
        super.paintComponent(_g);
        Graphics2D g2 = (Graphics2D)_g;
        Object aaHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Font oldFont = _g.getFont();
        Color oldColor = _g.getColor();
        _g.setColor((Color)settings.getProperty("bgColor").getValue());
        Insets insets = getInsets();
        // Fills only inside the insets, so the border is not painted over.
        _g.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
        int i;
        previousMonthButton.paint(_g);
        nextMonthButton.paint(_g);
        monthLabel.paint(_g);

        for (i = 0; i < weekdayCells.size(); i++)
            ((SelectableItem)weekdayCells.get(i)).paint(_g);

        for (i = 0; i < dayCells.size(); i++)
            ((NumberLabel)dayCells.get(i)).paint(_g);

        // The buttons are positioned even when hidden. This flag only decides whether they are
        // drawn, and initComponents reserved their row only when the flag was set.
        if ((Boolean)settings.getProperty("showControlButtons").getValue()) {
            okButton.paint(_g);
            cancelButton.paint(_g);
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaHint);
        _g.setFont(oldFont);
        _g.setColor(oldColor);
    }

    // Prepares the names of the short weekdays, starting from Sunday
    private ObjectListView getShortWeekdays() {
        String days[];
        ObjectList shortWeekdays = new ObjectList(7);
        Locale loc = ProductConfig.getLanguage().getLocale();
        DateFormatSymbols dfs = new DateFormatSymbols(loc);
        // The array from DateFormatSymbols leaves its first entry empty, so dropping blank entries
        // leaves seven names in Sunday-first order.
        days = dfs.getShortWeekdays();
        for (String str : days) {
            if ((str != null) && (str.trim().length() != 0))
                shortWeekdays.add(str);
        }

        return shortWeekdays.getView();
    }

    // Sends a request to repaint an area defined by a label
    void scheduleDayRepaint(SelectableItem _l) {
        // Queues a repaint of one cell's rectangle only.
        SwingUtils.invokeLater(new RepaintRegionListener(this, _l));
    }

    /////////////////////////////// StringActionListener //////////////////////////////////////////
    public void addActionListener(StringActionListener aListener) {
        selectionListeners.add(aListener);
    }

    void fireAction(final String aName) {
        // Listeners run in list order; an exception from one stops the rest.
        for (StringActionListener button : (Iterable<StringActionListener>) selectionListeners)
            button.actionPerformed(aName);
    }

    ///////////////////////////  Editor Instance fields ////////////////////////////////////////////////
    private CalendarClock calendar;
    /**
     * Scratch calendar for the day walk in refresh; calendar holds the shown month and the chosen
     * day.
     */
    private CalendarClock workCalendar;

    private ObjectList weekdayCells;
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", ProductConfig.getLanguage().getLocale());

    private KeyboardManager keyBindings;

    /**
     * Forty-two day cells in row-major order, read by refresh and paintComponent.
     */
    ObjectList dayCells;
    HolidayRules nextMonthButton;
    HolidayRules previousMonthButton;

    TextComponent monthLabel;
    private DateTime selectedDate;
    private PopupMouseHandler mouseHandler = new PopupMouseHandler(this);
    private PopupKeyHandler keyHandler = new PopupKeyHandler(this);

    PropertyContainer settings;
    HolidayRules okButton;
    HolidayRules cancelButton;
    private ObjectList selectionListeners;

    /**
     * Reused by refresh only to format the month label.
     */
    private Date today = new Date();

    private boolean disposed7 = false;
}
