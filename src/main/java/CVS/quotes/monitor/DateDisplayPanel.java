/*
 * Shows two check boxes that choose whether a table's timestamp shows the trading date or the
 * calendar date, and keeps them in step with a TableProperties object. The constructor copies the
 * stored flags into the boxes and then attaches one DateSelectionListener, built with this panel,
 * to both boxes. onCheckChanged clears the other box when one is checked and writes both flags
 * back. dispose detaches the listener before it disposes the boxes and drops the settings.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

class DateDisplayPanel extends DisposablePanel {
    private CVSCheckBox showCalendarDateBox;
    private CVSCheckBox showTradingDateBox;
    private TableProperties settings;
    private DateSelectionListener dateListener;
    public DateDisplayPanel( TableProperties settings ) {
        super();
        this.settings = settings;
        final Font font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("News", "Timestamp"));
        border.setTitleFont(font);
        this.setBorder(border);
        // The first argument is the box name that onCheckChanged compares against, so it must stay
        // equal to the strings tested there.
        showCalendarDateBox = new CVSCheckBox("Calendar_Date" , Messages.getMessage("Properties", "Show Calendar Date"));
        showCalendarDateBox.setFont(font);
        showTradingDateBox = new CVSCheckBox("Trading_Date", Messages.getMessage("Properties", "Show Trading Date"));
        showTradingDateBox.setFont(font);
        setLayout(new GridLayout(2, 1, 5, 5));
        add(showTradingDateBox);
        add(showCalendarDateBox);
        // Stored values are loaded before the listener is attached, so the initial selection is in
        // place before any check listener is registered.
        loadSettings();
        dateListener = new DateSelectionListener( this );
        showTradingDateBox.addCheckListener( dateListener );
        showCalendarDateBox.addCheckListener( dateListener );
    }
    @Override
    public void dispose() {
        if ( canClose() ) {
            return;
        }
        showTradingDateBox.removeCheckListener( dateListener );
        showCalendarDateBox.removeCheckListener( dateListener );
        dateListener = null;
        showTradingDateBox.dispose();
        showCalendarDateBox.dispose();
        settings = null;
        super.dispose();
    }
    /**
     * Checking one box unchecks the other, but unchecking a box leaves both off, which is allowed.
     * Example: trading is checked and the user checks calendar, so trading is cleared and the
     * settings get calendar=true, trading=false. A name that matches neither box changes nothing
     * on screen but still saves.
     */
    void onCheckChanged( String boxName ) {
        // the two options are mutually exclusive
        if ( boxName.equals("Calendar_Date") ) {
            if ( showCalendarDateBox.isSelected() ) {
                showTradingDateBox.setSelected(false);
            }
        } else if ( boxName.equals("Trading_Date") ) {
            if ( showTradingDateBox.isSelected() ) {
                showCalendarDateBox.setSelected(false);
            }
        }
        saveSettings();
    }
    private void loadSettings() {
        showCalendarDateBox.setSelected( settings.isShowCalendarDate() );
        showTradingDateBox.setSelected( settings.isShowTradingDate() );
    }
    private void saveSettings() {
        settings.setShowCalendarDate( showCalendarDateBox.isSelected() );
        settings.setShowTradingDate( showTradingDateBox.isSelected() );
    }
}
