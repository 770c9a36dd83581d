/*
 * Popup that lists the logged hits of one alarm in a sortable table below a detail header, with an
 * Ok button that closes it. The constructor builds the model and table, loads the given rows, and
 * sizes the scroll pane from the default font. addEntry and setLimit can be called from any
 * thread: off the event thread they wrap themselves in a task and return, so the table model is
 * only changed on the event thread.
 */
package CVS.alarms;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class AlarmLogPanel extends PopupContent
{
    private AlarmTableModel model;
    private SortableTable table;
    private OkPane buttons;
    private JScrollPane scrollPane;
    private AlarmDetailPanel header;
    private EmailNotification alarm;

    public AlarmLogPanel(EmailNotification alarm,
                         ObjectListView values)
    {
        super();
        this.setTitle("Alarm Logs");
        this.setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
        this.alarm = alarm;
        this.model = new AlarmTableModel(this, alarm);
        this.table = new SortableTable(this.model);
        this.model.setSource(values);
        this.scrollPane = new JScrollPane(this.table);

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Scales the 300 by 250 area by font size over 12, never below 1: size 18 gives 1.5 and
        // 450 by 375, while size 10 stays at 300 by 250; equal minimum, preferred and maximum
        // sizes pin it.
        float  size = Math.max(1.0f, font.getSize()/12.0f);
        int w = (int)Math.round(size*300.0);
        int h = (int)Math.round(size*250.0);
        Dimension dim = new Dimension(w, h);
        this.scrollPane.setPreferredSize(dim);
        this.scrollPane.setMinimumSize(dim);
        this.scrollPane.setMaximumSize(dim);

        this.header = new AlarmDetailPanel(alarm);

        this.table.setFont(font);
        this.table.getTableHeader().setFont(font);
        
        this.buttons = new OkPane(SwingConstants.CENTER);
        this.buttons.addListener(this.getActionListener());

        this.buildLayout();
    }

    @Override
    public void destroy()
    {
        if(this.canClose())
            return;
        super.destroy();
        this.table.dispose();
        this.model.dispose();
        this.header.destroy();
        this.buttons.destroy();
        this.alarm = null;
    }

    private void buildLayout()
    {
        this.setLayout(new BorderLayout(5,5));
        this.add(this.header, BorderLayout.NORTH);
        this.add(this.scrollPane, BorderLayout.CENTER);
        this.add(this.buttons, BorderLayout.SOUTH);
        this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    }

    public void addEntry(AlarmValue value)
    {
        // The task calls addEntry again when run; once on the event thread this check passes and
        // the row reaches the model.
        if(!SwingUtils.isOnEventThread())
        {
            SwingUtils.invokeNowOrLater(new AddEntryTask(this, value));
            return;
        }

        this.model.addRow(value);
    }

    public void setLimit(int val)
    {
        if(!SwingUtils.isOnEventThread())
        {
            SwingUtils.invokeNowOrLater(new SetLimitTask(this, val));
            return;
        }

        // Drops the first val rows of the model's list, the earliest added, which sit at the
        // bottom of the table because the model reads rows in reverse.
        this.model.truncateRows(val);
    }

    @Override
    protected void onCommand(String command)
    {
        if(command.equals("Ok"))
        {
            this.requestClose();
        }
        else
        {
            super.onCommand(command);
        }
    }

    public boolean isOwnedBy(EmailNotification obj)
    {
        // False once destroy has cleared the alarm, and for a panel built with a null alarm.
        return (this.alarm != null) && this.alarm.equals(obj);
    }
}
