/*
 * Draws one Value inside a given box, aligned by the caller's Alignment and always placed toward
 * the bottom. Price values go to the renderer that EmphasisManager returns for the contract of the
 * source LabelTable, which needs that table and its contract to be present. Any other value is
 * drawn as plain text with desktop rendering hints, cut to fit the box's right edge with a
 * trailing ellipsis. release drops the table, after which prices are no longer drawn.
 */
package CVS.H.chart.overlay;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.text.EmphasisManager;
import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.SwingConstants;

import qst.trading.params.Value;
import qst.trading.params.ValuePrice;

/**
 * ValueLabel：负责绘制内联值标签。
 * <p>
 * 价格值交给合约对应的渲染器绘制，其它值按普通文本绘制。
 * </p>
 */
class ValueLabel extends LifecycleObject
{
    private LabelTable source;
    public ValueLabel(LabelTable src){
        source = src;
    }

    @Override
    public void release(){
        // 方法作用: 释放值标签持有的引用，避免滞留引用。
        // 逻辑含义: 标记 source=null，并触发基类释放流程。
        if(isReleased()) return; 
        source=null; 
        super.release(); }

    /**
     * 以指定字体/颜色绘制一个值。
     * <p>
     * 参数：x,y为区域起点，h,w为区域高度与宽度，value表示要显示的值，
     * fn为字体，fos为字体Metrics，fgc为颜色，hAlign为水平对齐。
     * 绘制逻辑：<br>- 若值为null直接返回；<br>- 按对齐方式换算水平对齐常量，垂直方向靠下；<br>- 价格值与普通文本分别绘制。<br>
     */
    public void draw(Graphics g,
                final int x, final int y, final int h,
                final int w, final Value value,
                final Font fn, final FontMetrics fos, 
                final Color fgc, final Alignment hAlign  ){

        if( value == null ) return;
        String str = value.toString();
        int halign = SwingConstants.LEFT;
        if( hAlign == Alignment.RIGHT )
            halign = SwingConstants.RIGHT;
        else if( hAlign == Alignment.CENTER )
            halign = SwingConstants.CENTER;
        // Vertical placement is fixed to the bottom for both kinds of value; only the horizontal
        // alignment comes from the caller.
        int valign = SwingConstants.BOTTOM;
        if( value instanceof ValuePrice )
            drawPrice(g,x,y,h,w,str,fn,fos,fgc,halign,valign);
        else
            drawText(g,x,y,h,w,str,fn,fos,fgc,halign,valign);
    }

    /**
     * 通过合约对应的渲染器绘制价格值。
     * <p>
     * 边界：<br>- 未关联合约时不绘制。<br>
     */
    private void drawPrice( Graphics		g, final int x, final int y, final int h,
							final int w,final String str,
							final Font fn, final FontMetrics fos,
							final Color fgc, final int halign, final int valign )
	{
        // After release the source is null, so prices are skipped just as when the table has no
        // contract.
        final Contract ctr = (source==null)? null:source.getHost();
        if( ctr == null ) return;  
        EmphasisManager.getInstance().getRenderer(ctr)
                .drawTextInFont(g, new Rectangle(x,y+fos.getAscent(),w,h), fn, halign, valign, fgc, ctr.getPriceSymbol(), str,true);
	}

    // 以桌面渲染提示绘制普通文本，超出区域时截断
    private void drawText(Graphics g,
                final int x, final int y, final int h,
                final int w, final String str,
                final Font fn, final FontMetrics fos,
                final Color fgc, final int halign, final int valign){

        RenderingHintsCache cache;
        Map old = null;

        if( str == null || str.length() <=0 ) return;
        g.setColor( fgc );
        g.setFont(fn);

        Graphics2D g2 = (Graphics2D)g;
		cache = RenderingHintsCache.getInstance();
		old = cache.getHints(g2);
		// The graphics object's own hints are saved here and put back after drawing, so the
		// desktop hints apply only to this text.
		cache.setHints(g2, cache.getDesktopHints() );

        // The box is moved down by the font ascent, matching the rectangle built in drawPrice.
        Rectangle rx = new Rectangle(x, y+fos.getAscent(), w, h);
        // The start for the full string is used only to decide cutting; the final x is computed
        // again from the cut string's width, so right and center alignment follow the shorter
        // text.
        final int startX =  alignX(rx,halign,fos.stringWidth(str));
        // 执行剪裁，避免文本越界覆盖相邻对象
        final String lb = truncate(startX, g2, str, rx.width + rx.x,halign );
        g2.drawString(lb,alignX(rx,halign,fos.stringWidth(lb)),alignY(rx,valign,fn,fos));

        cache.setHints(g2, old );
    }

    private int alignX(Rectangle r, int align, int strwidth){
        int xx=0;
        if(align==SwingConstants.LEFT){
            xx= r.x;
        }else if(align==SwingConstants.RIGHT){
            // A 3-pixel gap is kept on the right; for x=10, width=100 and a 40-pixel string this
            // gives max(67, 10)=67, and text wider than the box starts at x.
            xx= Math.max(r.x+r.width-strwidth-3,r.x);
        }else if(align==SwingConstants.CENTER){
            // For x=10, width=100 and a 40-pixel string, centering gives 10+30=40; a string wider
            // than the box starts at its left edge.
            xx= Math.max(r.x+(r.width-strwidth)/2,r.x);
        }
        return xx;
    }
    private int alignY(Rectangle r, int align, Font font, FontMetrics metrics){
        int xx=0;
        if(align==SwingConstants.TOP){
            xx= r.y + metrics.getHeight();
        }else if(align==SwingConstants.BOTTOM){
            // The baseline sits one line height above the bottom of the ascent-shifted box.
            xx= r.y+r.height - metrics.getHeight();
        }else if(align==SwingConstants.CENTER){
            xx= r.y+(r.height-metrics.getHeight())/2+metrics.getAscent();
        }
        return xx;
    }

    // 文本超出右边界时逐步去掉末尾字符，再补回可容纳的字符并追加省略号
    private String truncate(int startX, Graphics g, String value, int maxValue, int alignH){
        String remove = "";
        String display = value;
        String REPLACE = " ... ";
        FontMetrics fontMetrics = g.getFontMetrics();
        // Nothing is cut when the whole string already ends at or before the right edge.
        if(startX+fontMetrics.stringWidth(value)>maxValue){
            try {
                int i =0,j =0;
                i = display.length();
                // Characters are taken off the end two at a time, or one when a single character
                // is left, and prepended to the removed part, until the text plus the width of "
                // ... " fits or nothing is left.
                while(startX+fontMetrics.stringWidth(display) +
                        fontMetrics.stringWidth(REPLACE)>maxValue && i>0){
                    i = display.length();
                    if(i==0)
                        break;
                    j = i>1 ? i-2 : i-1;
                    remove = display.substring(j)+remove;
                    display = display.substring(0,j);
                }
                i=1;
                // Removed characters are then put back one at a time, in their order, while the
                // text plus " ... " stays strictly inside the edge, winning back what the
                // two-at-a-time removal overshot.
                while(startX+fontMetrics.stringWidth(display+remove.substring(i-1,i)) +
                        fontMetrics.stringWidth(REPLACE)<maxValue){
                    display = display+remove.substring(i-1,i);
                    i++;
                }
                // The appended "..." has no spaces around it, so the result is a little narrower
                // than the width that was reserved.
                display += "...";
            } catch (Throwable ex) {
                // Any exception inside the cut is reported, and the text built up to that point is
                // returned.
                CVS.util.ErrorReporter.report(ex, this.getClass());
            }
        }
        return display;
    }
}
