/*
 * Runs a multi-step wizard that builds a filter expression one clause at a time. For each
 * WizardStep, a different sub-panel fills the top of a border layout. setStep lays out the panel
 * and sets the Back, Next and Cancel buttons for the current step. onCommand reacts to those
 * buttons: it checks the step's input through validateInput, saves a history state and moves on.
 * The text gathered so far lives in inherited fields (prefix, sign, clause, attribute, value),
 * which buildClause and buildLabelHtml read to extend the expression and draw an HTML preview.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.YesNoCancelWindow;
import CVS.filter.FilterModel2;
import CVS.filter.LogicalOperator;
import CVS.filter.PossibleValuesDialog;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class ConditionPanel
        extends ConditionPanelBase {
    /**
     * Set afresh by each branch of setStep, true on the steps that offer finishing the wizard.
     */
    boolean canFinish;
    AttributeSelector attributeSelector;
    ConditionEditor conditionEditor;
    ConjunctionPanel conjunctionPanel;
    private FilterPreviewPanel previewPanel;
    private NavigationBar navigationBar;
    StateHistory history;
    ConditionRow conditionRow;
    /**
     * Guards dispose so its cleanup runs at most once.
     */
    private boolean disposed = false;

    /**
     * valueString is stored as the selected value and also parsed through the model's lookup to
     * seed the condition row. Because setStep returns at once while conditionRow is null, the
     * first real layout happens only after the row is built.
     */
    public ConditionPanel(FilterModel2 model, String valueString) {
        super(model);
        this.canFinish = false;

        history = new StateHistory(this);
        // Kept null until every sub-panel exists, so setStep does nothing until the row is created
        // below.
        conditionRow = null;

        setSelectedValue(valueString);
        navigationBar = new NavigationBar();
        navigationBar.setActionListener(getActionListener());

        navigationBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        attributeSelector = new AttributeSelector(this);
        conditionEditor = new ConditionEditor(this);
        conditionEditor.setStyle(getActionListener());
        conjunctionPanel = new ConjunctionPanel(this);
        previewPanel = new FilterPreviewPanel(this);

        attributeSelector.refresh();

        // The row is built after the sub-panels, so the setStep call that follows finds everything
        // in place.
        conditionRow = new ConditionRow(this, model, model.getLookup().parse(valueString));

        setStep(WizardStep.CREATE_COMPONENT);

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        FontMetrics metrics = FallbackFont.getMetrics(font);

        setFont(font);

        // The width is thirteen times the width of "W" plus 260 pixels, and the height is ten text
        // lines plus 100. For example, with "W" 10 px wide and a 16 px line, the preferred size is
        // 390 by 260.
        int width = metrics.stringWidth("W") * 13 + 20 * 13;
        int height = metrics.getHeight() * 10;

        height += 100;

        setPreferredSize(new Dimension(width, height));
    }

    /**
     * Rebuilds the whole panel for a step: it clears the children, places the step's editor North,
     * the preview Center and the navigation bar South, then sets button states, labels and the
     * title. It does nothing before conditionRow exists or after dispose has cleared it.
     */
    public void setStep(WizardStep nStep) {
        if (conditionRow == null) {
            return;
        }

        // Stored first because refreshDisplay and buildLabelHtml read getAction() to choose the
        // preview layout.
        action = nStep;

        removeAll();
        setLayout(new BorderLayout());

        // Back is offered only when the history holds at least one saved state to return to.
        if (history.isEmpty()) {
            navigationBar.disableButton(NavigationBar.BACK);
        } else {
            navigationBar.enableButton(NavigationBar.BACK);
        }

        switch (action) {
            case SET_CONDITION:
                // Cleared so the SET_CONDITION preview, which prints linkOperator, shows no
                // connector left over from an earlier step.
                linkOperator = "";
                canFinish = false;

                conditionRow.showValue();
                // When editing an existing item, an open condition continues with Next, while a
                // closed one turns Next into Finish. A new item always shows Next.
                if (conditionRow.hasCurrentItem()) {
                    if (conditionRow.isConditionOpen()) {
                        navigationBar.enableButton(NavigationBar.CANCEL);
                        navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Cancel"));
                        navigationBar.enableButton(NavigationBar.NEXT);
                        navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
                    } else {
                        canFinish = true;

                        navigationBar.enableButton(NavigationBar.CANCEL);
                        navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Cancel"));
                        navigationBar.enableButton(NavigationBar.NEXT);
                        navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Finish"));
                    }
                } else {
                    navigationBar.enableButton(NavigationBar.CANCEL);
                    navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Cancel"));
                    navigationBar.enableButton(NavigationBar.NEXT);
                    navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
                }

                conditionEditor.refresh();

                add(conditionEditor, "North");
                add(previewPanel, "Center");
                add(navigationBar, "South");

                if (conditionRow.hasCurrentItem()) {
                    setTitle(stepTitle(3, "Modify Condition"));
                } else {
                    setTitle(stepTitle(3, "Set Condition"));
                }
                break;

            case CREATE_COMPONENT:
                // Clears the operator shown for the previous component before the attribute
                // chooser appears.
                canFinish = true;

                conditionRow.advance();
                conditionRow.showOperator();

                // An empty prefix means no component has been closed yet, so Cancel keeps its
                // plain meaning. Otherwise the button is relabelled Finish and is disabled while
                // an existing item is being modified.
                if (this.prefix.equals("")) {
                    navigationBar.enableButton(NavigationBar.CANCEL);
                    navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Cancel"));
                } else {
                    if (conditionRow.hasCurrentItem()) {
                        navigationBar.disableButton(NavigationBar.CANCEL);
                    } else {
                        navigationBar.enableButton(NavigationBar.CANCEL);
                    }
                    navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Finish"));
                }

                // Next is enabled here only when the condition row has a current item.
                if (conditionRow.hasCurrentItem()) {
                    navigationBar.enableButton(NavigationBar.NEXT);
                } else {
                    navigationBar.disableButton(NavigationBar.NEXT);
                }
                navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));

                attributeSelector.updateVisibility();

                add(attributeSelector, "North");
                add(previewPanel, "Center");
                add(navigationBar, "South");

                if (conditionRow.hasCurrentItem()) {
                    setTitle(stepTitle(2, "Modify Component"));
                } else {
                    setTitle(stepTitle(2, "Create a New Component"));
                }
                break;

            case END_CONDITION:
                canFinish = true;

                // In this step the Cancel button, labelled Finish, closes the component (see
                // onCommand), and Next goes on to add another condition.
                conditionRow.showOperatorChoice();
                if (conditionRow.hasCurrentItem()) {
                    // For an existing open condition Finish is disabled and Next is enabled; for a
                    // closed one it is the reverse.
                    if (conditionRow.isConditionOpen()) {
                        navigationBar.disableButton(NavigationBar.CANCEL);
                        navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Finish"));
                        navigationBar.enableButton(NavigationBar.NEXT);
                        navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
                    } else {
                        navigationBar.enableButton(NavigationBar.CANCEL);
                        navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Finish"));
                        navigationBar.disableButton(NavigationBar.NEXT);
                        navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
                    }
                } else {
                    navigationBar.enableButton(NavigationBar.CANCEL);
                    navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Finish"));
                    navigationBar.enableButton(NavigationBar.NEXT);
                    navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));
                }

                add(conjunctionPanel, "North");
                add(previewPanel, "Center");
                add(navigationBar, "South");

                if (conditionRow.hasCurrentItem()) {
                    setTitle(stepTitle(4, "Modify Conditions"));
                } else {
                    setTitle(stepTitle(4, "Conditions"));
                }
                break;

            case ADD_ADDITIONAL_CONDITION:
                canFinish = true;

                // Moves the row forward and shows the attribute so the next condition's attribute
                // can be picked.
                conditionRow.advance();
                conditionRow.showAttribute();

                navigationBar.enableButton(NavigationBar.NEXT);
                navigationBar.setButtonText(NavigationBar.NEXT, Messages.getMessage("General", "Next"));

                navigationBar.enableButton(NavigationBar.CANCEL);
                navigationBar.setButtonText(NavigationBar.CANCEL, Messages.getMessage("General", "Cancel"));

                attributeSelector.updateVisibility();

                add(attributeSelector, "North");
                add(previewPanel, "Center");
                add(navigationBar, "South");

                if (conditionRow.hasCurrentItem()) {
                    setTitle(stepTitle(5, "Modify Additional Condition"));
                } else {
                    setTitle(stepTitle(5, "Add Additional Condition"));
                }
                break;
        }

        // Draws the preview only once the preview panel exists.
        if (previewPanel != null) {
            refreshDisplay();
        }

        // These are cleared after the preview is drawn. The attribute steps' previews never read
        // them, and the next SET_CONDITION preview starts without an old operator or value.
        if ((action == WizardStep.CREATE_COMPONENT) || (action == WizardStep.ADD_ADDITIONAL_CONDITION)) {
            operator = "";
            valueTo = "";
        }

        // Needed after removeAll so the new set of children is laid out and painted.
        invalidate();
        updateUI();
        repaint();
    }


    /**
     * Commands are dispatched by the current step: Cancel and Next move the wizard, "posVal" opens
     * the list of possible values, Back restores the last saved state, and anything else goes to
     * the superclass.
     */
    @Override
    protected void onCommand(String command) {
        if (command.equals(NavigationBar.CANCEL)) {
            switch (action) {
                case SET_CONDITION:
                    closePopup();
                    break;

                case CREATE_COMPONENT:
                    // When at least one component has been closed, the user is asked whether to
                    // save the definition. Yes marks the wizard finished; cancelling the question
                    // returns and keeps the wizard open.
                    if (!this.prefix.equals("")) {
                        HashMap params = new HashMap(2);
                        params.put("separator", "\n");
                        params.put("definition", this.prefix.equals("") ? "-" : this.prefix);

                        String sMessage = Messages.getMessage("OrderEntry", "filter_save_definition", params);

                        JTextArea textfield = new JTextArea(sMessage);
                        textfield.setBackground(getBackground());

                        textfield.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

                        // The question shows sMessage, built from the "filter_save_definition"
                        // template with the prefix and a newline separator.
                        YesNoCancelWindow confirmPanel = new YesNoCancelWindow(sMessage);

                        confirmPanel.setTitle(Messages.getMessage("OrderEntry", "Question"));

                        confirmPanel.showPopupOnTop(this, true);
                        if (confirmPanel.isYes()) {
                            this.finished = true;
                            closePopup();
                        } else {
                            if (confirmPanel.isCancelled()) {
                                return;
                            }
                            closePopup();
                        }
                    }
                    closePopup();
                    break;

                case END_CONDITION:
                    // The state is saved before any field changes, so Back can undo this finish.
                    history.saveState();

                    // This closes the component: the current condition is added to clause, and the
                    // clause, wrapped in sign and parentheses, is appended to prefix. For example,
                    // with prefix P, sign '+' and clause C, prefix becomes P + " +(" + C + ") ".
                    conjunctionPanel.setConjunction("FINAL");
                    clause += buildClause();
                    prefix = (prefix + " " + sign + "(" + clause + ") ");
                    addingAdditional = false;

                    setStep(WizardStep.CREATE_COMPONENT);
                    break;

                case ADD_ADDITIONAL_CONDITION:
                    closePopup();
                    break;
            }
        } else if (command.equals("posVal")) {
            // Possible values can only be listed once an attribute has been chosen.
            if (this.attribute == null) {
                return;
            }

            PossibleValuesDialog popupPanel = new PossibleValuesDialog(this.attribute, this.context.getOwner());

            popupPanel.showPopupOnTop(this, true);
            // The chosen value is copied into the editor only when the dialog reports it was
            // confirmed; the dialog is disposed either way.
            if (popupPanel.isConfirmed()) {
                conditionEditor.setValue(popupPanel.selectedValue());
            }
            popupPanel.dispose();
        } else if (command.equals(NavigationBar.NEXT)) {
            switch (action) {
                case SET_CONDITION:
                    // validateInput copies the editor's operator and value into operatorText and
                    // value, and stops here when the value is blank.
                    if (!validateInput()) {
                        return;
                    }

                    if (conditionRow.hasCurrentItem()) {
                        if (conditionRow.isConditionOpen()) {
                            // Each history save happens before setStep, so Back returns to the
                            // step being left.
                            history.saveState();

                            if (!conditionRow.hasCurrentItem()) {
                                conjunctionPanel.setConjunction(LogicalOperator.AND.getLabel());
                            }

                            setStep(WizardStep.END_CONDITION);
                        } else {
                            history.saveState();

                            // A closed condition finishes the component directly; unlike the
                            // END_CONDITION finish, no spaces are added around the wrapped clause.
                            conjunctionPanel.setConjunction("FINAL");
                            clause += buildClause();

                            this.prefix = (this.prefix + this.sign + "(" + this.clause + ")");

                            this.addingAdditional = false;

                            setStep(WizardStep.CREATE_COMPONENT);
                        }
                    } else {
                        history.saveState();

                        if (!conditionRow.hasCurrentItem()) {
                            conjunctionPanel.setConjunction(LogicalOperator.AND.getLabel());
                        }

                        setStep(WizardStep.END_CONDITION);
                    }

                    break;

                case CREATE_COMPONENT:
                    history.saveState();

                    if (!validateInput()) {
                        return;
                    }

                    // A new item starts with an empty value, and clause is reset so the new
                    // component collects only its own conditions.
                    if (!conditionRow.hasCurrentItem()) {
                        this.value = "";
                    }

                    clause = "";

                    setStep(WizardStep.SET_CONDITION);
                    break;

                case END_CONDITION:
                    if (!validateInput()) {
                        return;
                    }
                    history.saveState();

                    // The validated condition is appended to clause; the chosen conjunction is
                    // added later, in ADD_ADDITIONAL_CONDITION.
                    clause += buildClause();
                    this.addingAdditional = true;
                    setStep(WizardStep.ADD_ADDITIONAL_CONDITION);
                    break;

                case ADD_ADDITIONAL_CONDITION:
                    if (!validateInput()) {
                        return;
                    }
                    history.saveState();

                    // pendingAnd is set by validateInput in END_CONDITION, so the conjunction is
                    // appended once and then cleared. For example, clause "[A]=1" with conjunction
                    // label L becomes "[A]=1 L ".
                    if (this.pendingAnd == true) {
                        clause = (this.clause + " " + conjunctionPanel.getConjunction() + " ");
                        this.pendingAnd = false;
                    }
                    // The value is cleared so the next SET_CONDITION step starts empty.
                    this.value = "";
                    setStep(WizardStep.SET_CONDITION);
                    break;
            }
        } else if (command.equals(NavigationBar.BACK)) {
            history.restoreState();
        } else {
            super.onCommand(command);
        }
    }

    /**
     * Copies the current step's widget values into the inherited fields, even when validation
     * fails. When required input is missing, it shows a message window and returns false;
     * otherwise it returns true.
     */
    private boolean validateInput() {
        switch (action) {
            case SET_CONDITION:
                this.operatorText = conditionEditor.getCondition();
                this.value = conditionEditor.getValue();

                // A null, empty or whitespace-only value is rejected.
                if ((this.value == null) || (this.value.trim().length() == 0)) {
                    new MessageWindow(Messages.getMessage("General", "id_enter_value")).showPopupTitled(this, Messages.getMessage("General", "id_missing_value"), true);
                } else {
                    return true;
                }
                break;

            case CREATE_COMPONENT:
                this.attribute = attributeSelector.getSelectedCondition();
                // The component's leading sign character comes from the selector's chosen
                // operator.
                this.sign = this.attributeSelector.getSelectedOperator();

                if (this.attribute == null) {
                    new MessageWindow(Messages.getMessage("OrderEntry", "Please Select an Attribute.")).showPopupTitled(this, Messages.getMessage("OrderEntry", "Missing Attribute"), true);
                } else {
                    return true;
                }
                break;

            case END_CONDITION:
                // "FINAL" means no conjunction has been chosen yet; on success pendingAnd is set
                // for the next step's Next.
                if (conjunctionPanel.getConjunction().equals("FINAL")) {
                    new MessageWindow(Messages.getMessage("OrderEntry", "Please Select an Operator.")).showPopupTitled(this, Messages.getMessage("OrderEntry", "Missing Value"), true);
                } else {
                    this.pendingAnd = true;

                    return true;
                }

                break;

            case ADD_ADDITIONAL_CONDITION:
                this.attribute = attributeSelector.getSelectedCondition();
                this.sign = attributeSelector.getSelectedOperator();

                if (this.attribute == null) {
                    new MessageWindow(Messages.getMessage("OrderEntry", "Please Select an Attribute.")).showPopupTitled(this, Messages.getMessage("OrderEntry", "Missing Attribute"), true);
                } else {
                    return true;
                }
                break;
        }

        return false;
    }


    /**
     * Combines the label HTML with the condition row's display string and sends the result to the
     * preview panel, if one exists.
     */
    @Override
    public void refreshDisplay() {
        String htmlText = buildLabelHtml();

        if (conditionRow != null) {
            // Escapes '<' so the row's text is not read as HTML tags; replaceAll treats "<" as a
            // literal regex here.
            htmlText += conditionRow.toDisplayString().replaceAll("<", "&lt;");
        }

        if (previewPanel == null) {
            return;
        }

        previewPanel.setPreviewText(htmlText);
    }


    /**
     * Unlike the base version, the clause steps leave the parenthesis open, and CREATE_COMPONENT
     * with no current item shows only the prefix. For example, in ADD_ADDITIONAL_CONDITION with
     * prefix "", sign '+', clause "[A]=1 L ", no link operator and an attribute printing as B, the
     * result is "<b>+ ([A]=1 L [B] </b>".
     */
    @Override
    protected String buildLabelHtml() {
        StringBuffer b = new StringBuffer("");
        if (getAction() == WizardStep.ADD_ADDITIONAL_CONDITION) {
            b.append(this.prefix != null ? this.prefix.replaceAll("<", "&lt;")
                    : "");
            b.append("<b>" + this.sign + " ");
            b.append("("
                    + (this.clause != null ? this.clause.replaceAll("<", "&lt;") : ""));
            b.append(this.linkOperator != null ? " " + this.linkOperator + " " : "");
            b.append("[" + (this.attribute != null ? this.attribute : "") + "] </b>");
            return b.toString();
        } else if (getAction() != WizardStep.CREATE_COMPONENT) {
            b.append(this.prefix != null ? this.prefix.replaceAll("<", "&lt;")
                    : "");
            b.append("<b>" + this.sign + " ");
            b.append("("
                    + (this.clause != null ? this.clause
                    .replaceAll("<", "&lt;") : ""));
            b.append("[" + (this.attribute != null ? this.attribute : "") + "] ");
            b.append((this.operator != null ? " " + this.operator.replaceAll("<", "&lt;") + " " : "")
                    + " " + (this.valueTo != null ? " " + this.valueTo.replaceAll("<", "&lt;") + " " : ""));
            b.append((this.linkOperator != null ? " " + this.linkOperator + " " : "") + "</b>");
            return b.toString();
        } else if (this.conditionRow == null || !this.conditionRow.hasCurrentItem()) {
            b.append(this.prefix != null ? this.prefix.replaceAll("<", "&lt;")
                    : "");
            return b.toString();
        } else {
            b.append(this.prefix != null ? this.prefix.replaceAll("<", "&lt;")
                    : "");
            b.append("<b>" + this.sign + " ");
            b.append("([" + (this.attribute != null ? this.attribute : "")
                    + "] </b>");
            return b.toString();
        }
    }

    /**
     * Both the step number and the step text are looked up as "OrderEntry" message keys, then
     * inserted as "number" and "name" into the "id_step" template.
     */
    public static String stepTitle(int stepNumber, String stepText) {
        StringBuffer buff = new StringBuffer("");
        HashMap params = new HashMap(2);
        params.put("number", Messages.getMessage("OrderEntry", Integer.toString(stepNumber)));
        params.put("name", Messages.getMessage("OrderEntry", stepText));
        buff.append(Messages.getMessage("OrderEntry", "id_step", params));
        return buff.toString();
    }


    /**
     * Closes the history and disposes the condition row, nulling both. After this, setStep returns
     * at once because conditionRow is null.
     */
    @Override
    public void dispose() {
        if (!this.disposed) {
            this.disposed = true;
            if (this.history != null) {
                this.history.close();
                this.history = null;
            }
            if (this.conditionRow != null) {
                this.conditionRow.dispose();
                this.conditionRow = null;
            }
        }
    }
}
