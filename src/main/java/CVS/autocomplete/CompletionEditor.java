/*
 * Swing panel that wraps a FormulaPanel in a scroll pane and adds keyboard editing, clipboard
 * commands, undo and redo, and an autocomplete popup. The editor registers itself as the
 * KeyboardManager's listener. Its keyPressed routes editing commands and plain keys to the panel.
 * Its keyReleased calls prepareSuggestions to read the word at the end of the current box and then
 * shows, refreshes or hides the popup. Invoking the CompletionCallback registered on the popup
 * runs applyCompletion, which swaps the typed word for the completion nodes and may queue a
 * follow-up suggestion that the next key release shows. Each editing action fires a byte code to
 * the registered ByteListeners.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.LabelProvider;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorFactory;
import CVS.chart.IndicatorRegistry;
import CVS.chart.SeriesDescriptor2;
import CVS.indicator.builder.EditorColorSettings;
import CVS.chart.latex.FormulaParser;
import CVS.chart.latex.LatexTokenizer;
import CVS.collections.ObjectList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class CompletionEditor extends ComponentPanel implements KeyHandler {

    /**
     * Gate for editing: when false, text changes, undo, redo, cut and paste are refused, while
     * copy, select all and navigation keys still work.
     */
    private boolean enabled = true;
    JPopupMenu popupMenu;
    private EditorColorSettings options;
    /**
     * Set by applyCompletion after it inserts a multi-component indicator; keyReleased then calls
     * showPendingSuggestion, which clears it.
     */
    private boolean suggestionPending = false;
    /**
     * Text the queued popup opens with: the completion followed by a dot.
     */
    private String pendingText;
    /**
     * Cleared at every key release and set again only just before a pending suggestion is shown.
     */
    boolean suggestionRequested = false;

    FormulaPanel formulaPanel;
    private KeyboardManager keyboardManager;
    private JScrollPane scrollPane;
    private ObjectList listeners;
    /**
     * Null when the no-argument constructor is used; it is passed to the popup and to the LaTeX
     * conversion in paste.
     */
    MathContext context;
    private AutoCompletePopup suggestionPopup;
    /**
     * Word found by the last successful prepareSuggestions; applyCompletion takes its length as
     * the number of trailing children to delete.
     */
    private String currentWord;
    /**
     * Screen point where the popup opens, just under the first node of currentWord.
     */
    private Point popupLocation;

    public CompletionEditor() {
        this(null);
    }

    public CompletionEditor(MathContext context) {

        this.context = context;

        setLayout(new BorderLayout());
        listeners = new ObjectList();
        // Must run before the KeyboardManager is built, because it creates formulaPanel.
        setupScrollPane(this);

        keyboardManager = new KeyboardManager(formulaPanel);
        keyboardManager.addListener(this);
        // The static field keeps the first editor constructed; later editors leave it unchanged.
        if (activeInstance == null)
            activeInstance = this;

        suggestionPopup = new AutoCompletePopup(this, context);
        // Registered on the popup so that invoking the callback runs applyCompletion.
        completionCallback = new CompletionCallback(this);
        suggestionPopup.addIndicator(completionCallback);

    }

    @Override
    public void dispose() {
        listeners.release();
        keyboardManager.release();
        popupMenu = null;
    }

    private void setupScrollPane(JPanel panel) {

        formulaPanel = new FormulaPanel(this);
        scrollPane = new JScrollPane(formulaPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Each unit step scrolls 20 pixels in both directions.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        // This UI installs no keyboard actions, so the scroll pane adds no key bindings of its
        // own.
        scrollPane.setUI(new PlainScrollPaneUI(this));
        // Each wheel event fires action code 9 to the listeners.
        scrollPane.addMouseWheelListener(new ScrollWheelHandler(this));

        panel.add(scrollPane);
    }

    /**
     * Like setText, appendText and clearEditor, this does nothing while editing is disabled.
     */
    public void insertText(String text) {
        if (!enabled) {
            return;
        }
        formulaPanel.insertSymbol(text);
    }

    public void setText(String formulaString) {
        if (!enabled) {
            return;
        }
        formulaPanel.insertFunction(formulaString);
    }

    public void appendText(String s) {
        if (!enabled) {
            return;
        }
        formulaPanel.appendText(s);
    }

    public void clearEditor() {
        if (!enabled) {
            return;
        }
        formulaPanel.refreshLayout();
    }


    public int getCaretPosition() {
        return formulaPanel.getLength();
    }


    /**
     * Builds a point under the selected element in screen coordinates. With listener bounds at
     * (10, 5), element height 20 and the panel on screen at (100, 200), the result is (110, 225).
     */
    private Point computePopupLocation() {
        int x = formulaPanel.getSelectedElement().getListener().getBounds().x + formulaPanel.getLocationOnScreen().x;
        int y = formulaPanel.getSelectedElement().getListener().getBounds().y + formulaPanel.getSelectedElement().getBounds().height
                + formulaPanel.getLocationOnScreen().y;
        return new Point(x, y);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Symbolic name such as "undo", "paste" or "left", or null for keys that have none; every
        // string test below guards against null.
        String value = KeyboardManager.keyToSymbol(e);
        int keyCode = e.getKeyCode();
        boolean isCtrlSpace = false;

        if (e.isControlDown() && keyCode == KeyEvent.VK_SPACE) {
            isCtrlSpace = true;
        }
        boolean isNavigationKey = false;
        // Left, right, backspace and delete change or move within the current word, so they
        // refresh the popup instead of being passed to it.
        if(value != null){
            isNavigationKey = (value.equals("left") || value.equals("right") ||
                    value.equals("backspace") || value.equals("delete"));
        }
        BoxNode currentBox = (BoxNode) formulaPanel.getSelectedElement();
        // While the popup is hidden, only Ctrl+Space opens it here; typed characters open it in
        // keyReleased.
        if (!suggestionPopup.isVisible()) {
            if (isCtrlSpace && prepareSuggestions(currentBox)) {
                    suggestionPopup.show(currentWord, popupLocation);
            }
        }
        else if(suggestionPopup.isVisible()){
            // While the popup is open, Escape closes it, and any other key that is neither
            // insertable nor one of the editing keys above is handed to the popup and goes no
            // further.
            if(value != null && value.equals("escape")){
                suggestionPopup.hide();
                return;
            }
            else if(!KeyboardManager.isInsertable(e) && !isNavigationKey){
                suggestionPopup.onKeyPressed(e);
                return;
            }
        }


        // When editing is disabled, symbolic commands other than copy, select all and navigation
        // are dropped, and so are insertable keys.
        if (value != null && !value.equals("copy") && !value.equals("select all") && !KeyboardManager.isNavigationKey(e, true)) {
            if (!enabled) {
                return;
            }
        }
        if (!enabled && KeyboardManager.isInsertable(e)){
            return;
        }


        // Escape stops here whether or not the popup was open.
        if(e.getKeyChar() == KeyEvent.VK_ESCAPE){
            return;
        }


        // Undo and cut also consume the event; the other commands do not.
        if(value != null && value.equals("undo")){
            undo();
            e.consume();
        }
        else if(value != null && value.equals("select all")){
            selectAll();
        }
        else if(value != null && value.equals("redo")){
            redo();
        }
        else if(value != null && value.equals("cut")){
            cut();
            e.consume();
        }
        else if(value != null && value.equals("copy")){
            copy();
        }
        else if(value != null && value.equals("paste")){
            paste();
        }
        else if (e.getModifiers() == InputEvent.SHIFT_MASK || e.getModifiers() == 0) {
            formulaPanel.handleKey(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Reset on every release; it is set again only when a pending suggestion is about to be
        // shown.
        suggestionRequested = false;

        if (enabled) {
            String value = KeyboardManager.keyToSymbol(e);
            BoxNode currentBox = (BoxNode) formulaPanel.getSelectedElement();
            // Runs on every release while editing is enabled. Besides finding the word, it hides
            // the popup when nothing matches.
            boolean hasSuggestions = prepareSuggestions(currentBox);
            boolean isNavigationKey = false;
            if(value != null){
                isNavigationKey = (value.equals("left") || value.equals("right") ||
                        value.equals("backspace") || value.equals("delete"));
            }

            // options must already be set through setOptions, because it is read here without a
            // null check.
            boolean showAsYouType = options.getBoolean("Show as you type");

           // With "Show as you type" on, typing a character opens the popup as soon as the word
           // has matches.
           if (!suggestionPopup.isVisible() && showAsYouType) {

                if (KeyboardManager.isInsertable(e)) {
                    if (hasSuggestions) {
                        suggestionPopup.show(currentWord, popupLocation);
                    }
                }
            } else if(suggestionPopup.isVisible()){
                // An open popup is shown again with the updated word, so its list follows typing,
                // moving and deleting. When nothing matches, prepareSuggestions has already hidden
                // it.
                if (KeyboardManager.isInsertable(e) || isNavigationKey) {
                    // the suggestions are prepared again for the current input
                    if (prepareSuggestions(currentBox) && isNavigationKey) {
                        suggestionPopup.show(currentWord, popupLocation);
                    }
                    else if (prepareSuggestions(currentBox) && KeyboardManager.isInsertable(e)){
                        suggestionPopup.show(currentWord, popupLocation);
                    }

                } else {
                    // Other keys go to the popup. If a completion has left a pending suggestion,
                    // it opens now and this release is not passed to the panel.
                    suggestionPopup.onKeyReleased(e);
                    if(suggestionPending){
                        suggestionRequested = true;
                        showPendingSuggestion();
                    }
                    return;
                }
            }
        }

        // This runs even when editing is disabled; insertable keys are skipped.
        if (!KeyboardManager.isInsertable(e)) {
            formulaPanel.handleKeyTyped(e);
        }


    }


    /**
     * Walks the children of currentBox backwards from its end to collect a word, so the word comes
     * from the end of the box, not from the caret. For children x, space, s, m, a the walk reads
     * a, then ma, then sma, and stops at the space, giving start 2 and text sma. On a match it
     * records currentWord and popupLocation and returns true; every false outcome except a null
     * box also hides the popup.
     */
    private boolean prepareSuggestions(MathNode currentBox) {

        // The popup receives the whole formula text before the word is looked up.
        suggestionPopup.setText(getText());
        boolean success = false;
        if (currentBox != null) {

            int childrenCount = ((BoxNode) currentBox).size();

            int start = -1;
            String text = "";
            int index = childrenCount - 1;

            while (index >= 0) {
                MathNode child = (MathNode) currentBox.getChild(index);

                // Text nodes join the word, and a bracket node joins only when the text gathered
                // so far is exactly ".". Conditional and square-bracket nodes, operator names,
                // spaces, carriage returns and any other node end the word.
                if(child instanceof TextNode || child instanceof BracketNode && text.equals(".")){
                    if (!(child instanceof ConditionalNode || child instanceof SquareBracketNode)) {
                        if (MathSymbols.isOperatorName(child.getOperatorName()))
                            break;
                        if (child.toExpressionString().equals("\r") || child.toExpressionString().equals(" "))
                            break;
                        start = index;
                        text = child.toExpressionString() + text;
                    } else {
                        break;
                    }
                }
                else{
                    break;
                }

                index--;
            }

            // An empty word, or a box with a selection, never counts as a match.
            if (suggestionPopup.hasSuggestions(text) && text.length() > 0 && !((BoxNode) currentBox).hasSelection()) {
                success = true;

                currentWord = text;
                MathNode startNode = (MathNode) currentBox.getChild(start);
                // The popup goes under the first node of the word, in screen coordinates.
                if(startNode != null){
                    popupLocation = new Point(startNode.getX() + formulaPanel.getLocationOnScreen().x,
                           startNode.getY() + startNode.getHeight()
                                    + formulaPanel.getLocationOnScreen().y);
                }
                else{
                    // Without a start node, the fallback point is stored but the popup is hidden
                    // and false is returned.
                    popupLocation = computePopupLocation();
                    suggestionPopup.hide();
                    return false;
                }

            } else {
                suggestionPopup.hide();
                return false;
            }
        }
        // Stays false when currentBox is null, and in that case the popup is left as it is.
        return success;
    }


    public void replaceText(String text) {
        formulaPanel.replaceText(text);
    }

    public String getText() {
        return formulaPanel.getText();
    }



    public void insertAtCaret(String text) {
        formulaPanel.insertAtCaret(text);
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        formulaPanel.requestFocus();
    }

    /**
     * Always true, so clipboard operations go through plain strings.
     */
    private boolean useTextClipboard() {
        return true;
    }

    private void selectAll() {
        formulaPanel.selectAll();
    }

    public void cut() {
        if (!canCut()) {
            return;
        }
        if (useTextClipboard()) {
            // Each element of the taken content is cast to String, and the elements are joined in
            // order.
            StringBuffer sb = new StringBuffer();
            ObjectList list = formulaPanel.takeContent();
            for (int i = 0; i < list.size(); i++) {
                sb.append((String) list.get(i));
            }
            ClipboardHelper.setString(sb.toString());

        } else {
            ClipboardHelper.setVector(formulaPanel.takeContent());
        }
        // Action codes fired by this class: 0 cut, 1 copy, 2 paste, 3 undo, 4 redo.
        fireAction((byte) 0);
    }

    /**
     * Works while editing is disabled, because canCopy does not check enabled.
     */
    public void copy() {
        if (!canCopy()) {
            return;
        }
        if (useTextClipboard()) {
            StringBuffer sb = new StringBuffer();
            ObjectList list = formulaPanel.takeSelection();
            for (int i = 0; i < list.size(); i++) {
                sb.append((String) list.get(i));
            }
            ClipboardHelper.setString(sb.toString());

        } else {
            ClipboardHelper.setVector(formulaPanel.takeSelection());
        }
        fireAction((byte) 1);
    }

    public void paste() {
        if (!canPaste()) {
            return;
        }
        if (useTextClipboard()) {
            // Clipboard LaTeX is normalized first, then parsed into nodes using the editor's
            // context together with the model's context and caret.
            String data = FormulaParser.normalizeLatex(ClipboardHelper.getString());
            formulaPanel.setContent(LatexConverter.parseLines(data, context, formulaPanel.model.getContext(), formulaPanel.caret));

        } else {
            ObjectList vec = ClipboardHelper.getVector();
            ObjectList result = new ObjectList();
            for (MathNode node : (Iterable<MathNode>) vec) {
                result.add(node);
            }
            formulaPanel.setContent(result);
        }
        // Focus returns to the panel after pasting.
        formulaPanel.requestFocus();
        fireAction((byte) 2);
    }

    public void undo() {
        if (!canUndo())
            return;
        formulaPanel.undo();

        fireAction((byte) 3);
    }

    public void redo() {
        if (!canRedo())
            return;
        formulaPanel.redo();

        fireAction((byte) 4);
    }

    public boolean canUndo() {
        if(!enabled){
            return false;
        }
        return formulaPanel.canUndo();
    }

    public boolean canRedo() {
        if(!enabled){
            return false;
        }
        return formulaPanel.canRedo();
    }

    public boolean canCut() {
        if(!enabled){
            return false;
        }
        return formulaPanel.hasContent();
    }

    public boolean isInputEnabled(){
        return enabled;
    }

    public boolean canCopy() {
        return formulaPanel.hasContent();
    }

    /**
     * With the text clipboard, any non-empty string can be pasted; the node clipboard needs a
     * MathNode as its first element.
     */
    public boolean canPaste() {
        if(!enabled){
            return false;
        }
        if (useTextClipboard()) {
            String content = ClipboardHelper.getString();
            if (content != null && content.length() > 0) {
                return true;
            }
            return false;
        }
        ObjectList vec = ClipboardHelper.getVector();
        if (vec != null && vec.size() != 0) {
            return vec.get(0) instanceof MathNode;
        }

        return false;
    }

    public void addListener(ByteListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ByteListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener receives the code, and then resetSuggestionOnKey runs. The reset therefore
     * happens once per listener, and not at all when none is registered. A failing listener is
     * reported, and the loop goes on to the next one.
     */
    protected void fireAction(byte event)  {
        for (ByteListener listener : (Iterable<ByteListener>) listeners) {
            try{
                listener.accept(event);
                resetSuggestionOnKey(event);
            } catch (Exception e) {
                ErrorReporter.report(e,getClass(), "Modules/Charts/IndicatorBuilder/CVSMathEditor - actionPerformed"+event);
            }

        }
    }


    static CompletionEditor activeInstance = null;
    private CompletionCallback completionCallback;

    /**
     * Only flips the gate; nothing already in the formula changes.
     */
    public void setEditable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEditable(){
        return enabled;
    }

    public void applyStyle(int colorType, boolean isSelected) {
        formulaPanel.moveCaret(colorType, isSelected);
    }

    public void setPopupMenu(JPopupMenu latexEditorPopupMenu) {
        popupMenu = latexEditorPopupMenu;
    }

    public void refresh() {
        formulaPanel.enableEditing();
    }

    /**
     * Undo history is cleared and the caret reset before editing is turned off; refresh turns
     * editing back on.
     */
    public void refreshView() {
        formulaPanel.clearHistory();
        formulaPanel.model.resetCaret();
        formulaPanel.disableEditing();
    }

    /**
     * Replaces currentWord at the end of the deepest selected box with the chosen suggestion. It
     * relies on the last prepareSuggestions having set currentWord, and it deletes one box child
     * per character of that word.
     */
    protected void applyCompletion() {
        suggestionPending = false;
        LabelProvider provider = suggestionPopup.getSelectedSuggestion();
        BoxNode currentBox = ((BoxNode) formulaPanel.model.findSelectedDeep(true));
        boolean insertSpace = false;
        boolean insertDot = false;

        // A series descriptor removes the whole word. With box size 7 and the word sma, children 4
        // to 6 are deleted and the caret goes to 4.
        if (provider instanceof SeriesDescriptor2) {
            int numChildrenToDelete = currentWord.length();
            int start = currentBox.size() - numChildrenToDelete;
            currentBox.deleteRange(start, currentWord.length());
            currentBox.setCaret(start);
        } else {

            int indexToDeleteFrom;

            int indexOfAt = currentWord.indexOf('@');

            // For a word containing '@', only the part after the digits that follow it is removed:
            // x@12ab deletes the last 2 children, and x@12 deletes nothing.
            if (indexOfAt > -1) {
                String suffix = currentWord.substring(indexOfAt + 1);
                int index = 0;
                boolean isNumber = true;
                String number = "";

                // skip the digits following the '@'
                while (isNumber && index < suffix.length()) {
                    if (Character.isDigit(suffix.charAt(index))) {
                        index++;
                    } else {
                        isNumber = false;
                    }
                }

                suffix = suffix.substring(index);
                if (suffix.length() > 0) {
                    int start = currentBox.size() - suffix.length();
                    currentBox.deleteRange(start, suffix.length());
                    currentBox.setCaret(start);
                }

            }
            else {
                // a word or input ending with a dot keeps its text and gets a group appended
                if (currentWord.endsWith(".") || currentBox.toString().endsWith(".")) {
                    // Nothing is deleted; the caret moves to the end so the new group lands after
                    // the dot.
                    insertDot = true;
                    currentBox.setCaret(currentBox.size());

                } else {
                    // A plain word is deleted and the caret placed where it started. insertSpace
                    // marks that the completion is split into name nodes and later checked for its
                    // component count.
                    int toDelete = currentWord.length();
                    indexToDeleteFrom = currentBox.size() - toDelete;
                    currentBox.deleteRange(indexToDeleteFrom, toDelete);
                    currentBox.setCaret(indexToDeleteFrom);
                    insertSpace = true;
                }

            }

        }
        String completion = "";


        // A series descriptor inserts its indicator description; other providers insert their
        // display text.
        if (provider instanceof SeriesDescriptor2) {
            completion = IndicatorFactory.describeIndicator((SeriesDescriptor2) provider);
        } else {
            completion = provider.getDisplayText();
        }

        ObjectList mcList = new ObjectList();

        // A token containing a parenthesis is split: the name before it becomes one text node and
        // the rest is parsed, so a token f(x) gives a text node f followed by the parsed (x).
        if (insertSpace) {
            LatexTokenizer latexTokenizer = new LatexTokenizer(completion);
            while (latexTokenizer.hasNext()) {
                String input = latexTokenizer.nextToken();
                int paren = input.indexOf('(');
                if (paren > -1) {
                    String name = input.substring(0, paren);
                    String suffix = input.substring(paren);
                    mcList.add(new TextNode(name, formulaPanel.model.getResources(), formulaPanel.model.getContext()));
                    mcList.addAll(MathParser.parse(suffix, formulaPanel.model.getResources(), formulaPanel.model.getContext(), formulaPanel.model.getListener()).getView());
                }
                else {
                    mcList.add(new TextNode(input, formulaPanel.model.getResources(), formulaPanel.model.getContext()));
                }
            }
        }
        else {

            mcList.addAll(MathParser.parse(completion, formulaPanel.model.getResources(), formulaPanel.model.getContext(), formulaPanel.model.getListener()).getView());
        }


        // After a dot, the completion tokens go into a new group node appended at the end; mcList
        // is not inserted in this case.
        if (insertDot) {
            ComponentNode groupNode = new ComponentNode(formulaPanel.model.getResources(), formulaPanel.model.getContext(), formulaPanel.model.getListener());
            LatexTokenizer latexTokenizer = new LatexTokenizer(completion);
            ObjectList nodes = new ObjectList();
            while (latexTokenizer.hasNext()) {
                String input = latexTokenizer.nextToken();
                nodes.add(new TextNode(input, formulaPanel.model.getResources(), formulaPanel.model.getContext()));
            }

            groupNode.getInner().addChildren(nodes.getView());
            currentBox.insertChild(groupNode, currentBox.size());
            currentBox.setCaret(currentBox.size() + 1);

        } else {
            currentBox.insertChildren(mcList.getView(), currentBox.size());
            currentBox.setCaret(currentBox.size() + mcList.size());
        }

        if (insertSpace) {

            StringBuilder descBuilt = new StringBuilder();
            // The inserted nodes' string forms are joined, upper-cased and stripped of spaces. If
            // those forms are sma, (, 14 and ), the description is SMA(14).
            for (ChartComponent comp : (Iterable<ChartComponent>) mcList) {
                descBuilt.append(comp);
            }

            String desc = descBuilt.toString().toUpperCase().replaceAll(" ", "");
            AbstractIndicator indicator = IndicatorRegistry.getInstance().createFromDescription(desc);
            boolean multiComponent = indicator != null && indicator.getComponentCount() > 1;
            // The indicator only serves to read its component count and is released right away.
            if (indicator != null) {
                IndicatorRegistry.getInstance().releaseIndicator(indicator);
            }
            // the indicator we just added is of multiple variables. so we insert a dot.
            if (multiComponent) {

                ObjectList object = MathParser.parse(".",
                        formulaPanel.model.getResources(),
                        formulaPanel.model.getContext(),
                        formulaPanel.model.getListener());

                currentBox.insertChildren(object.getView(), currentBox.size());
                currentBox.setCaret(currentBox.size() + object.size());

                // The follow-up list is queued, not shown here; the next key release opens it
                // through showPendingSuggestion.
                suggestionPending = true;
                pendingText = completion + ".";
            }

        }

        // Size, layout, model and paint are refreshed in this order before the caret is scrolled
        // into view.
        formulaPanel.updateSize();
        formulaPanel.layoutGraphics();
        formulaPanel.refreshModel();
        formulaPanel.repaint();
        formulaPanel.scrollRectToVisible(currentBox.getCaretBounds());
    }

    public void setFormulaFont(Font font) {
        // Returns quietly if called before the panel exists.
        if (this.formulaPanel == null){
            return;
        }
        formulaPanel.setFormulaFont(font);
        formulaPanel.updateSize();
        formulaPanel.layoutGraphics();
        formulaPanel.refreshModel();
        formulaPanel.repaint();
    }


    private void resetSuggestionOnKey(int keyCode){
        if(suggestionPopup == null){
            return;
        }
        // For the listed action codes, which include cut 0, copy 1, paste 2, undo 3, redo 4 and
        // wheel 9, a popup that is visible but not enabled is hidden.
        if (keyCode == 11 || keyCode == 7 ||
                keyCode == 9 || keyCode == 6 ||
                keyCode == 0 || keyCode == 1 ||
                keyCode == 2 || keyCode == 3 ||
                keyCode == 4) {
            if (suggestionPopup.isVisible() && !suggestionPopup.isEnabled())
                suggestionPopup.hide();
        }
    }

    /**
     * Stores the settings, applies their color scheme to the panel and applies their style to the
     * popup.
     */
    public void setOptions(EditorColorSettings settings) {
        options = settings;
        formulaPanel.setStyle(settings.buildColorScheme());
        suggestionPopup.applyStyle(settings);
    }

    /**
     * Runs once per pending completion. The flag is cleared first, and an open popup is hidden and
     * reopened so that it shows pendingText. Afterwards the text and the request flag are reset.
     */
    public void showPendingSuggestion() {
        if (suggestionPending) {
            suggestionPending = false;
            if (!suggestionPopup.isVisible()) {
                suggestionPopup.show(pendingText, popupLocation);
            } else {
                if (suggestionPopup.isVisible()) {
                    suggestionPopup.hide();
                    suggestionPopup.show(pendingText, popupLocation);
                }
            }
            pendingText = "";
            suggestionRequested = false;
        }
    }
}
