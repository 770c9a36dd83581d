/*
 * A name label styled from the theme's table-name font and color; refreshStyle reapplies both
 * after the theme changes, since the constructor sets them only once.
 */
package CVS.contractview;

import CVS.ComponentsV2.AutoSizeLabel;

class ThemedLabel
    extends AutoSizeLabel
{

    // theme settings
    private LookSettings theme;
    
    // owner
    final OptionChainPanel owner;
    
    public ThemedLabel(OptionChainPanel owner,
                       String text, LookSettings theme){
        super(text);
        
        this.owner = owner;
        this.theme = theme;

        setFont(theme.getFont(ThemeFont.TABLE_NAME));
        setForeground(theme.getColor(ThemeColor.TABLE_NAME));
    }
    
    public void refreshStyle(){
        setFont(theme.getFont(ThemeFont.TABLE_NAME));
        setForeground(theme.getColor(ThemeColor.TABLE_NAME));
    }
    
}
