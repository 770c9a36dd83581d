package CVS.alarms;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.WindowLifecycle;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * A panel that allows the user to select how email alerts are addressed:
 * using the default, a custom or the selected email, with radio buttons
 * for choosing the desired mode.
 * </p>
 * <p>
 * The panel also includes an "Apply" button to confirm the selected email
 * notification mode.
 * </p>
 */
class NotificationRecipientSelectionPanel extends ComponentPanel implements WindowLifecycle {

  /**
   * <p>
   * Listener responsible for handling email selection changes.
   * </p>
   */
  private EmailSelectionListener selectionListener;

  /**
   * <p>
   * Listener for handling the "Apply" button action.
   * </p>
   */
  private ApplyListener applyListener;

  /**
   * <p>
   * Indicates whether the panel has been closed.
   * </p>
   */
  private boolean closed;

  /**
   * <p>
   * Radio button for using the default email scope setting.
   * </p>
   */
  private RadioButton useDefaultRadio;

  /**
   * <p>
   * Radio button for using a custom email scope setting.
   * </p>
   */
  private RadioButton useCustomRadio;

  /**
   * <p>
   * Radio button for using a selected email scope setting.
   * </p>
   */
  private RadioButton useSelectedRadio;

  /**
   * <p>
   * Button for applying the selected email scope.
   * </p>
   */
  private BevelButton applyButton;

  /**
   * <p>
   * The base font used for the panel's components.
   * </p>
   */
  private Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

  /**
   * <p>
   * The currently selected email scope.
   * </p>
   */
  private EmailScope recipientScope;

  /**
   * <p>
   * Creates a new instance of {@code NotificationRecipientSelectionPanel}.
   * </p>
   * <p>
   * Initializes the email selection and apply listeners, and builds the panel layout.
   * </p>
   */
  public NotificationRecipientSelectionPanel() {
    // Both listeners must exist before buildLayout, because buildLayout registers them on the
    // radios and the Apply button.
    this.selectionListener = new EmailSelectionListener(this);
    this.applyListener = new ApplyListener(this);

    this.buildLayout();
  }

  /**
   * <p>
   * Builds the layout for the panel, including the radio buttons for selecting
   * the email scope and the Apply button.
   * </p>
   */
  private void buildLayout() {
    this.setLayout(new BorderLayout());

    useDefaultRadio = new RadioButton("Use Default Email",
        Messages.getMessage("Email", "id_use_default_email"));

    useCustomRadio = new RadioButton("Use Custom Email",
        Messages.getMessage("Email", "id_use_custom_email"));

    useSelectedRadio = new RadioButton("Use Selected Email",
        Messages.getMessage("Email", "id_use_selected_email"));

    useDefaultRadio.setToolTipText(Messages.getMessage("Email",
        "id_default_radio_tooltip"));

    useCustomRadio.setToolTipText(Messages.getMessage("Email",
        "id_custom_radio_tooltip"));

    useSelectedRadio.setToolTipText(Messages.getMessage("Email",
        "id_selected_radio_tooltip"));

    useDefaultRadio.setFont(baseFont);
    useCustomRadio.setFont(baseFont);
    useSelectedRadio.setFont(baseFont);

    useDefaultRadio.addActionListener(selectionListener);
    useCustomRadio.addActionListener(selectionListener);
    useSelectedRadio.addActionListener(selectionListener);

    // The group keeps the three choices mutually exclusive, so onEmailSelectionChanged can test
    // them in any order.
    RadioGroup radioGroup = new RadioGroup();
    radioGroup.add(useDefaultRadio);
    radioGroup.add(useCustomRadio);
    radioGroup.add(useSelectedRadio);

    // Initialize the radio buttons based on the current email scope.
    EmailScope currentScope = EmailNotifier.getInstance().getSelectionMode();
    // A null scope is treated as SELECTED and written back to the notifier, so later reads of the
    // mode see the same value.
    if (currentScope != null) {
      if (currentScope == EmailScope.DEFAULT) {
        useDefaultRadio.setSelected(true);
      }
      else if (currentScope == EmailScope.ALL) {
        // ALL maps to the custom radio; any non-null value other than DEFAULT or ALL selects the
        // selected radio.
        useCustomRadio.setSelected(true);
      }
      else {
        useSelectedRadio.setSelected(true);
      }
    }
    else {
      useSelectedRadio.setSelected(true);
      EmailNotifier.getInstance().setSelectionMode(EmailScope.SELECTED);
    }
    this.onEmailSelectionChanged();

    ComponentPanel radioPanel = new ComponentPanel();
    radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.LINE_AXIS));
    TitledBorder border = BorderFactory.createTitledBorder(
        Messages.getMessage("Email", "id_email_options_title"));
    border.setTitleFont(baseFont);
    radioPanel.setBorder(border);
    radioPanel.add(Box.createHorizontalGlue());
    radioPanel.add(useDefaultRadio);
    radioPanel.add(Box.createHorizontalStrut(10));
    radioPanel.add(useCustomRadio);
    radioPanel.add(Box.createHorizontalStrut(10));
    radioPanel.add(useSelectedRadio);
    radioPanel.add(Box.createHorizontalGlue());

    String apply = Messages.getMessage("General", "Apply");

    Font applyFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);
    FontMetrics metrics = FallbackFont.getMetrics(applyFont);
    // The button size is the text size plus fixed padding: a 40 px label gives a width of 65, and
    // the height is the line height plus 10.
    int applyWidth = metrics.stringWidth(apply) + 25;
    int buttonHeight = metrics.getHeight() + 10;

    Dimension applyDimension = new Dimension(applyWidth, buttonHeight);

    // The constructor gets the fixed string "Apply" while setText shows the localized label;
    // ApplyListener acts only on the command "Apply".
    applyButton = new BevelButton("Apply");
    applyButton.setText(apply);
    applyButton.setUI(StyledButtonUI.createRegular());
    applyButton.setFont(applyFont);
    applyButton.setFixedSize(applyDimension);
    applyButton.addFireListener(applyListener);

    ComponentPanel buttonPanel = new ComponentPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(applyButton);
    buttonPanel.add(Box.createHorizontalGlue());

    ComponentPanel mainPanel = new ComponentPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));

    mainPanel.add(Box.createVerticalStrut(5));
    mainPanel.add(radioPanel);
    mainPanel.add(Box.createVerticalStrut(10));
    mainPanel.add(buttonPanel);
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

    this.add(mainPanel, BorderLayout.SOUTH);
  }

  /**
   * <p>
   * Updates the email selection mode based on the selected radio button.
   * </p>
   * <p>
   * This method is triggered when an email selection radio button is changed.
   * </p>
   */
  final void onEmailSelectionChanged() {
    // This only records the choice; the notifier is not changed until onApply.
    try {
      if (useCustomRadio.isSelected()) {
        recipientScope = EmailScope.ALL;
      }
      else if (useSelectedRadio.isSelected()) {
        recipientScope = EmailScope.SELECTED;
      }
      else {
        recipientScope = EmailScope.DEFAULT;
      }
    }
    catch (Throwable th) {
      // Report error if the action fails
      ErrorReporter.report(th, this.getClass(),
          "NotificationRecipientSelectionPanel.eventEmailSelectionChanged()");
    }
  }

  /**
   * <p>
   * Handles the action when the "Apply" button is pressed.
   * </p>
   * <p>
   * This method confirms the email recipient scope selection and updates the notifier.
   * </p>
   */
  final void onApply() {
    // The current mode is read before any dialog opens, so a cancel can restore it.
    try {
      EmailNotifier notifier = EmailNotifier.getInstance();
      EmailScope currentScope = notifier.getSelectionMode();

      // Default to SELECTED if no scope is set
      if (currentScope == null)
        currentScope = EmailScope.SELECTED;

      boolean accepted;

      // Confirm the selected scope and display appropriate message
      if (recipientScope.equals(EmailScope.ALL)) {
        accepted = confirm(Messages.getMessage("Email", "id_confirm_apply_custom"),
            Messages.getMessage("Email", "id_apply_custom_message"));
      }
      else if (recipientScope.equals(EmailScope.SELECTED)) {
        accepted = confirm(Messages.getMessage("Email", "id_confirm_apply_selected"),
            Messages.getMessage("Email", "id_apply_selected_message"));
      }
      else {
        accepted = confirm(Messages.getMessage("Email", "id_confirm_apply_default"),
            Messages.getMessage("Email", "id_apply_default_message"));
      }

      if (accepted) {
        new MessageWindow(Messages.getMessage("Email", "id_settings_applied_message"), false,
            MessageWindow.infoLevel).showAtComponent(this, true);
      }
      else {
        new MessageWindow(Messages.getMessage("Email", "id_settings_canceled_message"),
            false, MessageWindow.infoLevel).showAtComponent(this, true);
        // On cancel the earlier mode is restored; setSelectionMode below still runs, which writes
        // that mode back.
        recipientScope = currentScope;
      }

      notifier.setSelectionMode(recipientScope);
      // Resyncing the radios visually undoes a canceled choice.
      this.updateRadios();
    }
    catch (Throwable th) {
      // Report error if the action fails
      ErrorReporter.report(th, this.getClass(),
          "NotificationRecipientSelectionPanel.eventActionApply()");
    }
  }

  /**
   * <p>
   * Prompts the user with a confirmation dialog to approve or cancel the email scope change.
   * </p>
   *
   * @param title the title of the confirmation dialog
   * @param message the message to display in the confirmation dialog
   * @return true if the user confirms the action, false otherwise
   */
  private boolean confirm(String title, String message) {
    ConfirmationDialog confirm = new ConfirmationDialog(message);
    confirm.setTitle(title);
    confirm.showAtComponent(this, true);
    boolean accepted = confirm.wasConfirmed();
    // The result is read before the dialog is destroyed.
    confirm.destroy();

    return accepted;
  }

  /**
   * <p>
   * Updates the state of the radio buttons based on the current email scope.
   * </p>
   */
  private void updateRadios() {
    useCustomRadio.setSelected(recipientScope == EmailScope.ALL);
    useSelectedRadio.setSelected(recipientScope == EmailScope.SELECTED);
    useDefaultRadio.setSelected(recipientScope == EmailScope.DEFAULT);
  }

  /**
   * <p>
   * Disposes of the panel's resources, including removing listeners and freeing components.
   * </p>
   */
  @Override
  public void destroy() {
    // canClose returns the closed flag, so a second destroy call does nothing.
    if (this.canClose())
      return;

    // Nulling each listener after teardown means these blocks run at most once.
    if (selectionListener != null) {
      useDefaultRadio.removeActionListener(selectionListener);
      useDefaultRadio.dispose();
      useCustomRadio.removeActionListener(selectionListener);
      useCustomRadio.dispose();
      useSelectedRadio.removeActionListener(selectionListener);
      useSelectedRadio.dispose();
      selectionListener = null;
    }

    if (applyListener != null) {
      applyButton.removeFireListener(applyListener);
      applyButton.dispose();
      applyListener = null;
    }

    closed = true;
  }

  /**
   * <p>
   * Returns whether the panel has already been disposed.
   * </p>
   *
   * @return true if the panel has been disposed, false otherwise
   */
  @Override
  public boolean canClose() {
    return closed;
  }
}
