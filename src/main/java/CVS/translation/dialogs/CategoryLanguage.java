/*
 * Immutable pair of category name and Language used as a map key. runCompletionStep groups
 * corrections by it, so each category file in each language is loaded and saved once.
 */
package CVS.translation.dialogs;

import CVS.Language;

import java.util.Objects;

class CategoryLanguage
{
    private final String   category;
    private final Language language;

    public CategoryLanguage ( String category, Language language )
    {
        this.category = category;
        this.language = language;
    }

    public String getCategory ()
    {
        return category;
    }

    public Language getLanguage ()
    {
        return language;
    }

    /**
     * Category is compared null-safely by value and language by identity. hashCode mixes both with
     * the 31 multiplier and uses 0 for a null part, so equal keys hash alike.
     */
    @Override
    public boolean equals ( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass () != o.getClass () ) return false;
        CategoryLanguage that = (CategoryLanguage) o;
        if ( !Objects.equals ( category, that.category ) ) return false;
        return language == that.language;
    }

    @Override
    public int hashCode ()
    {
        int result = category != null ? category.hashCode () : 0;
        result = 31 * result + ( language != null ? language.hashCode () : 0 );
        return result;
    }
}
