package CVS.editor.keys.popup;

import CVS.editor.keys.ConditionOwner;
import CVS.G.filter.manager.FilterManager2;
import CVS.G.f.c.expression.Operator;

import java.util.Vector;

/**
 * Popup listing set operators, inserted as function calls; there is no attribute, so title is
 * empty.
 */
public class FunctionCompletions extends FilterPopup {

    /**
     * Constructor for the FunctionCompletions object
     */
    public FunctionCompletions(ConditionOwner _editor, FilterManager2 _manager) {
        super(_editor, _manager, "");
    }


    /**
     * Creates the items shown in the popup list
     */
    @Override
    public Vector createItems() {
        Vector items = new Vector();

        Vector<Operator> operators = (Vector<Operator>) Operator.getSetOperators();
        // create the rest of the items to be displayed in the popup list control
        for (Object operator1 : operators) {
            Operator operator = (Operator) operator1;
            CompletionItem item = new CompletionItem();
            item.value = operator;
            item.header = false;
            items.add(item);
        }
        return items;
    }

    @Override
    public void insertSelection(String currentItem) {

        if (currentItem == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer(editor.getText());

        String orgItem = "";
        //replace the selection
        String replaceString = currentItem.toString();
        int startReplace = 0;

        if (editor.getSelectedText() != null && editor.getSelectedText().length() > 0) {
            //there is a selection
            startReplace = editor.getSelectionStart();
            buffer.replace(startReplace, editor.getSelectionEnd(), "");

        } else {
            //there is no selection
            startReplace = editor.getCaretPosition();
            // With no selection "()" is appended so the caret lands between the parentheses:
            // "count" inserted at 3 puts the caret at 3+7-1=9. With a selection the bare name is
            // inserted and the caret lands before its last character.
            replaceString = currentItem.toString() + "()";
        }

        buffer.insert(startReplace, replaceString);

        editor.setText(buffer.toString());

        // place the caret inside the parentheses
        editor.setCaretPosition(startReplace + replaceString.length() - 1);
        editor.refreshPopup();    // must refresh the popup
    }

    /**
     * Typing does not edit the text here; the character alone becomes the filter text.
     */
    @Override
    public String typeCharacter(char c) {
        String returnValue = "";

        returnValue = returnValue + c;

        return returnValue;
    }

    @Override
    public String deleteCharacter() {

        String returnValue = "";

        return returnValue;
    }

}
