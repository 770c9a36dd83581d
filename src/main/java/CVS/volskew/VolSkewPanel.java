/*
 * Popup panel that shows the skew chart canvas above a 2x2 grid of checkboxes toggling the implied
 * and defined call and put curves. Helper listener objects created in the constructor bring in
 * mouse, model-change and checkbox events, and they work on the package-visible chartOwner,
 * canvas, settings and workingSettings fields. Two settings objects are kept: settings is the one
 * applied to chartOwner, while workingSettings is a separate copy whose properties back the
 * checkboxes; a checkbox command writes to both and then copies workingSettings into settings. The
 * panel also exports the chart as an image named from the current time, and destroy removes the
 * registrations the constructor made.
 */
package CVS.volskew;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.PopupContent;
import CVS.contract.Contract;
import CVS.contract.OptionContract;
import CVS.i18n.Messages;
import CVS.image.ImageSaver;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.ui.options.LegSource;
import CVS.ui.options.Position2;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * 
 * Data plot panel for volatility skew
 * 
 */
public class VolSkewPanel extends PopupContent {

    public static final String skewImagePath = CVSApplication.getWorkingFolder() + "volSkew.jpg";

    private Contract skewData;
    private String optionsContract;
    private ComponentPanel chartHolder;

    private CVSCheckBox callDefinedCheck;
    private CVSCheckBox callImpliedCheck;
    private CVSCheckBox putDefinedCheck;
    private CVSCheckBox putImpliedCheck;

    /**
     * Settings applied to chartOwner. It starts as chartOwner.getModel(), is replaced by
     * applySettings, and receives workingSettings' values after each checkbox command.
     */
    VolSkewSettings settings;
    /**
     * Separate copy made with clone; the checkboxes are built from its property container, and
     * onCommand updates it before copying it into settings.
     */
    VolSkewSettings workingSettings;
    /**
     * Package-visible so MouseHandler, DrawDelegate and ModelChangeHandler can call the chart
     * directly; destroy sets it to null.
     */
    VolComponent chartOwner;
    private SkewModel context;
    SkewCanvas canvas;
    /**
     * Created on first use by MouseHandler when a popup menu is built, then reused.
     */
    PopupActionListener popupListener;

    private MouseHandler mouseHandler;
    private ModelChangeHandler modelListener;
    private CheckListener checkListener;

    /**
     * Order matters: chartOwner must be set before the source and skew data are read from its
     * chart model, and workingSettings must be cloned before buildLayout reads its properties.
     */
    public VolSkewPanel(VolComponent aOwner, String optionsContract) {

        this.optionsContract = optionsContract;

        chartOwner = aOwner;

        // Paired with setSmoothed(false) in destroy.
        chartOwner.setSmoothed(true);

        context = chartOwner.getChartModel().getSource();
        skewData = context.getSkewData();

        mouseHandler = new MouseHandler(this);
        modelListener = new ModelChangeHandler(this);
        checkListener = new CheckListener(this);

        canvas = new SkewCanvas(chartOwner);
        settings = chartOwner.getModel();
        // The same handler serves click, motion and wheel events; destroy removes all three
        // registrations.
        canvas.addMouseListener(mouseHandler);
        canvas.addMouseMotionListener(mouseHandler);
        canvas.addMouseWheelListener(mouseHandler);
        chartOwner.addDataListener(modelListener);
        // A clone rather than a shared reference, so checkbox edits reach settings only through
        // the explicit copy in onCommand.
        workingSettings = (VolSkewSettings) settings.clone();

        buildLayout();
        setWindowType(2);

    }

    @Override
	public void destroy() {

        if(canClose() == true)
            return;

        // Undoes the constructor's listener registrations. canvas.destroy drops its owner, so any
        // later paint draws only the background.
        canvas.removeMouseListener(mouseHandler);
        canvas.removeMouseWheelListener(mouseHandler);
        canvas.removeMouseMotionListener(mouseHandler);
        canvas.destroy();

        // Removes the model listener added in the constructor and resets the playback source to
        // ErisSource.NONE.
        chartOwner.removeDataListener(modelListener);
        chartOwner.getCrosshair().getController().getSourceControl().setSource(ErisSource.NONE);
        chartOwner.setSmoothed(false);

        callDefinedCheck.dispose();
        putDefinedCheck.dispose();
        putImpliedCheck.dispose();
        callImpliedCheck.dispose();

        chartHolder.destroy();

        // After these are null, saveImage returns quietly because it checks chartOwner first.
        chartOwner = null;
        context = null;
        settings = null;
        workingSettings = null;
        skewData = null;

        super.destroy();

    }

    /**
     * Sets the localized title, stacks the canvas (preferred size 450x300) above the checkbox
     * grid, and colours everything with chartOwner's background.
     */
    private void buildLayout() {

        // Stays empty when no options contract was given; buildTitle also returns an empty string
        // on any failure.
        String containedText = "";
        if(optionsContract != null) {
            containedText = buildTitle();
        }

        HashMap iValues = new HashMap(1);
        // The message template for the title takes the contract text under the key
        // optionsContractStr.
        iValues.put("optionsContractStr", containedText);
        setTitle(Messages.getMessage("Options", "id_volatility_skew_title", iValues));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        Dimension iDimension = new Dimension(450, 300);
        Color iBackgound = chartOwner.getBackgroundColor();

        setBackground(iBackgound);
        canvas.setBackground(iBackgound);
        canvas.setPreferredSize(iDimension);

        PropertyContainer iSettings = workingSettings.getSettings();

        chartHolder = new ComponentPanel();

        chartHolder.setBackground(iBackgound);

        // Two rows by two columns, filled row by row: implied call, defined call, then implied
        // put, defined put.
        chartHolder.setLayout(new GridLayout(2, 2));

        // Each checkbox's id is also its property name and the command onCommand matches, and its
        // foreground is the colour of the curve it toggles.
        callImpliedCheck = createCheckBox("Show Implied Call Volatility",
                iSettings, iBackgound, workingSettings.getColor("Call Implied Chart Color"));
        chartHolder.add(callImpliedCheck);
        callDefinedCheck = createCheckBox("Show Defined Call Volatility",
                iSettings, iBackgound, workingSettings.getColor("Call Defined Chart Color"));
        chartHolder.add(callDefinedCheck);
        putImpliedCheck = createCheckBox("Show Implied Put Volatility",
                iSettings, iBackgound, workingSettings.getColor("Put Implied Chart Color"));
        chartHolder.add(putImpliedCheck);
        putDefinedCheck = createCheckBox("Show Defined Put Volatility",
                iSettings, iBackgound, workingSettings.getColor("Put Defined Chart Color"));
        chartHolder.add(putDefinedCheck);

        callImpliedCheck.addCheckListener(checkListener);
        callDefinedCheck.addCheckListener(checkListener);
        putImpliedCheck.addCheckListener(checkListener);
        putDefinedCheck.addCheckListener(checkListener);

        add(canvas);
        add(chartHolder);

        // Empty margin of 5 pixels top and bottom and 10 pixels left and right.
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

    }

    /**
     * Returns null when the container is null or has no property with this id. Otherwise the
     * property's own component is cast to CVSCheckBox, so the property must supply a CVSCheckBox.
     */
    private CVSCheckBox createCheckBox(
            String aId, PropertyContainer aSet, Color aBg, Color aFg) {
        CVSCheckBox iButton = null;
        if(aSet != null) {
            Property iP = aSet.getProperty(aId);
            if(iP != null) {
                iButton = (CVSCheckBox) iP.getOrCreateComponent();
                iButton.setBackground(aBg);
                iButton.setForeground(aFg);
                iButton.setText(Messages.getMessage("Options", aId));
                // Fixes the height at the preferred height for the localized text.
                iButton.setFixedHeight(iButton.getPreferredHeight());
            }
        }
        return iButton;
    }

    /**
     * Makes aSettings the live settings object, not a copy, and gives it to chartOwner.
     * workingSettings stays a separate object and only takes its values. Unlike buildLayout, the
     * background here comes from the Background property rather than from chartOwner.
     */
    public void applySettings(VolSkewSettings aSettings) {

        chartOwner.setModel(aSettings);
        settings = aSettings;
        workingSettings.copyFrom(settings);

        callDefinedCheck.setForeground(settings.getColor("Call Defined Chart Color"));
        callImpliedCheck.setForeground(settings.getColor("Call Implied Chart Color"));
        putDefinedCheck.setForeground(settings.getColor("Put Defined Chart Color"));
        putImpliedCheck.setForeground(settings.getColor("Put Implied Chart Color"));

        Color iBackgound = settings.getColor("Background");

        canvas.setBackground(iBackgound);
        chartHolder.setBackground(iBackgound);
        callDefinedCheck.setBackground(iBackgound);
        callImpliedCheck.setBackground(iBackgound);
        putDefinedCheck.setBackground(iBackgound);
        putImpliedCheck.setBackground(iBackgound);
        setBackground(iBackgound);

    }

    /**
     * A null contract is ignored and the title and fields stay unchanged. The title is a fixed
     * English prefix plus buildTitle, which reads the model's calc position rather than aContract.
     */
    public void setSkewData(Contract aContract, String aContractStr) {

        if(aContract != null) {
            optionsContract = aContractStr;
            skewData = aContract;
            setTitle("Volatility Skew - " + buildTitle());
        }

    }

    /**
     * For each of the four checkbox commands, stores the matching checkbox's selection in that
     * property in both workingSettings and the chart owner's live model settings, skipping a
     * container that is null. Any other command goes to the superclass and returns before the
     * refresh.
     */
    @Override
	public void onCommand(String aCommand) {

        if(aCommand == null)
            return;

        PropertyContainer iWorkingSettings = workingSettings.getSettings();
        PropertyContainer iSettings = chartOwner.getModel().getSettings();

        if(aCommand.equals("Show Implied Call Volatility") == true) {
            if(iWorkingSettings != null)
                iWorkingSettings.getProperty("Show Implied Call Volatility").setValue(
                        Boolean.valueOf(callImpliedCheck.isSelected()));
            if(iSettings != null)
                iSettings.getProperty("Show Implied Call Volatility").setValue(
                        Boolean.valueOf(callImpliedCheck.isSelected()));
        } else {
            if(aCommand.equals("Show Defined Call Volatility") == true) {
                if(iWorkingSettings != null)
                    iWorkingSettings.getProperty("Show Defined Call Volatility").setValue(
                            Boolean.valueOf(callDefinedCheck.isSelected()));
                if(iSettings != null)
                    iSettings.getProperty("Show Defined Call Volatility").setValue(
                            Boolean.valueOf(callDefinedCheck.isSelected()));
            } else {
                if(aCommand.equals("Show Defined Put Volatility") == true) {
                    if(iWorkingSettings != null)
                        iWorkingSettings.getProperty("Show Defined Put Volatility").setValue(
                                Boolean.valueOf(putDefinedCheck.isSelected()));
                    if(iSettings != null)
                        iSettings.getProperty("Show Defined Put Volatility").setValue(
                                Boolean.valueOf(putDefinedCheck.isSelected()));
                } else {
                    if(aCommand.equals("Show Implied Put Volatility") == true) {
                        if(iWorkingSettings != null)
                            iWorkingSettings.getProperty("Show Implied Put Volatility").setValue(
                                    Boolean.valueOf(putImpliedCheck.isSelected()));
                        if(iSettings != null)
                            iSettings.getProperty("Show Implied Put Volatility").setValue(
                                    Boolean.valueOf(putImpliedCheck.isSelected()));
                    } else {
                        super.onCommand(aCommand);
                        return;
                    }
                }
            }
        }

        // Example: unchecking implied put sets both Show Implied Put Volatility properties to
        // FALSE; settings then takes all of workingSettings' values and the chart is reapplied,
        // refreshed and repainted without that curve.
        settings.copyFrom(workingSettings);

        chartOwner.setModel(settings);
        chartOwner.refresh();
        canvas.repaint();

    }

    /**
     * Saves with a prompt and a name built from the current time.
     */
    public void saveAsImage() {
        saveImage(true, null);
    }

    /**
     * Does nothing when the panel has been destroyed. The image is sized to chartOwner, and
     * DrawDelegate does the painting. Any Throwable is reported rather than thrown to the caller.
     */
    public void saveImage(boolean aPrompt, String aImageName) {

        try {

            if(chartOwner == null)
                return;

            ImageSaver iSaver = new ImageSaver(
                    this, chartOwner.getWidth(), chartOwner.getHeight(), new DrawDelegate(
                            this));

            //File Name Setting.
            if(aImageName == null) {
                String iFileName = "volSkew";

                //Need to change Displayable Characters for Image Name
                iFileName = iFileName.replace('[', '(');
                iFileName = iFileName.replace(']', ')');
                iFileName = iFileName.replace('*', '_');
                iFileName = iFileName.replace('/', '_');
                iFileName = iFileName.replace('>', '_');
                iFileName = iFileName.replace('<', '_');
                iFileName = iFileName.replace('?', '_');
                iFileName = iFileName.replace('\\', '_');
                iFileName = iFileName.replace(':', '_');
                iFileName = iFileName.replace('\"', '_');

                // The shared server calendar is set to now, read for the name, and then stored
                // back with setServerCalendar.
                CalendarClock iClock = CalendarClock.getServerCalendar();
                iClock.setTimeInMillis(System.currentTimeMillis());

                // Name format is base_MMDDYYYY_hhmmss plus am or pm. Month (stored 0-based, hence
                // +1), day, hour, minute and second are padded to two digits; the year is not
                // padded. For example, month 9, day 4, 3:07:05 PM gives base_0904<year>_030705pm.
                String iTime = iFileName + "_";
                int iTemp = iClock.getField(Calendar.MONTH) + 1;
                if(iTemp < 10) {
                    iTime += "0";
                }
                iTime += iTemp;
                iTemp = iClock.getField(Calendar.DAY_OF_MONTH);
                if(iTemp < 10) {
                    iTime += "0";
                }
                iTime += iTemp;
                iTemp = iClock.getField(Calendar.YEAR);
                iTime += iTemp;
                iTime += "_";
                // HOUR is the 12-hour field from 0 to 11, so the AM_PM suffix is needed to tell
                // morning from afternoon.
                iTemp = iClock.getField(Calendar.HOUR);
                if(iTemp < 10) {
                    iTime += "0";
                }
                iTime += iTemp;
                iTemp = iClock.getField(Calendar.MINUTE);
                if(iTemp < 10) {
                    iTime += "0";
                }
                iTime += iTemp;
                iTemp = iClock.getField(Calendar.SECOND);
                if(iTemp < 10) {
                    iTime += "0";
                }
                iTime += iTemp;
                iTemp = iClock.getField(Calendar.AM_PM);
                if(iTemp == 0) {
                    iTime += "am";
                } else {
                    iTime += "pm";
                }

                aImageName = iTime;
                CalendarClock.setServerCalendar(iClock);
            }

            // The saver is released even when save throws; the outer catch then reports the error.
            try {
                iSaver.save(aImageName, aPrompt);
            } finally {
                iSaver.release();
            }

        } catch (Throwable aT) {
            ErrorReporter.report(
                    aT, getClass(), "save as jpeg");
        }

    }

	/**
	 * Receives the untranslated commands set on MouseHandler's popup items. Print calls
	 * chartOwner.register(), and unknown commands do nothing.
	 */
	protected void handleMenuAction(String aAction) {

        if(aAction.equals("Save as image") == true) {
            saveAsImage();
        }

        if(aAction.equals("Print") == true) {
            chartOwner.register();
        }

    }

    /**
     * Joins the instrument symbol, settings code, short year and settlement in braces; for
     * example, symbol XYZ, code H, year 5 and settlement 1.5 give XYZH5{1.5}. Any failure,
     * including the cast to OptionContract, is reported and returns an empty string.
     */
    private String buildTitle() {

        String iTitle = "";

        try {

            LegSource iLegSource = context.getCalc();
            Position2 iGrid = iLegSource.getPosition();

            iTitle = iGrid.getInstrument().getInstrument().getSymbol();
            iTitle = iTitle + iGrid.getSettings().getCode();
            iTitle = iTitle + iGrid.getMarketData().getShortYear();
            iTitle = iTitle + "{" + ((OptionContract) iGrid.getInstrument()).getSettlement() + "}";

        } catch (Throwable aT) {
            ErrorReporter.report(
                    aT, getClass(), "create vol skew title");
            iTitle = "";
        }

        return iTitle;

    }

    /**
     * Applies the font only to the four checkboxes and then calls onAction; the null check in
     * applyFont lets this run before buildLayout has created them.
     */
    @Override
    public void setFont(Font f) {
        applyFont(callDefinedCheck, f);
        applyFont(callImpliedCheck, f);
        applyFont(putDefinedCheck, f);
        applyFont(putImpliedCheck, f);
        onAction();
    }

    private void applyFont(CVSCheckBox aButton, Font aFont) {
        if(aButton == null) {
            return;
        }
        aButton.setFont(aFont);
        // Resizes the checkbox to its new preferred size so it fits the new font's text.
        aButton.setFixedSize(aButton.getPreferredWidth(), aButton.getPreferredHeight());
    }

}
