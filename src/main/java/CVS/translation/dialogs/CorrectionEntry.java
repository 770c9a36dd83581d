/*
 * Holds one pending overwrite of a single translation. The grid shows its fields, and
 * applyToCategory looks up id in the target file and writes newTranslation together with english
 * there.
 */
package CVS.translation.dialogs;

import CVS.Language;

class CorrectionEntry
{
    private final CategoryLanguage key;
    private final String           id;
    private final String           english;
    private final String           oldTranslation;
    private final String           newTranslation;

    public CorrectionEntry ( String category, Language language, String id, String english, String oldTranslation, String newTranslation )
    {
        // The key is built here so that corrections can be grouped by category and language
        // without rebuilding it.
        this.key = new CategoryLanguage ( category, language );
        this.id = id;
        this.english = english;
        this.oldTranslation = oldTranslation;
        this.newTranslation = newTranslation;
    }

    public String getId ()
    {
        return id;
    }

    public String getOldTranslation ()
    {
        return oldTranslation;
    }

    public String getNewTranslation ()
    {
        return newTranslation;
    }

    public CategoryLanguage getKey ()
    {
        return key;
    }

    public String getEnglish ()
    {
        return english;
    }
}
