package CVS.login;

import java.awt.Font;
import java.util.Objects;

/**
 * Holds a language code and the font that displays its name; owner is required but not kept.
 */
class LanguageEntry
{
    // Language attributes
    private String code;
    private Font font;
    
    public LanguageEntry(LoginFrame6 owner,String code,Font font)
    {
        Objects.requireNonNull(owner);
        
        this.code = code;
        this.font = font;
    }
    
    /**
     * Get the font used for displaying the language combo.
     */
    public Font getFont()
    {
        return this.font;
    }
    
    /**
     * Get the language code.
     */
    public String getCode()
    {
        return this.code;
    }
}
