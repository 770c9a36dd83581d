/*
 * Holds the TranslationEntry2 rows read from one Excel sheet or one JSON category, with their
 * language and category name; the name is NO_CATEGORY for a sheet that matches no known category.
 */
package CVS.translation.dialogs;

import CVS.Language;

import java.util.List;

class EntryGroup
{
    private final List     entries;
    private final Language language;
    private final String   category;

    public EntryGroup ( List entries, Language language, String category )
    {
        this.entries = entries;
        this.language = language;
        this.category = category;
    }

    public List getEntries ()
    {
        return entries;
    }

    public Language getLanguage ()
    {
        return language;
    }

    public String getCategory ()
    {
        return category;
    }
}
