package CVS.quotes.monitor;

import java.util.Objects;

/**
 * Text listener that ignores every input; the table is only checked for null.
 */
class NullInputListener implements TextListener
{

    NullInputListener(final QuoteTable table)
    {
        Objects.requireNonNull(table);
    }

    /**
     * Define what the actor is to do with the textInput.
     *
     * @param textInput The textInput to be processed.
     */
    @Override
    public void accept(final String textInput)
    {

    }
}
