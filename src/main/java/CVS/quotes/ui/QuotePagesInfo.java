/*
 * Pairs a page set, looked up from a label, with a display title; when no title is given, the
 * title is the localized QuotePages message for that same label.
 */
package CVS.quotes.ui;

import CVS.i18n.Messages;

import java.util.Objects;

public class QuotePagesInfo
{
    private ColumnType pageSet;
    private String title;

    public QuotePagesInfo (RowModel rowModel, String label)
    {
        this(rowModel, label, Messages.getMessage("QuotePages", label));
    }

    public QuotePagesInfo (RowModel rowModel, String label, String title)
    {
        // The row model is only checked for null and is not kept.
        Objects.requireNonNull(rowModel);
        this.pageSet = ColumnType.fromLabel(label);
        this.title = title;
    }

    public String getTitle ()
    {
        return this.title;
    }

    public ColumnType getPages ()
    {
        return this.pageSet;
    }
}
