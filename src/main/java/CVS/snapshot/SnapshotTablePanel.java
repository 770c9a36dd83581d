/*
 * Supplies the sample table shown as the color preview on the snapshot settings page.
 * createContent builds a SnapshotTable from a fixed two-row sample, a row of prices and a row of
 * times, under seven localized headers. The table is wrapped in a scroll pane with both scrollbars
 * turned off. repaintPreview, called after a setting changes, refreshes the table and repaints it,
 * and does nothing before createContent has built the table. The times are formatted for the
 * application's current language.
 */
package CVS.snapshot;

import CVS.AppVersion;
import CVS.ComponentsV2.ComponentPanel;
import CVS.Language;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.util.DateTime;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JScrollPane;

/*
  This panel shows a sample snapshot table as a preview of the color settings.
 */
public class SnapshotTablePanel extends LayeredPreviewPanel {

    /**
     * Headers are resolved once, when the class initializes, so they keep the language that was
     * active at that moment.
     */
    private static String[] headers = {
        Messages.getMessage("TableHeaders", /*NOI18N*/"id_ask"),
        Messages.getMessage("TableHeaders", /*NOI18N*/"id_bid"),
        Messages.getMessage("TableHeaders", /*NOI18N*/"id_last"),
        Messages.getMessage("TableHeaders", /*NOI18N*/"id_low"),
        Messages.getMessage("TableHeaders", /*NOI18N*/"id_high"),
        Messages.getMessage("TableHeaders", /*NOI18N*/"id_net_change"),
        Messages.getMessage("TableHeaders", /*NOI18N*/"id_volume"),};
    private String data[][];
    private SnapshotTable table;

    public SnapshotTablePanel(ModuleConfig parentSettings) {
        super(parentSettings);
    }

    @Override
    public void repaintPreview(){

        if(table != null){
            table.refresh();
            repaint();
        }


    }

    /*
      Return the preview panel, that is the table
     */
    @Override
    protected ComponentPanel createContent() {

        ComponentPanel result = new ComponentPanel();

        // Row 0 holds price figures and row 1 holds times. Each row has seven cells, one for each
        // header.
        data = new String[][]{
        {"1.2032","1.2029","1.2030","1.2027","1.2096","-0.0050","116570"},
        {formatTime("07:19:55 PM"),formatTime("07:19:55 PM"),formatTime("07:01:12 PM"),formatTime("06:58:13 PM"),formatTime("04:35:41 PM"),
         formatTime("07:01:12 PM"),formatTime("07:23:34 PM")}};

        table = new SnapshotTable(this, data, headers);
        // With both scrollbars disabled, the visible area is set only by the panel size.
        JScrollPane jScrollPane1 = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        result.setLayout(new BorderLayout());
        result.add(jScrollPane1, BorderLayout.CENTER);

        return result;
    }

    /**
     * Parses the sample time into a DateTime and formats its milliseconds as a time in the
     * application's locale. Japanese uses the FULL style with the last four characters cut off,
     * and every other language uses the MEDIUM style.
     */
    private String formatTime(String date) {
            DateTime time = new DateTime(date);
            String formattedTime = "";
            long ts = time.getMillis();
            // Languages are compared by their toString text, not by identity.
            if(AppVersion.getLanguage().toString().equals(Language.LANGUAGE_JP.toString())){
            	formattedTime = DateFormat.getTimeInstance(DateFormat.FULL, AppVersion.getLanguage().getLocale()).format(new Date(ts));
            	formattedTime = formattedTime.substring(0, DateFormat.getTimeInstance(DateFormat.FULL, AppVersion.getLanguage().getLocale()).format(new Date(ts)).length()-4);
            }
            else{
                formattedTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, AppVersion.getLanguage().getLocale()).format(new Date(ts));
            }

            return formattedTime;
        }
    @Override
    public boolean isActive(){
    	// The preview counts as active only when provisioning reports this feature.
    	return Provisioning.getInstance().hasFeature(1152921504606847008L);
    }

}
