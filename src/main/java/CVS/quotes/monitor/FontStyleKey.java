/*
 * Maps each font target (quote cells, titles and an override) to the four property-key strings
 * under which its bold flag, size override, family-override flag and family name are stored;
 * callers read the keys through the getters.
 */
package CVS.quotes.monitor;

enum FontStyleKey {
    QUOTE( "Bold_Quote" , "Override_Font_Size_Quote" , "Override_Font_Family_Quote" , "Font_Family_Quote" ),
    TITLE( "Bold_Title" , "Override_Font_Size_Title" , "OVerride_Font_Family_Title" , "Font_Family_Title" ),
    OVERRIDE( "Font_Style_Override" , "Ov_Font_Size_Override" , "Ov_Font_Family_Override" , "Font_Family_Override" ),
    ;

    private String styleKey;
    private String sizeKey;
    private String familyOverrideKey;
    private String fontFamilyKey;

    /**
     * Arguments are always in this order: style, size, family override, family.
     */
    FontStyleKey( String styleKey, String sizeKey, String familyOverrideKey, String fontFamilyKey ) {
        this.styleKey = styleKey;
        this.sizeKey = sizeKey;
        this.familyOverrideKey = familyOverrideKey;
        this.fontFamilyKey = fontFamilyKey;
    }

    String getStyleKey() {
        return styleKey;
    }

    String getSizeKey() {
        return sizeKey;
    }

    String getFamilyOverrideKey() {
        return familyOverrideKey;
    }

    String getFontFamilyKey() {
        return fontFamilyKey;
    }
}
