package CVS.chart;

import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.GlyphIcon;
import CVS.util.ConsoleLogger;
import CVS.util.TimerRegistry;
import app.chart.popup.ChartColors;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Playback control.
 *
 * Encapsulates visual elements and logic needed to implement the behavior of a 
 * component that allows to control the display of a chart model by playing its 
 * pass overing its elements and globally controlling start & stop operations
 */
public class PlaybackControl extends BaseChartBox{
    /*
     * PlaybackControl rectangles
     *
     */
    private Rectangle panelBounds;
    private Rectangle hitBounds;

    private Rectangle thumbBounds;
    private Rectangle trackBounds;
    /*
     * Playback control button bounds
     *
     */
    private GlyphIcon playButton;
    private GlyphIcon pauseButton;
    private GlyphIcon stopButton;
    /*
     * Control values
     *
     */
    private final int trackYOffset = 30;
    private final int margin = 10;
    private final int thumbWidth = 8;
    /*
     * Component state
     *
     */
    private boolean thumbDragging = false;
    /*
     * PlaybackControl properties
     *
     */
    private int position;
    private Point  dragStart;
    /*
     * Support and linkage
     *
     */
    private PlaybackTask playbackTask;
    private Object lock;
    private IntListener listener;
    private int maxValue;
    /**
     * Create instance of a the playback control
     * 
     * @param settings chart settings
     */
    public PlaybackControl( ChartSettings2 settings ){
        super( settings );
        // The panel is 300x50 at the origin. The track is inset 10 px each side and 30 px down,
        // giving (10,30,280,8). The thumb is (10,28,8,13): 2 px above the track and 5 px taller.
        panelBounds = new Rectangle( 0, 0, 300, 50 );
        hitBounds = new Rectangle( 0, 0, 300, 50 );
        trackBounds = new Rectangle( panelBounds.x + margin, 
                                     panelBounds.y + trackYOffset, 
                                     panelBounds.width - 2 * margin, 
                                     thumbWidth );

        thumbBounds = new Rectangle( trackBounds.x, 
                                     trackBounds.y - 2, 
                                     thumbWidth, trackBounds.height + 5 );

        this.playButton = new GlyphIcon( "playChart", IconLoader.loadIcon( "Play" ) );
        this.pauseButton = new GlyphIcon( "pauseChart", IconLoader.loadIcon( "Pause" ) );
        this.stopButton = new GlyphIcon( "stopChart", IconLoader.loadIcon( "Stop" ) );

        position = 0;
        // lock must exist before any position is read or written.
        lock     = new Object();
        playbackTask = new PlaybackTask( this );
        
        layoutButtons();
    }
    /**
     * Release resources of this control
     */
    @Override
    public void release(){
        if( isReleased2() ) return;
        listener = null;
        thumbDragging = false;
        dragStart     = null;
        position      = 0;
        TimerRegistry.getInstance().getDefaultGroup().cancel( playbackTask );
        this.lock     = null;
        super.release();
    }
    /**
     * Set max value.
     *
     * @param maxValue highest position
     */
    void setMaxValue( int maxValue ){
        this.maxValue = maxValue;
    }
    /**
     * Set value listener.
     * 
     * @param listener position listener
     */
    public void setListener( IntListener listener ){
        // A null listener is ignored, and the previous one is kept.
        if( listener != null ){
            this.listener = listener;
        }
    }
    /**
     * Paint playback control
     * 
     * @param g2d graphics context
     * @param mode paint mode
     */
    @Override
    public void paint( Graphics g2d, InteractionMode mode ){
        if( isReleased() == false ) return;

        Graphics2D g = (Graphics2D)g2d;

        // Background and frame are drawn at 80% opacity, buttons and track at full opacity.
        // Selection mode draws every part in one FOREGROUND colour.
        g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.8f ) );

        Font font = g.getFont();
        g.setFont( FontFactory.deriveFontBySizeAndStyle( font, 11f, FontStyle.STYLE_PLAIN ) );

        Color currentColor = g.getColor();

        if( mode == InteractionMode.SELECTION ){
            g2d.setColor( ChartColors.FOREGROUND );
        }else{
            g.setColor( Color.white );
        }
        g.fillRect( panelBounds.x + 1, panelBounds.y + 1,
                    panelBounds.width - 1, panelBounds.height - 1 );

        if( mode == InteractionMode.SELECTION ){
            g2d.setColor( ChartColors.FOREGROUND );
        }else{
            g.setColor( Color.black );
        }
        g.drawRect( panelBounds.x, panelBounds.y,
                    panelBounds.width, panelBounds.height );

        g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 1.0f ) );
        playButton.paint( g2d, mode );
        pauseButton.paint( g2d, mode );
        stopButton.paint( g2d, mode );

        if( mode == InteractionMode.SELECTION ){
            g2d.setColor( ChartColors.FOREGROUND );
        }else{
            g.setColor( Color.orange );
        }
        g.fillRect( trackBounds.x, trackBounds.y,
                    trackBounds.width, trackBounds.height );
        if( mode == InteractionMode.SELECTION ){
            g2d.setColor( ChartColors.FOREGROUND );
        }else{
            g.setColor( Color.blue );
        }
        g.drawRect( trackBounds.x, trackBounds.y,
                    trackBounds.width, trackBounds.height );

        Stroke stroke = g.getStroke();
        // The thumb outline reuses the track outline colour, with a 2 px stroke.
        g.setStroke( new BasicStroke( 2f ));

        g.drawRect( thumbBounds.x, thumbBounds.y,
                    thumbBounds.width, thumbBounds.height );

        g.setStroke( stroke );

        g.setColor( currentColor );
        
        g.setFont( font );
    }
    /**
     * Drag playback control
     *
     * @param x drag location.
     * @param y drag location.
     *
     * @return true if action was indeed drag
     */
    @Override
    public boolean handleDrag( int x, int y ){
        if( dragStart == null || isReleased() == false ) return false;

        // A step that would put the thumb at or before the track start, or past its end, is
        // rejected whole. dragStart only advances by accepted steps.
        if( thumbDragging ){
            int sx = x - dragStart.x;
            if( thumbBounds.x + sx <= trackBounds.x ){
                sx = 0;
            }
            if( thumbBounds.x + sx + thumbBounds.width > trackBounds.x + trackBounds.width ){
                sx = 0;
            }

            thumbBounds.setLocation(  thumbBounds.x + sx, thumbBounds.y );
            dragStart.setLocation( dragStart.x + sx, dragStart.y );

            // The position follows the thumb's left edge.
            setPosition( pixelToValue( thumbBounds.x ) );
            return true;
        }

        // The panel is kept inside a fixed 1680x1050 area. For example, at x=1350 with width 300,
        // dx is capped at 1680-1350-300 = 30.
        Rectangle displayRange = new Rectangle( 0, 0, 1680, 1050 );
        int dx = x - dragStart.x;
        int dy = y - dragStart.y;

        if( panelBounds.x + dx < displayRange.x ){
            dx = displayRange.x - panelBounds.x;
        }
        if( panelBounds.y + dy < displayRange.y ){
            dy = displayRange.y - panelBounds.y;
        }

        if( panelBounds.x + panelBounds.width + dx > displayRange.x + displayRange.width ){
            dx = displayRange.x + displayRange.width - panelBounds.x - panelBounds.width;
        }
        if( panelBounds.y + panelBounds.height + dy > displayRange.y + displayRange.height ){
            dy = displayRange.y + displayRange.height - panelBounds.y - panelBounds.height;
        }

        int nx = panelBounds.x + dx;
        int ny = panelBounds.y + dy;

        dragStart.setLocation( dragStart.x + dx, dragStart.y + dy );
        panelBounds.setLocation( nx, ny );
        hitBounds.setLocation( panelBounds.getLocation() );

        // The track is rebuilt at the new place. The thumb moves by the same dx, keeping its
        // offset along the track.
        trackBounds.setBounds( panelBounds.x + margin,
                               panelBounds.y + trackYOffset,
                               panelBounds.width - 2 * margin, thumbWidth );

        thumbBounds.setBounds( thumbBounds.x + dx, trackBounds.y - 2, thumbWidth, trackBounds.height + 5 );

        layoutButtons();

        return true;
    }
    /**
     * Consume an specific point press
     *
     * @param x press coordinate
     * @param y press coordinate
     *
     * @return true if is consumed
     */
    @Override
    public boolean handleClick( int x, int y ){
        return false;
    }
    /**
     * Is inside the passed coordinates bounds.
     *
     * @param x coordinate
     * @param y coordinate
     *
     * @return true if it is inside
     */
    @Override
    public boolean isOverButton( int x, int y ){
        if( panelBounds.contains( x, y ) ){
            return true;
        }
        return false;
    }
    /**
     * Is the panel hit by the location
     *
     * @param x location value
     * @param y location value
     *
     * @return true if hit
     */
    @Override
    public boolean handleHover( int x, int y ){
        boolean isHit = false;

        if( isReleased() == false ) return isHit;

        if( panelBounds.contains( x, y ) ){
            isHit = true;
        }

        return isHit;
    }
    /**
     * Press and hit playback control
     *
     * @param x guide value
     * @param y guide value
     *
     * @return true if accepted as processed
     */
    @Override
    public boolean handlePress( int x, int y ){
        if( isReleased() == false ) return false;

        if( panelBounds.contains( x, y ) == false ) return false;

        // A press always clears the previous drag state first.
        dragStart = null;
        thumbDragging = false;

        // Button hits are tested before dragging, so a press on a button never starts a drag.
        if( playButton.press( x, y ) == true ){
            handleAction( playButton.getText() );
            return true;
        }
        if( stopButton.press( x, y ) == true ){
            handleAction( stopButton.getText() );
            return true;
        }
        if( pauseButton.press( x, y ) == true ){
            handleAction( pauseButton.getText() );
            return true;
        }

        // hitBounds matches panelBounds, so any press inside starts a panel drag unless it lands
        // on the thumb.
        if( hitBounds.contains( x, y ) || thumbBounds.contains( x, y ) ){
            if( thumbBounds.contains( x, y ) ){
                thumbDragging = true;
            }
            if( dragStart == null ){
                dragStart = new Point( x, y );                                
            }else{
                dragStart.setLocation( x, y );                
            }
            return true;
        }
        return false;
    }
    /**
     * Unpress playback control
     *
     * @param x coordinate
     * @param y coordinate
     *
     * @return true if consumed
     */
    @Override
    public boolean handleRelease( int x, int y ){
        boolean isUnpressed = false;

        if( isReleased() == false ) return isUnpressed;

        // Only a press that started a drag is reported as consumed.
        if( dragStart != null ){
            isUnpressed = true;
            this.dragStart = null;
            thumbDragging = false;
        }

        return isUnpressed;
    }
    /**
     * Layout buttons
     */
    private void layoutButtons(){
        int margin = 10;
        // Centring uses the play icon's width for all three buttons, while they are placed margin
        // + 20 = 30 px apart.
        int startX = panelBounds.x + ( panelBounds.width - 3 * playButton.getIconWidth() - 2 * margin) / 2;

        playButton.setLocation( startX, panelBounds.y + 10 );
        pauseButton.setLocation( startX + margin + 20, panelBounds.y + 10 );
        stopButton.setLocation( startX + 2 * (margin + 20), panelBounds.y + 10 );
    }
    /**
     * Pixel to value store.
     *
     * @param x guide
     *
     * @return pointed value
     */
    private int pixelToValue( int x ){
        // Maps the thumb's left edge over the usable width 280-8 = 272, clamped to 0..maxValue.
        // With maxValue 100, x = 10+136 gives 50. Integer division rounds down.
        return Math.max( 0, Math.min( (maxValue * (x - trackBounds.x) / ( trackBounds.width - thumbWidth ) ), maxValue ) );
    }
    /**
     * Value to pixel.
     *
     * @param value coordinate value
     *
     * @return corresponding pixel
     */
    private int valueToPixel( int value ){
        // With no range every value maps to pixel 0.
        if( maxValue == 0 ) return 0;

        // With maxValue 100, value 50 gives 10 + 272*50/100 = 146.
        int pixel = trackBounds.x + ( (trackBounds.width - thumbWidth) * value / maxValue );
        if( pixel > trackBounds.x + trackBounds.width ){
            pixel = thumbBounds.x;
        }

        return pixel;
    }
    /**
     * Trigger playback operation
     */
    final void onTick(){
        // Called by PlaybackTask on each scheduled run. Reaching maxValue stops playback and
        // rewinds to 0.
        this.advance();
        int pos = valueToPixel( getPosition() );

        if( pos < trackBounds.x + trackBounds.width ){
            thumbBounds.setLocation( pos, thumbBounds.y );
            ConsoleLogger.println(" play "+position);
        }
        if( this.getPosition() >= this.maxValue ){
            stopPlayback();
        }
    }
    /**
     * Stop current playback
     */
    private void stopPlayback(){
        TimerRegistry.getInstance().getDefaultGroup().cancel( playbackTask );
        this.thumbBounds.setLocation( this.trackBounds.x, thumbBounds.y );

        setPosition( 0 );
        ConsoleLogger.println(" stop ");
    }
    /**
     * Handle playback action.
     *
     * @param actionId to analyze
     */
    private void handleAction( String actionId ){
        // Action ids are the GlyphIcon texts given in the constructor. Pause cancels the task
        // without resetting the position, while stop also rewinds to 0.
        if( actionId.equals( "playChart" ) ){
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating( playbackTask, 10L, 2000L );
        }else
        if( actionId.equals( "stopChart" ) ){
            stopPlayback();
        }else
        if( actionId.equals( "pauseChart" ) ){
            TimerRegistry.getInstance().getDefaultGroup().cancel( playbackTask );
        }
    }
    /**
     * Position forward
     */
    private void advance(){
        synchronized(lock){
            // The increment is not clamped here. The listener is notified outside the lock.
            this.position = this.position + 1;
        }
        notifyListener();
    }
    /**
     * Return current playback position.
     *
     * @return position number
     */
    private int getPosition(){
        int value;
        synchronized(lock){
            value = position;
        }
        return value;
    }
    /**
     * Set current position
     *
     * @param value set
     */
    private void setPosition( int value ){
        synchronized(lock){
            // Clamped into 0..maxValue. The max is applied last, so a negative maxValue yields 0.
            this.position = Math.min( value, this.maxValue );
            this.position = Math.max( 0, this.position );
        }
        notifyListener();
    }
    /**
     * Notify is change listener attached
     */
    private void notifyListener(){
        if( this.listener != null ){
            // Reads the position again under the lock, so the listener sees the value current at
            // that moment.
            this.listener.onValueChanged( getPosition() );
        }
    }
}
