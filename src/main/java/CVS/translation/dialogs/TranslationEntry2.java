/*
 * One imported pair: key is the English text from a sheet or a JSON member name, and translation
 * is the proposed value. compareEntries groups these pairs by key.
 */
package CVS.translation.dialogs;

public class TranslationEntry2
{
    private final String translation;
    private final String key;

    public TranslationEntry2 ( String key, String translation )
    {
        this.key = key;
        this.translation = translation;
    }

    public String getKey ()
    {
        return key;
    }

    public String getTranslation ()
    {
        return translation;
    }
}
