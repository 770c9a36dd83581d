/*
 * Task that holds a font and a filter table header and, when executed, passes the font to the
 * header's setFont.
 */
package CVS.filter.header;

import CVS.util.RunnableTask;

import java.awt.Font;

/**
 * Updates the font of a filter table header.
 */
class FontUpdater extends RunnableTask
    {
    final Font font;
    final FilterTableHeader header;
    
    FontUpdater(FilterTableHeader header, Font font)
        {
        super();
        this.font = font;
        this.header = header;
        }
    
    @Override
    public void execute()
        {      
        header.setFont(font);
        }
    }
