/*
 * Fills a contract editor field with its quote's text when run and selects all of it, so typing
 * replaces it.
 */
package CVS.quotes.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class ContractEditorRefreshTask extends RunnableTask
{

    final ContractEditorField editor;

    ContractEditorRefreshTask(final ContractEditorField editor)
    {
        this.editor = Objects.requireNonNull(editor);
    }

    @Override
    public void execute()
    {
        // Read when the task runs, so a value cleared in the meantime leaves the field untouched.
        final QuoteModel quote = editor.value;
        if(quote == null)
        {
            return;
        }
        final String text = quote.toString();
        editor.setText(text);
        if(text.length() > 0)
        {
            editor.setSelectionStart(0);
            editor.setSelectionEnd(text.length());
        }
    }
}
