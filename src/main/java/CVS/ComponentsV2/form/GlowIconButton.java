/*
 * Icon button that centres its icon and, when enabled and hovered or idle, first draws a glow
 * behind it. The disabled look is a copy of the icon recoloured gray. The glow either follows a
 * highlight effect over the whole button or a glow effect around the icon, with its colour taken
 * from toolbar settings or the current 2024 colour theme.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.editors.IconItem;
import CVS.util.ImageTools;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

class GlowIconButton extends IconItem
{
    public static final Color DISABLED_COLOR=new Color(180,180,180);
    public static final Color ICON_COLOR=new Color(36,70,110);


    public GlowIconButton(String text, ImageIcon icon)
    {
        super(text, icon);
        this.icon =icon;
        // The disabled copy is built here and rebuilt by updateIcon and updateDisabledIcon
        // whenever the icon changes.
        this.disabledIcon =ImageTools.colorizeIcon(this.icon,DISABLED_COLOR);
        setBordered(false);
        setBorder(null);
    }

    @Override
    protected void updateIcon()
    {
       updateDisabledIcon();
    }

    @Override
    protected void updateDisabledIcon()
    {
        this.disabledIcon =ImageTools.colorizeIcon(icon, DISABLED_COLOR);
    }

    @Override
    public void paintComponent(Graphics context)
    {
        if(null!=this.ui)
        {
            // The UI paints on its own copy of the graphics, so any font, colour or transform it
            // sets does not carry into the icon painting below; the copy is disposed even if
            // update throws.
            Graphics next=(context==null)?null:context.create();
            try
            {
                this.ui.update(next,this);
            }
            finally
            {
                if(null!=next)
                {
                    next.dispose();
                }
            }
        }
        // With no graphics or no icon, only the UI background is painted.
        if((null==context)||(null==icon))
        {
            return;
        }
        final ImageIcon icon=this.icon;
        final Font font=getFont();
        if(!context.getFont().equals(font))
        {
            context.setFont(font);
        }
        final int globalWidth=getWidth();
        final int globalHeight=getHeight();
        final int width=icon.getIconWidth();
        final int height=icon.getIconHeight();
        // Centres the icon; for example a 30 pixel wide button with a 16 pixel icon gives
        // (30-16)>>1 = 7.
        final int x=(globalWidth-width)>>1;
        final int y=(globalHeight-height)>>1;
        // The image is chosen once here and drawn at the end whether or not a glow was painted.
        final Image image=isEnabled()?icon.getImage():disabledIcon.getImage();
        if(isEnabled())
        {
            // The glow is skipped when disabled and whenever buttonState is neither hovered nor
            // idle.
            if(buttonState.isHovered()||buttonState.isIdle())
            {
                if(isOffsetContent())
                {
                    context.translate(0,0);
                }
                paintIcon(context,globalHeight,globalWidth,height,width,x,y);
            }
        }
        // Drawn last so the icon sits on top of any glow.
        context.drawImage(image,x,y,width,height,null);
    }

    private void paintIcon(Graphics context, int globalHeight, int globalWidth, int height, int width,int x,int y)
    {
        // The toolbar glow colour is the default; only the alternate glow path can replace it with
        // a theme colour.
        Color color=ToolbarSettings.getInstance().getTopBarGlowColor();
        if(alternateGlow)
        {
            final ColorTheme theme=ThemeManager.getInstance().getSettings().getColorTheme();
            if(null!=theme)
            {
                // The theme colour applies only when a theme is set and it reports the 2024
                // version; otherwise the toolbar colour stays.
                if(theme.isVersion2024())
                {
                    color=theme.getColor();
                }
            }
            alternateGlowEffect.setHighlightColor(color);
            alternateGlowEffect.setHeight(globalHeight);
            alternateGlowEffect.setWidth(globalWidth);
            alternateGlowEffect.setSource(icon.getImage());
            final Image gi=alternateGlowEffect.getHighlightImage();
            if(null!=gi)
            {
                // The highlight covers the whole button, stretched one pixel past its width and
                // height.
                context.drawImage(gi,0,0,globalWidth+1,globalHeight+1,null);
            }
        }
        else
        {
            glowEffect.setGlowColor(color);
            glowEffect.setHeight(height);
            glowEffect.setWidth(width);
            glowEffect.setSource(icon.getImage());
            final Image gi=glowEffect.getGlowImage();
            if(null!=gi)
            {
                // The glow starts 3 pixels above and left of the icon and is 14 pixels larger; a
                // 16 pixel icon at x=7 gets a glow from 4 to 34.
                context.drawImage(gi,x-3,y-3,width+14,height+14,null);
            }
        }
    }
}
