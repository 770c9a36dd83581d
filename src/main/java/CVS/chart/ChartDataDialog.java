package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Popup editor for the open, high, low and close prices of one PriceBar. On "Ok" the values are
 * written straight into that bar, so the caller sees the edits in the object it passed in.
 */
public class ChartDataDialog extends PopupContent
{

    // **************************   MEMBERS   ***************************

    private ButtonPanel buttonPanel;
    private DialogListener listener;

    /**
     * Edited in place. Field mapping: first is open, high is high, low is low, last is close.
     */
    private PriceBar bar;
    /**
     * Symbol and scale are passed unchanged to every price editor's setPrice call.
     */
    private char symbol;
    private double scale;

    // поля редактирования цен OHLC
    private PriceEditor openField;
    private PriceEditor highField;
    private PriceEditor lowField;
    private PriceEditor closeField;


    // *************************   COSNTRUCTOR   ***********************

    public ChartDataDialog( PriceBar bar, char symbol, double scale )
    {
        // задаем заголовок окна диалога
        setTitle( Messages.getMessage("Charts", "id_edit_bar") );

        this.bar = bar;

        this.symbol = symbol;
        this.scale = scale;

        // The button panel and the listener must exist before buildContent, which puts the panel
        // in the south slot and registers the listener on each editor.
        buttonPanel = new ButtonPanel(this);
        buttonPanel.addListener( getActionListener() );
        buttonPanel.setBorder(BorderFactory.createEmptyBorder( 0, 5, 5, 5 ));

        // One listener is shared by all four editors, so an event from any field acts on the whole
        // dialog.
        listener = new DialogListener( this );
        buildContent();
    }


    // ******************************    METHODS    *********************

    @Override
    public void destroy()
    {
        if( canClose() )
            return;

        buttonPanel.removeListener( getActionListener() );
        buttonPanel.destroy();
        super.destroy();
    }

    @Override
    protected void onCommand(String command)
    {
        // The command strings "Ok" and "Cancel" come from ButtonPanel and DialogListener and must
        // match exactly. Any other command goes to the superclass.
        if (command.equals("Ok"))
        {
            // All four prices are copied together, with no check that they are in order relative
            // to each other.
            bar.first = openField.getValue();
            bar.high  = highField.getValue();
            bar.low   = lowField.getValue();
            bar.last  = closeField.getValue();

            requestClose();
        }
        else if (command.equals("Cancel"))
        {
            requestClose();
        }
        else
        {
            super.onCommand( command );
        }
    }

    private void buildContent()
    {
        ComponentPanel panel = new ComponentPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // создаем устройства редактирования
        openField = new PriceEditor( "open" );
        openField.setPrice( symbol, scale );
        openField.setValue( bar.first );
        openField.addStartStopListener(listener);

        highField = new PriceEditor( "high" );
        highField.setPrice( symbol, scale );
        highField.setValue( bar.high );
        highField.addStartStopListener(listener);

        lowField = new PriceEditor( "low" );
        lowField.setPrice( symbol, scale );
        lowField.setValue( bar.low );
        lowField.addStartStopListener(listener);

        closeField = new PriceEditor( "close" );
        closeField.setPrice( symbol, scale );
        closeField.setValue( bar.last );
        closeField.addStartStopListener(listener);

        // отступ сверху в 10 пикселов
        panel.add(Box.createVerticalStrut(10));

        //установить на форму элементы OHLC
        // строка с ценой Open и ее подпись
        panel.add(createRow(openField, Messages.getMessage("TableHeaders", "Open")));
        // Vertical spacing is 10 px above the first row, 5 px between rows and 10 px below the
        // last.
        panel.add(Box.createVerticalStrut(5));

        // строка с ценой High и ее подпись
        panel.add(createRow(highField, Messages.getMessage("TableHeaders", "High")));
        panel.add(Box.createVerticalStrut(5));

        // строка с ценой Low и ее подпись
        panel.add(createRow(lowField, Messages.getMessage("TableHeaders", "Low")));
        panel.add(Box.createVerticalStrut(5));

        // строка с ценой Close и ее подпись
        panel.add(createRow(closeField, Messages.getMessage("TableHeaders", "id_close")));
        panel.add(Box.createVerticalStrut(10));

        // размещаем панель с полями в центре формы
        this.setLayout( new BorderLayout(10, 10) );
        this.add( panel, BorderLayout.CENTER );

        // добавляем кнопки "Ok" и "Cancel"
        this.add(new LabeledControlPanel(buttonPanel, "CVS.Modules.Charts.NewChartDialog"), BorderLayout.SOUTH);
    }

    /**
     * Builds one row: 10 px left margin, label, then glue, which pushes the editor to the right
     * edge, then a 5 px right margin.
     */
    private ComponentPanel createRow(PriceEditor priceEditor, String text)
    {
        ComponentPanel bodyPanel = new ComponentPanel();
        JLabel label;
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // создаем контейнер, в котором будет только одна строка
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.X_AXIS));

        // первым в строке расположен отступ слева в 10 пикселов
        bodyPanel.add(Box.createHorizontalStrut(10));

        // создаем подпись
        label = new JLabel(text);
        // устанавливаем ей обычный шрифт
        label.setFont(font);
        bodyPanel.add(label);

        // добавляем разделитель, который приведет к расположению последующих компонетов
        // ближе к правому краю формы
        bodyPanel.add(Box.createHorizontalGlue());

        bodyPanel.add(priceEditor);

        // добавляем отступ справа
        bodyPanel.add(Box.createHorizontalStrut(5));

        return bodyPanel;
    }

}
