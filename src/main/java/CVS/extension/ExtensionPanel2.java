package CVS.extension;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.io.File;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.io.FilenameUtils;

import ws.bridge.WSData;

class ExtensionPanel2 extends ComponentPanel implements ProcessListener, CompletionSource {

    private Calendar2 listener;
    Property apiCheckBox;
    /**
     * Handles the actions of the buttons.
     */
    private ExtensionActionListener changeHandler;
    /**
     * This class listens to key pressed events, of the keys we're especially
     * interested in.
     */
    private InputKeyListener commandKeyListener;
    /**
     * The settings of this panel.
     */
    private Settings settings;
    /**
     * This is the current default folder.
     */
    private File workingDir;
    /**
     * This panel shows the output of the process and the messages.
     */
    private OutputPanel outputPane;
    /**
     * The combo box with the extension types.
     */
    private TextComboBox typeComboBox;
    /**
     * Listens to changes of the selected extension type.
     */
    private SpreadLeggerPanel typeSelectionListener;

    private IconButton settingsButton;

    /**
     * This is the input where the user can type commands.
     */
    private JTextField commandField;
    /**
     * This is the label that shows the current working directory.
     */
    private JLabel promptLabel;

    private AutoSizeLabel extensionLabel;

    private ComponentPanel typeRow;

    private AutoSizeLabel startInLabel;

    private AutoSizeLabel outputLabel;

    private AutoSizeLabel inputLabel;

    private AutoSizeLabel inlineParamsLabel;
    /**
     * This is the key listener of the path field.
     */
    private ChartHost commandPathListener;

    private JTextField commandPathField;
    /**
     * The Working Folder  widget
     */
    private JTextField startInField;
    /**
     * This is the button which must be pressed to choose the file to
     * be launched.
     */
    private IconButton fileChooserButton;
    /**
     * This is the button which must be pressed to choose the Start in folder.
     */
    private IconButton startInButton;

    /**
     * When the extension type is Java, this row shows the version of the java that will be used to launch.
     */
    private ComponentPanel javaVersionPanel;

    /**
     * This is the label of the row which shows the java version.
     */
    private JLabel javaVersionLabel;
    /**
     * This is the label which shows the java version.
     */
    private JLabel javaVersionValue;
    /**
     * This is the button that launches the selected extension type, or stops it
     * if it's already running.
     */
    private ColoredButton launchButton;
    /**
     * This field is for inline parameters for the execution of the Extension
     */
    private JTextField inlineParamsField;
    /**
     * This is the launcher of the running process.
     */
    private ProcessLauncher runningProcess;
    /**
     * This class actually searchers the suggestions from the
     * command name that  the user is typing.
     */
    private PathAutoCompleter autoComplete;
    /**
     * This is the list of command that has been stored so far by this user.
     */
    private ObjectList commandHistory;
    /**
     * This is the index of the command history that we are using at the moment.
     */
    private int historyIndex;

    /**
     * This is the class that writes the log messages of this panel.
     */
    private LogPrinter log;
    /**
     * This is the single process we have launched to execute the Java or
     * whatever file was selected.
     */
    private Process process;
    /**
     * This is the ProcessId of the Process we have launched to
     * execute the Java or whatever file was selected.
     */
    private String processId;
    /**
     * This is the folder last chosen as Start in folder.
     */
    private File startDir;
    /**
     * This is the task scheduled when the process is asked to close.
     */
    private InsertTextTask stopTask;
    private ComponentPanel settingsPanel;
    private ComponentPanel startInPanel;
    private ComponentPanel inlineParamsPanel;
    private ComponentPanel startInFieldPanel;
    private ComponentPanel commandPathPanel;
    private ComponentPanel inputPanel;
    private ComponentPanel launchPanel;
    private ComponentPanel consolePanel;
    private ComponentPanel settingsColumn;
    private ComponentPanel leftPanel;
    private ComponentPanel outputColumn;
    private PreferencesOpener preferencesOpener;

    /**
     * Creates the extension panel.
     */
    public ExtensionPanel2(String title, PreferencesOpener preferencesOpener) {
        // Any failure while building is reported rather than thrown, so the panel may be only
        // partly built.
        try {
            this.preferencesOpener = preferencesOpener;
            
            // Initialize member vars
            init(title);
            // Set the starting location to be the application's working folder
            workingDir = new File(CVSApplication.getWorkingFolder());
            // Now let's build the actual interface
            buildUi();
            // ...and display the current working directory appropriately
            updateDirLabel();

        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - create the Content Pane");
        }
    }

    /**
     * Initializes the member variables, except those for the widgets
     * showing the values.
     * @param title the name passed to the log printer
     */
    public void init(String title) {
        settings = new Settings();
        changeHandler = new ExtensionActionListener(this);
        listener = new Calendar2(this);
        // The listener registered here is removed again in destroy.
        apiCheckBox = GeneralSettings.getInstance().getProperties().getProperty("Enable Extensions API");
        apiCheckBox.addChangeListener(listener);
        log = new LogPrinter(title);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        // On the event thread the release is handed over to the default context
        if (SwingUtils.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new CloseTask(this));
            return;
        }

        try {
            // Release every resource we created during construction
            waitAndKill();
            //Remove keylistener from command Field
            commandField.removeKeyListener(commandKeyListener);
            commandKeyListener = null;

            outputPane.destroy();
            autoComplete.release();

            //Release the button with applied actionListener
            fileChooserButton.removeListener(changeHandler);
            fileChooserButton.dispose();

            startInButton.removeListener(changeHandler);
            startInButton.dispose();

            launchButton.removeActionListener(changeHandler);
            launchButton.destroy();

            //Release the button with applied actionListener
            settingsButton.removeListener(changeHandler);
            settingsButton.dispose();

            //Release the settings panel
            settingsPanel.destroy();

            //Release the start in panel
            startInPanel.destroy();

            //Release the panel for the inclusion of inline parameters
            inlineParamsPanel.destroy();

            //Release the field of the Start In
            startInFieldPanel.destroy();

            //Release the panel for the field where it's shown the path of the extension to be launched
            commandPathPanel.destroy();

            //Release the input panel
            inputPanel.destroy();

            //Release the panel containing the launch button
            launchPanel.destroy();

            //Release the settings column
            settingsColumn.destroy();

            //Release the left panel
            leftPanel.destroy();

            //Release the console panel
            consolePanel.destroy();

            //Release the panel containing the output
            outputColumn.destroy();

            //Release the combo box with the extension type and remove the listener attached
            typeComboBox.removeComboListener(typeSelectionListener);
            typeComboBox.dispose();
            typeRow.destroy();
            //Release the java version panel
            javaVersionPanel.destroy();

            process = null;
            processId = null;
            preferencesOpener = null;
            
            if (stopTask != null) {
                stopTask.cancel();
            }
            // The history, settings and log are released only after the process is stopped and the
            // stop task cancelled.
            commandHistory.release();
            settings.release();
            log.release();

            commandPathField.removeKeyListener(commandPathListener);
            commandPathListener = null;
            if (apiCheckBox != null) {
                apiCheckBox.removeChangeListener(listener);
            }
            listener = null;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - Release");
        }
        // The superclass is destroyed even when the release above failed.
        super.destroy();
    }

    private void buildUi() {

        //Fonts and sizes
        Font baseSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font baseSizeBold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        // Plain text is the default size plus 2 and bold text is plus 4. A 12 pt default gives 14
        // pt and 16 pt.
        Font uiFont = FontFactory.deriveFontBySize(baseSize, baseSize.getSize() + 2);
        Font uiFontBold = FontFactory.deriveFontBySize(baseSizeBold, baseSizeBold.getSize() + 4);
        // The row height is the font height plus 5, and never less than 25. A font 16 px high
        // gives 21, which is raised to 25. A font 22 px high gives 27.
        int uiTextSize = FallbackFont.getMetrics(uiFont).getHeight() + 5 ;
        if(uiTextSize < 25) uiTextSize =25;

        //Build all the components and style them
        // Build the key listener for key pressed actions on the command Field
        commandKeyListener = new InputKeyListener(this);

        // The text field where the user can type commands
        commandField = new JTextField();
        commandField.setPreferredSize(new Dimension(240, uiTextSize ));
        commandField.setFont(uiFont);
        // The field stays disabled until a process is running (see setRunning).
        commandField.setEnabled(false);
        commandField.addKeyListener(commandKeyListener);
        // With focus traversal keys off, Tab reaches commandKeyListener instead of moving focus to
        // the next component.
        commandField.setFocusTraversalKeysEnabled(false);

        // The output text area where we show the results
        outputPane = new OutputPanel();
        outputPane.setPreferredSize(new Dimension(240, 240));

        promptLabel = new JLabel(">");
        promptLabel.setFont(uiFont);

        //Build the key listener of the path field
        commandPathListener = new ChartHost(this);

        //Build the widget where the path of the extension to be executed is shown
        commandPathField = new JTextField();
        commandPathField.setFont(uiFont);
        commandPathField.setPreferredSize(new Dimension(340, uiTextSize));
        commandPathField.addKeyListener(commandPathListener);

        startInField = new JTextField();
        startInField.setFont(uiFont);
        startInField.setPreferredSize(new Dimension(340,uiTextSize));
        startInField.setText(workingDir.getAbsolutePath());

               //Extension widget
        extensionLabel = new AutoSizeLabel(Messages.getMessage("MenuItems", "Extension") + ":");
        extensionLabel.setFont(uiFont);
        //Working Folder widget
        startInLabel = new AutoSizeLabel(Messages.getMessage("General", "Start in:"));
        startInLabel.setFont(uiFont);

        //Output widget
        outputLabel = new AutoSizeLabel(Messages.getMessage("General", "Output:"));
        outputLabel.setFont(uiFont);

        //Input widget
        inputLabel = new AutoSizeLabel(Messages.getMessage("General", "Input:"));
        inputLabel.setFont(uiFont);

       //Inline parameters widget
        inlineParamsLabel = new AutoSizeLabel(Messages.getMessage("General", "Inline parameters:"));
        inlineParamsLabel.setFont(uiFont);

        inlineParamsField = new JTextField();
        inlineParamsField.setPreferredSize(new Dimension(200, uiTextSize ));
        inlineParamsField.setFont(uiFont);

        //Fill the model of the extension type combo box
        DefaultComboBoxModel typeComboBoxModel = new DefaultComboBoxModel();
        for (ExtensionType extension : (Iterable<ExtensionType>) ExtensionType.getAvailableTypes()) {
            typeComboBoxModel.addElement(extension);
        }
        //Prepare the listener for changes of the selected type
        typeSelectionListener = new SpreadLeggerPanel(this);
        // Prepare the combo box with the model filled above
        typeComboBox = new TextComboBox("Extension type combobox");
        typeComboBox.setModel(typeComboBoxModel);
        typeComboBox.setFont(uiFont);
        typeComboBox.applySize(computeComboWidth(), uiTextSize );
        //Enable changes listener
        typeComboBox.addComboListener(typeSelectionListener);

        settingsButton = new IconButton("Settings", IconLoader.loadIcon("Order Entry Preferences"));
        settingsButton.addListener(changeHandler);
        settingsButton.setFont(uiFont);
        settingsButton.setFixedSize(50, uiTextSize);

        //Prepare the main panel for the top
         typeRow = new ComponentPanel();
        typeRow.setLayout(new BoxLayout(typeRow, BoxLayout.X_AXIS));
        typeRow.setFont(uiFont);
        typeRow.setBorder(new EmptyBorder(5, 0, 5, 0));

                // First we add the Extension widget
        typeRow.add(extensionLabel);
        // Then the combo box with the extension types
        typeRow.add(Box.createHorizontalGlue());
        typeRow.add(typeComboBox);
        //Add a gap before the button
        typeRow.add(Box.createHorizontalStrut(5));
        //Add a settings button to open the corresponding preferences panel
        typeRow.add(settingsButton);

        //Prepare the button to select the file to be launched.
        fileChooserButton = new IconButton("File Chooser", IconLoader.loadIcon("search"));
        fileChooserButton.addListener(changeHandler);
        fileChooserButton.setFixedSize(50, uiTextSize);

        //Prepare the button to select the path where to Start in.
        startInButton = new IconButton("Start in", IconLoader.loadIcon("search"));
        startInButton.addListener(changeHandler);
        startInButton.setFixedSize(50, uiTextSize);

        //This is the label that describes the java version that will be used for the java invocation
        javaVersionLabel = new JLabel("Java version:");
        javaVersionLabel.setFont(uiFont);

        //This is the label where we put the detected java version
        javaVersionValue = new JLabel("");
        // The version value is bold but uses the same size as the plain labels.
        javaVersionValue.setFont(FontFactory.deriveFontBySize(uiFontBold, uiFont.getSize()));
        updateJavaVersion(getStartInPath());

        javaVersionPanel = new ComponentPanel();
        javaVersionPanel.setLayout(new BoxLayout(javaVersionPanel, BoxLayout.X_AXIS));
        javaVersionPanel.setBorder(new EmptyBorder(25, 0, 10, 0));
        javaVersionPanel.add(javaVersionLabel);
        //Add a gap before the version
        javaVersionPanel.add(Box.createHorizontalStrut(5));
        //add the label which will show the version of Java detected
        javaVersionPanel.add(javaVersionValue);
        javaVersionPanel.add(Box.createHorizontalGlue());
        //This is initially only shown when java is selected as Extension type
        if(typeComboBox.getSelectedItem() != ExtensionType.JAVA) {
            javaVersionPanel.setVisible(false);
        }

        //Now build the button to launch the Extension
        launchButton = new ColoredButton("Launch");
        launchButton.setCaption(Messages.getMessage("General", "Launch"));
        launchButton.addActionListener(changeHandler);
        launchButton.setFixedSize(140, 60);
        launchButton.setFont(uiFontBold);
        launchButton.setColors(ThemeColors.STEEL_BLUE, ThemeColors.ON_STEEL_TEXT);

        // Launch stays disabled until the settings are validated
        validateLaunch(true);

        //Now create the command history vector
        commandHistory = new ObjectList();
        historyIndex = -1;

        //Hook up the autocomplete mechanism
        autoComplete = new PathAutoCompleter(this);

        commandPathPanel = new ComponentPanel();
        commandPathPanel.setLayout(new BorderLayout(5,5));
        commandPathPanel.add(commandPathField, BorderLayout.CENTER);
        commandPathPanel.add(fileChooserButton, BorderLayout.EAST);

        startInFieldPanel = new ComponentPanel();
        startInFieldPanel.setLayout(new BorderLayout(5,5));
        startInFieldPanel.add(startInField, BorderLayout.CENTER);
        startInFieldPanel.add(startInButton, BorderLayout.EAST);

        settingsPanel = new ComponentPanel();
        settingsPanel.setLayout(new BorderLayout());
        settingsPanel.add(typeRow, BorderLayout.NORTH);
        settingsPanel.add(commandPathPanel, BorderLayout.CENTER);

        //add some padding to the panel just to avoid having all its components attached to the borders
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(15,5,5,5));

        startInPanel = new ComponentPanel();
        startInPanel.setLayout(new BorderLayout());
        startInPanel.add(startInLabel, BorderLayout.NORTH);
        startInPanel.add(startInFieldPanel, BorderLayout.CENTER);
        startInPanel.add(javaVersionPanel, BorderLayout.SOUTH);
        startInPanel.setBorder(BorderFactory.createEmptyBorder(15,5,5,5));

        inlineParamsPanel = new ComponentPanel();
        inlineParamsPanel.setLayout(new BorderLayout());
        inlineParamsPanel.add(inlineParamsLabel, BorderLayout.NORTH);
        inlineParamsPanel.add(inlineParamsField, BorderLayout.CENTER);
        inlineParamsPanel.setBorder(BorderFactory.createEmptyBorder(15,5,5,5));

        launchPanel = new ComponentPanel();
        launchPanel.setLayout(new BorderLayout());
        launchPanel.add(launchButton, BorderLayout.CENTER);
        launchPanel.setBorder(BorderFactory.createEmptyBorder(15,5,5,5));

        settingsColumn = new ComponentPanel();
        settingsColumn.setLayout(new BorderLayout());
        settingsColumn.add(settingsPanel, BorderLayout.NORTH);
        settingsColumn.add(inlineParamsPanel, BorderLayout.CENTER);
        settingsColumn.add(startInPanel, BorderLayout.SOUTH);

        leftPanel = new ComponentPanel();
        leftPanel.setLayout(new BorderLayout());
        leftPanel.add(settingsColumn, BorderLayout.NORTH);
        leftPanel.add(launchPanel, BorderLayout.SOUTH);

        outputColumn = new ComponentPanel();
        outputColumn.setLayout(new BorderLayout());
        outputColumn.add(outputLabel, BorderLayout.NORTH);
        outputColumn.add(outputPane, BorderLayout.CENTER);
        outputColumn.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));

        inputPanel = new ComponentPanel();
        inputPanel.setLayout(new BorderLayout());
        inputPanel.add(inputLabel, BorderLayout.NORTH);
        inputPanel.add(commandField, BorderLayout.CENTER);
        inputPanel.setBorder(BorderFactory.createEmptyBorder(15,5,5,5));

        consolePanel = new ComponentPanel();
        consolePanel.setLayout(new BorderLayout());
        consolePanel.add(outputColumn, BorderLayout.CENTER);
        consolePanel.add(inputPanel, BorderLayout.SOUTH);
        consolePanel.setBorder(BorderFactory.createEmptyBorder(15,5,5,5));

        //Build the main panel which contains all the UI
        GridLayout layout = new GridLayout(1, 2);
                layout.setHgap(10);
        setLayout(layout);
        add(leftPanel);
        add(consolePanel);
        // The launch panel keeps its width but takes the input panel's preferred height, so the
        // two bottom rows line up. inputPanel must already be filled when this runs.
        launchPanel.setPreferredSize(new Dimension((int)launchPanel.getPreferredSize().getWidth(), (int)inputPanel.getPreferredSize().getHeight()));
    }

    //BEGIN - Code about color changes.

    /**
     * Sets the background color of the basic panel widgets.
     * @param bg the background color.
     */
    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        applyBackground(bg);
    }

    /**
     * We actually change the color of widgets and control keys
     * @param bg the background color to apply
     */
    private void applyBackground(Color bg) {
        try {
            // commandField is the first widget buildUi creates. If it is null, no widget exists
            // yet, for example when the colour is set while the panel is still being constructed.
            if (commandField == null) {
                return;
            }
            extensionLabel.setBackground(bg);
            startInLabel.setBackground(bg);
            outputLabel.setBackground(bg);
            inputLabel.setBackground(bg);
            inlineParamsLabel.setBackground(bg);
            inlineParamsPanel.setBackground(bg);
            startInPanel.setBackground(bg);
            settingsPanel.setBackground(bg);
            startInFieldPanel.setBackground(bg);
            commandPathPanel.setBackground(bg);
            javaVersionPanel.setBackground(bg);
            javaVersionValue.setBackground(bg);
            javaVersionLabel.setBackground(bg);
            typeRow.setBackground(bg);
            settingsButton.setBackground(bg);
            typeComboBox.setBackground(bg);
            launchPanel.setBackground(bg);
            settingsColumn.setBackground(bg);
            leftPanel.setBackground(bg);
            outputColumn.setBackground(bg);
            inputPanel.setBackground(bg);
            consolePanel.setBackground(bg);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    /**
     * Sets the basic foreground color of the basic panel widgets.
     * @param fg the basic foreground color.
     */
    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        applyForeground(fg);
    }

    /**
     * We actually change the color of the labels.
     * @param fg the foreground color to apply
     */
    private void applyForeground(Color fg) {
        try{
            // This is the same guard as applyBackground: colours set before buildUi are ignored
            // here.
            if(commandField == null) return;

                javaVersionValue.setForeground(fg);
                javaVersionLabel.setForeground(fg);
                extensionLabel.setForeground(fg);
                startInLabel.setForeground(fg);
                outputLabel.setForeground(fg);
                inputLabel.setForeground(fg);
                inlineParamsLabel.setForeground(fg);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    /**
     * Returns the settings of this panel.
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Here we actually load the settings, updating
     * everything visual after it's finished.
     */
    public void loadSettings() {
        try {
            //updates extension  looks
            LookSettings looks = settings.getLookSettings();
            setForeground(looks.getColor("fg"));
            setBackground(looks.getColor("bg"));
            applyBackground(looks.getColor("bg"));
            applyForeground(looks.getColor("fg"));
            ExtensionData data = settings.getJavaSettings();
            typeComboBox.setSelectedItem(data.getType());

            commandPathField.setText(data.getPath());
            inlineParamsField.setText(data.getParameters());
            // Without a stored folder, workingDir keeps its current value.
            if(data.getWorkingFolder() != null) {
                workingDir = new File(data.getWorkingFolder());
                startInField.setText(workingDir.getAbsolutePath());
            }
            //update Java version and validate
            updateJavaVersion(getStartInPath());
            validateLaunch(false);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - load from settings");
        }
    }

    /**
     * Here we finally store the settings so that
     * they will be applied again next time.
     */
    public void saveSettings() {
        try {
            ExtensionData data = settings.getJavaSettings();
            data.setType((ExtensionType) typeComboBox.getSelectedItem());
            // Path and parameters are stored trimmed.
            data.setPath(commandPathField.getText().trim());
            //Overwrite the working folder info only if it's different from the default one
            if(!(new File(CVSApplication.getWorkingFolder())).getAbsolutePath().equals(workingDir.getAbsolutePath())) {
                data.setWorkingFolder(workingDir.getAbsolutePath());
            }
            data.setParameters(inlineParamsField.getText().trim());
      } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - save to settings");
        }
    }

    /* BEGIN - These methods are for auto-completion    */
    @Override
    public File getDirectory() {
        return workingDir;
    }

    @Override
    public String getPrefix() {
        return commandField.getText();
    }
    // END

    /**
     * Shows the given text in the output in a colored format.
     */
    @Override
    public void onStdin(String object) {
        Color color = ThemeColors.SUCCESS_GREEN;
        outputPane.appendColoredText("\n"+object+"\n", color);
    }

    /**
     * Send input from the command field.
     */
    final void submitCommand() {
        if (runningProcess == null) {
            return;
        }

        String command = commandField.getText().trim();
        if (command.isEmpty()) {
            return;
        }

        // Save the command, but only if it differs from the last one.
        String last = (String) commandHistory.last();
        // Consecutive duplicates are stored only once. For example, sending "ls", "ls", "pwd"
        // stores "ls", "pwd".
        if (last == null || !last.equals(command)) {
            commandHistory.add(command);
        }
        log.logMessage("Input: " + command);
        // Send the command to the process.
        runningProcess.sendInput(command);
        // -1 means the user is not browsing the history. The next "previous" then starts from the
        // newest entry.
        historyIndex = -1;
        commandField.setText("");
    }

    /**
     * Show the previous command as editable text.
     */
    final void showPreviousCommand() {
        try {
            // Shuffle to previous or beginning.
            if (historyIndex > 0) {
                historyIndex--;
            }

            // Reset to most recent entry.
            if (historyIndex == -1) {
                historyIndex = commandHistory.size() - 1;
            }

            // Empty field if no entries yet.
            if (historyIndex < 0) {
                commandField.setText("");
            } else {
                commandField.setText((String) commandHistory.get(historyIndex));
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension: previous command");
        }
    }

    /**
     * Show the next command as editable text.
     */
    final void showNextCommand() {
        // Shuffle to next or end.
        try {
            // At -1 the index stays at -1, so "next" without browsing only empties the field. For
            // example, index 1 with 3 entries moves to 2.
            if (historyIndex > -1) {
                historyIndex++;
            }

            if (historyIndex > commandHistory.size()) {
                historyIndex = -1;
            }

            // Empty the field at end.
            if (historyIndex == -1) {
                commandField.setText("");
            } else {
                commandField.setText((String) commandHistory.get(historyIndex));
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension: next command");
        }
    }
    
    /**
     * Notifies the host to request for a settings open.
     */
    final void notifyHost() {
        if(preferencesOpener != null) {
            preferencesOpener.openPreferences();
        }
    } 

    @Override
    public void onStdout(String object) {
        outputPane.appendText(object);
    }

    @Override
    public void onStderr(String object) {
        outputPane.appendText(object);
    }

    @Override
    public void onStarted(String cmd, Process p) {
        try {
            outputPane.clear();
            log.logMessage("Process started for: " + cmd);
            this.process = p;
            // Set ui for running.
            setRunning(false);
            validateLaunch(false);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - process started");
        }
    }

    @Override
    public void onError(String cmd, String obj) {
        try {
            // Log final message.
            log.logMessage("Process error [" + obj + "] for: " + cmd);

            // The id is passed to the host before it is cleared a few lines below.
            CVSApplication.getInstance().getWorkspacesFrame().getProcessManager().getApi().removeChannel(processId);
            
            //Print the error in Output panel
            outputPane.appendText(obj + "\n");

            // Reset ui for ready.
            setRunning(true);

            // The history is cleared only when a launcher existed. runningProcess is nulled
            // afterwards in every case.
            if (runningProcess != null) {
                runningProcess.release();

                // Empty history.
                commandHistory.clear();
                historyIndex = -1;
            }

            runningProcess = null;
            processId = null;
            this.process = null;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - process errored");
        }
    }

    @Override
    public void onFinished(String cmd, Process p) {
        try {
            // Log final message.
            log.logMessage("Process stopped for: " + cmd);

            CVSApplication.getInstance().getWorkspacesFrame().getProcessManager().getApi().removeChannel(processId);

            // Reset ui for ready.
            setRunning(true);

            if (runningProcess != null) {
                runningProcess.release();

                // Empty history.
                commandHistory.clear();
                historyIndex = -1;
            }
            this.process = null;
            runningProcess = null;
            processId = null;
            
            // Once the process has finished, the pending stop task must not fire.
            if (stopTask != null) {
                stopTask.cancel();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - process stopped");
        }
    }

    /**
     * Sets the working folder to the passed in one. Does not set the
     * folder textbox however.
     *
     * @param workingFolder the folder to substitute.
     */
    public void setWorkingDir(File workingFolder) {
        try {
            workingDir = workingFolder;
            // workingDir is already replaced before getCanonicalPath can throw. If it throws, the
            // refresh is not scheduled.
            log.logMessage("Folder changed to: " + workingFolder.getCanonicalPath());

            // Notify components that changes may have occurred.
            SwingUtils.invokeLater(new RefreshTask(this));
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - folder changed");
        }
    }

    /**
     * Puts the next completion into the command field and selects the
     * completed part. When the list of suggestions changes, it is
     * shown in the output.
     */
    final void autoCompleteCommand() {
        try {
            // The count before nextSuggestion is kept so the list is printed only when the call
            // changed it.
            int size = autoComplete.getSuggestions().size();
            String suggestion = autoComplete.nextSuggestion();

            //Streamline if no completions were found.
            if (suggestion != null && !suggestion.isEmpty()) {
                commandField.setText(suggestion);

                // The selection runs from the end of the typed prefix to the end of the
                // suggestion, so the next keystroke replaces only the completed part. For example,
                // prefix "ab" and suggestion "abcde" select 2..5.
                int start = autoComplete.getPrefix().length();
                int end = suggestion.length();
                commandField.select(start, end);
            }

            // ...and show the user the updated list of suggestions.
            if (autoComplete.getSuggestions().size() != size) {
                outputPane.printSuggestions(autoComplete.getDirectory(), autoComplete.getPrefix(), autoComplete.getSuggestions());
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - autocomplete");
        }
    }

    /**
     * Called when any state may have changed. Clears the
     * auto-complete suggestion list.
     */
    final void clearAutoComplete() {
        autoComplete.resetSuggestions();
    }

    /**
     * Called by anything to change the label with the
     * current directory.
     */
    final void updateDirLabel() {
        try {
            String path = workingDir.getCanonicalPath();
            promptLabel.setText(path + '>');
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - update workign dir label");
        }
    }

    /**
     * Brings focus to the command input field.
     */
    public void focusCommand() {
        commandField.requestFocus();
    }

    /**
     * Shows the file chooser launching window and then sets the command
     */
    final void chooseFile() {
        JFileChooser fc = new JFileChooser();
        //Choose Files only
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Removing the all-files filter leaves only the filter for the selected type.
        fc.setAcceptAllFileFilterUsed(false);
        ExtensionType typeInfo = (ExtensionType) typeComboBox.getSelectedItem();
        ExtensionFileFilter fileFilter = new ExtensionFileFilter(typeInfo);
        fc.setFileFilter(fileFilter);
        String openFolder = CVSApplication.getWorkingFolder();
        String textPath = commandPathField.getText().trim();
        textPath = FilenameUtils.normalize(textPath);
        File pathFile = new File(textPath);
        // When the field names an existing file, the chooser opens in that file's folder.
        // Otherwise it opens in the folder saved under "ExtensionFile", or in the application
        // folder if none was saved.
        if (pathFile.exists() && pathFile.isFile()) {
            openFolder = pathFile.getAbsolutePath();
        } else {
            String lastPath = FileUtils2.getLastFolderPath("ExtensionFile");
            if (lastPath != null) {
                openFolder = lastPath;
            }
        }
        try {
            if (openFolder != null) {
                fc.setCurrentDirectory(new File(openFolder));
            }
            int returnVal = fc.showOpenDialog(this);
            // Process when "Open" is pressed
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                String folderPath = file.getParent();
                //Remember the folder for the next time
                FileUtils2.saveLastFolderPath(folderPath, "ExtensionFile");
                String filePath = file.getAbsolutePath();
                commandPathField.setText(filePath);
                validateLaunch(false);
                log.logMessage("File " + filePath + " was chosen.");
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - selection of the file to be launched");
        }
    }

    /**
     * Shows the folder chooser launching window and then sets the start folder
     */
    final void chooseFolder() {
        JFileChooser fc = new JFileChooser();
        //Choose Folder only
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        String directory = workingDir.getAbsolutePath();
        try {
            if (directory != null) {
                fc.setCurrentDirectory(workingDir);
            }
            int returnVal = fc.showOpenDialog(this);

            // Process when the chooser dialog is closed
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // startDir keeps the last folder chosen here. The field, workingDir and the log
                // follow it.
                startDir = fc.getSelectedFile();
                startInField.setText(startDir.getAbsolutePath());
                setWorkingDir(startDir);
                log.logMessage("Folder " + startDir.getAbsolutePath() + " was chosen.");
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - selection of folder where to Start in");
        }
    }

    /**
     * We take the selected Extension type and process the launch
     */
    final void onLaunchClicked() {
        try {
            // The button caption is the launch state. Only the "Launch" caption starts a process.
            // While the caption reads "Stop" or "Stopping", a click asks the process to close
            // again.
            if(launchButton.getCaption().equals(Messages.getMessage("General", "Launch"))){
                //Let's retrieve data from fields
                String executablePath = commandPathField.getText();
                String inlineParametersString = inlineParamsField.getText();
                String workingFolderPath = startInField.getText();
                if(workingFolderPath != null && !workingFolderPath.isEmpty()) {
                    // Normalizing removes "." and ".." segments and double separators before the
                    // text is compared with the absolute working folder path.
                    workingFolderPath = FilenameUtils.normalize(workingFolderPath);
                    if(!workingFolderPath.equals(workingDir.getAbsolutePath())) {
                        //The Start in field differs from the working folder
                        File aF = new File(workingFolderPath);
                        setWorkingDir(aF);
                    }
                }

                log.logMessage("Command: " + executablePath);

                ExtensionType extensionType = (ExtensionType) typeComboBox.getSelectedItem();
                //Create the launcher of the process
                runningProcess = new ProcessLauncher(extensionType, executablePath ,inlineParametersString ,workingDir, this);
                // Set the java to be used
                runningProcess.setJavaCommand(getStartInPath());
                // Launch the process
                runningProcess.launch();
            } else{
                requestClose();
             }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - Event process launch");
        }
    }

    /**
     * Kills the running process, if there is one, and clears
     * basic state.
     */
    private void killProcess(Process process, String id) {
        try {
            if (process == null) {
                return;
            }
            log.logMessage("Process stopped by user");
            process.destroy();
            CVSApplication.getInstance().getWorkspacesFrame().getProcessManager().getApi().removeChannel(id);
            
            // Only process is cleared here. processId is kept for the stopProcess call above and
            // is cleared by onFinished or onError.
            this.process = null;

        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - kill process");
        }
    }

    /**
     * Enables or disables the components depending on whether the
     * panel is ready to launch (true) or a process is running (false).
     */
    private void setRunning(boolean flag) {
        try {
            inlineParamsField.setEnabled(flag);
            fileChooserButton.setEnabled(flag);
            commandPathField.setEnabled(flag);
            startInButton.setEnabled(flag);
            startInField.setEnabled(flag);
            // The command field is enabled exactly when the other controls are disabled. Input is
            // only accepted while a process runs.
            commandField.setEnabled(!(flag));
            typeComboBox.setEnabled(flag);
            //Modify text and color of the button that launches the apps
            if (flag) {
                launchButton.setColors(ThemeColors.STEEL_BLUE, ThemeColors.ON_STEEL_TEXT);
                launchButton.setCaption(Messages.getMessage("General", "Launch"));
            } else {
                launchButton.setColors(ThemeColors.SOFT_RED, ThemeColors.ON_SOFT_RED_TEXT);
                launchButton.setCaption(Messages.getMessage("General", "Stop"));
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - enable/disable components");
        }
    }

    @Override
    public void onCommand(String obj, String id) {
        try {
            //Store the process id
            processId = id;
            CVSApplication.getInstance().getWorkspacesFrame().getProcessManager().getApi().addChannel(id);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - the process is starting");
        }
    }

    /**
     * Tries to stop the process cleanly by sending it a
     * CLOSE message. If it does not stop within 10.5
     * seconds, we do a kill.
     */
    private void waitAndKill() {
        try {
            // Tell the process to shutdown.
            requestClose();
            long startTime = System.currentTimeMillis();
            // Then wait and test every few msec to see if it's closed.
            while (true) {
                if (process == null) {
                    break;
                }
                Thread.sleep(10);
                // The deadline is 10500 ms, 500 ms longer than the 10000 ms delay that
                // requestClose gives stopTask. The loop ends as soon as process becomes null,
                // which onFinished, onError and killProcess all do. It checks every 10 ms, so the
                // calling thread blocks for up to 10.5 seconds.
                boolean timeout = System.currentTimeMillis() - startTime >= 10500;
                // Kill it if it doesn't go down by itself.
                if (timeout) {
                    killProcess(process, processId);
                    break;
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - Stop Extension ");
        }
    }

    /**
     * Asks the process to close and schedules the stop task
     * to run after 10 seconds.
     */
    public void requestClose() {
        try {
            // The stop task takes the processId as it is at this moment. A later onCommand with a
            // new id does not change it.
            stopTask = new InsertTextTask(this, processId);
            // Change color and text
            launchButton.setColors(ThemeColors.ALARM_RED, ThemeColors.ON_ALARM_TEXT);
            // The "Stopping" caption also makes the next click call requestClose again (see
            // onLaunchClicked).
            launchButton.setCaption(Messages.getMessage("General", "Stopping"));
            //Validate the launch settings
            validateLaunch(false);
            // Disable enter key
            commandField.setText("");
            // This blocks further input while the process shuts down.
            commandField.setEnabled(false);
            // Empty history.
            commandHistory.clear();
            historyIndex = -1;

            //Send stop message
            WSData closeData = new WSData();
            closeData.setValue("UPD", "System");
            closeData.setValue("TYPE", "Close");
            // The close request goes through the host to the process with the current id. The stop
            // task scheduled below is the fallback.
            CVSApplication.getInstance().getWorkspacesFrame().getProcessManager().getApi().sendData(closeData, processId);
            //Schedule the task in case the process does not close in time
            TimerRegistry.getInstance().getDefaultGroup().attachOnce(stopTask, 10000L);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - requesting the process to close");
        }
    }

    /**
     * Kills the process if it is still running under the given id.
     */
    final void onProcessClosed(String id) {
        // Only the process we currently hold is killed. A close notice for any other id, or one
        // arriving after process was cleared, is ignored.
        if (processId != null
                && processId.equals(id)
                && process != null) {
            killProcess(process, id);
        }
    }

    /**
     * Updates the font when needed to.
     */
    public void onFontChanged(int oldSize, int newSize, Font plainFont) {
        try {
            //check if the font has been changed
            if (oldSize != newSize || !FontFactory.isSameFamily(this.getFont(), plainFont)) {
                // These use the same +2 and +4 offsets as buildUi, taken from the new size. The 25
                // px minimum height is applied in applySizes.
                Font baseSize = FontFactory.deriveFontBySizeAndStyle(plainFont, newSize + 2, FontStyle.STYLE_PLAIN);
                Font baseSizeBold = FontFactory.deriveFontBySizeAndStyle(plainFont, newSize + 4, FontStyle.STYLE_BOLD);
                int uiTextSize = FallbackFont.getMetrics(baseSize).getHeight() + 5;

                // The panel font is updated so the family comparison above sees the latest font on
                // the next call.
                this.setFont(baseSize);
                //Top
                promptLabel.setFont(baseSize);
                extensionLabel.setFont(baseSize);
                typeRow.setFont(baseSize);
                typeComboBox.setFont(baseSize);
                commandPathField.setFont(baseSize);
                inlineParamsLabel.setFont(baseSize);
                inlineParamsField.setFont(baseSize);
                javaVersionPanel.setFont(baseSize);
                javaVersionLabel.setFont(baseSize);
                startInLabel.setFont(baseSize);
                startInField.setFont(baseSize);
                javaVersionValue.setFont(FontFactory.deriveFontBySize(baseSizeBold, baseSize.getSize()));
                //Bottom
                inputLabel.setFont(baseSize);
                commandField.setFont(baseSize);
                //Launch
                launchButton.setFont(baseSizeBold);
                //Center
                outputLabel.setFont(baseSize);
                outputPane.setFont(baseSize);
                //Wrappers
                inlineParamsPanel.setFont(baseSize);
                startInPanel.setFont(baseSize);
                settingsPanel.setFont(baseSize);
                startInFieldPanel.setFont(baseSize);
                commandPathPanel.setFont(baseSize);
                settingsButton.setFont(baseSize);
                launchPanel.setFont(baseSize);
                settingsColumn.setFont(baseSize);
                leftPanel.setFont(baseSize);
                outputColumn.setFont(baseSize);
                inputPanel.setFont(baseSize);
                consolePanel.setFont(baseSize);
                this.applySizes(uiTextSize);
            }
       } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - update font size");
        }
    }

    /**
     *Apply new size on the components when font is changed or changes need to be applied to the UI
     */
    private void applySizes(int uiTextSize) {
        try {
                //Update sizes for the new font
            if(uiTextSize < 25) uiTextSize =25;
                //Top
            commandPathField.setPreferredSize(new Dimension(340,uiTextSize));
                inlineParamsField.setPreferredSize(new Dimension(200,uiTextSize));
            //Working Folder Input field
            startInField.setPreferredSize(new Dimension(340,uiTextSize));
                //Bottom
            commandField.setPreferredSize(new Dimension(240,uiTextSize));
                //Launch
            launchPanel.setPreferredSize(new Dimension((int)launchPanel.getPreferredSize().getWidth(), (int)inputPanel.getPreferredSize().getHeight()));
            //Combos
            typeComboBox.applySize(computeComboWidth(), uiTextSize);

            //Buttons
            settingsButton.setFixedHeight(uiTextSize);

            // This is needed so the new preferred sizes are laid out again.
            this.revalidate();

        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Extension - update component size");
        }
    }

    /**
     * Computes width of the combo box
     * @return  the computed size
     */
    private int computeComboWidth(){
        int sizeAdded = 150;
        try{
             FontMetrics fontMetrics = getFontMetrics(typeComboBox.getFont());
                ComboBoxModel dModel = typeComboBox.getModel();
                for (int i = 0; i < dModel.getSize(); i++) {
                    // Each entry needs its text width plus the width of "WWW" as room for padding
                    // and the arrow. The result is never less than 150.
                    int x = fontMetrics.stringWidth(dModel.getElementAt(i).toString()) + fontMetrics.stringWidth("WWW");
                    if (x > sizeAdded) {
                        sizeAdded = x;
                    }
                }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
        return sizeAdded;
    }

    /**
     * Gets the appropriate java for launching, when Java type was selected.
     * Falls back to the located java home when the settings have none.
     * @return  Java executable the  to launch this extension
     */
    private String getStartInPath() {
        // The settings value is used when present. Otherwise the java home found by JavaLocator is
        // used.
        String result = settings.getJavaSettings().getMainClass();
        if (result == null) {
            result = JavaLocator.getInstance().getJavaHome();
        }
        return result;
    }

    /**
     * Based on the java path that will be used for the execution of java extensions, we populate the java version field
     * @param javaHome  The path of the java directory for retrieving the version.
     */
    private void updateJavaVersion(String javaHome) {
        if(javaVersionValue != null) {
            javaVersionValue.setText(JavaLocator.getInstance().getJavaVersion(javaHome));
        }
    }

    /**
     * Shows or hides the java version row.
     * @param  show true to show the row
     */
    final void setJavaVersionVisible(boolean show) {
        javaVersionPanel.setVisible(show);
    }

    /**
     * If you type some path that ends with the appropriate extension, this will actually
     * change the combo box to that extension type automatically.
     */
    final void selectTypeFromPath() {
        try {
            String filePath = commandPathField.getText().trim();
            Iterator types = ExtensionType.getAvailableTypes().iterator();
            while (types.hasNext()) {
                ExtensionType aType = (ExtensionType) types.next();
                // The first type, in getAvailableTypes order, whose extension ends the path is
                // selected. Later matches are not checked.
                if (filePath.endsWith(aType.getExtension())) {
                    typeComboBox.setSelectedItem(aType);
                    break;
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    /**
     * Checks whether the selected file can be launched and enables the launch button accordingly.
     * @param ignore   If true the launch button is just disabled.
     */
    final void validateLaunch(boolean ignore) {
        try {
            // This disables the button without touching the output or the tooltip.
            if (ignore) {
                launchButton.setEnabled(false);
                return;
            }
            String message = null;
            boolean valid = true;
            String filePath = commandPathField.getText().trim();

            // API must be enabled for the process to run.
            if (!isApiEnabled()){
                valid = false;
                message = "The Extension API must be enabled to continue.";
            } else {
                filePath = FilenameUtils.normalize(filePath);
                File toVerify = new File(filePath);
                //Check if the specified file is good
                if(!toVerify.exists() || toVerify.isDirectory()){
                    valid = false;
                    message = "The selected file doesn't exists";
                }

                // ignore is always false at this point because of the early return above. The
                // type-specific checks run only for an existing, non-directory file.
                if(!ignore && valid){
                    //Start advanced validation against the extension type
                    if(typeComboBox.getSelectedItem() == ExtensionType.EXECUTABLES){
                          //In this case we will just test whether this is really an executable.
                        if(!filePath.endsWith(ExtensionType.EXECUTABLES.getExtension())){
                            valid = false;
                            message = "The selected file is not an executable";

                        } else{
                                // The checker is released right after its single check.
                                ExecutableChecker checker = new ExecutableChecker(filePath);
                            //in this case we want only console apps to be added
                            boolean checkResult = checker.isDotNet();
                                checker.release();
                                if(!checkResult)
                                {
                                    valid = false;
                                    message = "The selected executable is not a headless application";
                            }
                        }

                    } else
                        if(typeComboBox.getSelectedItem() == ExtensionType.JAVA){
                             if(!filePath.endsWith(ExtensionType.JAVA.getExtension())){
                                //the file must have the extension of this type
                                valid = false;
                                message = "The selected file is not jar";
                            }
                        }
                }
            }
            //show the message in the output and as a tool tip
            outputPane.clear();
            if(message != null) {
                outputPane.appendColoredText(message, Color.RED);
                // The same message is shown in the output in red and as the button tooltip. An
                // empty tooltip clears it.
                launchButton.setToolTipText(message);
            } else {
                launchButton.setToolTipText("");
            }
            //Enable the launch only when no problem was found
            launchButton.setEnabled(valid);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    /**
     * Returns the "Enable Extensions API" value.
     * @return true if the preference for extensions is enabled.
     */
    private boolean isApiEnabled() {
            // The value is cast and unboxed, so a missing or non-Boolean value throws here.
            // validateLaunch reports that through its catch.
            return ((Boolean) GeneralSettings.getInstance().getValue("Enable Extensions API"));
    }
}
