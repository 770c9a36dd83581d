package CVS.ComponentsV2.scrollbar;

import CVS.ComponentsV2.listener.TimerListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * <p>Esta clase se encarga de representar el panel horizontal que se 
 * encarga de desplazar la vista de una zona.</p>
 */

public class ScrollBarPanel extends JPanel 
{

  private long min;
  private long max;
  private long position;
  private long visibleSize;
  private int lastWidth = 0;
  private int lastHeight = 0;
  private boolean needsLayout = false;
  /** Distancia entre el cursor y el borde de la barra al empezar a arrastrar */
  private int dragOffset = 0;
  private boolean dragging;
  private ScrollBarTrack track;
  private ScrollBarThumb thumb;
  private ObjectList listeners;
  /** Posicion bajo el cursor, -1 si no hay ninguna */
  private long hoverPosition = -1;
  private ScrollBarMouseListener mouseHandler;

  /**
   * Contructor.
   */

  public ScrollBarPanel() 
  {
    // A range of 1 fully covered by a visible size of 1, so the thumb starts spanning the whole
    // track.
    min = 0;
    max = 1;
    position = 0;
    visibleSize = 1;
    track = new ScrollBarTrack();
    thumb = new ScrollBarThumb();
    //Pintar segun el estilo del sistema
    Color bg = this.getBackground();
    Color tColor = Color.BLACK;
    // Dark gray is used when the background is already black, so the track stays visible.
    if (tColor.equals(bg)) tColor = Color.DARK_GRAY;
    track.setColor(tColor);
    Color thumbColor = new Color(0x24, 0x46, 0x6e);
    thumb.setColor(thumbColor);
    //Agregar el objeto que se va a poder arrastrar
    listeners = new ObjectList(1);
    mouseHandler = new ScrollBarMouseListener(this);
    addMouseListener(mouseHandler);
    addMouseMotionListener(mouseHandler);
		addMouseWheelListener(mouseHandler);
  }
  
  /**
   * Liberar memoria.
   */
  
  public void dispose() 
  {
    // Detaches the handler from all three event kinds it was registered for, so no more events
    // reach the released lists.
    removeMouseListener(mouseHandler);
    removeMouseMotionListener(mouseHandler);
    removeMouseWheelListener(mouseHandler);
    listeners.release();
    track.clear();
    thumb.clear();
  }
  
  /**
   * Pintar el panel horizontal en la capa grafica.
   * @param g Super capa para pintar
   */

  @Override
  public void paintComponent(Graphics g) 
  {
    super.paintComponent(g);
    int width = this.getWidth();
    int height = this.getHeight();
    // Layout is rebuilt only during paint, and only when the width or height changed or a setter
    // flagged it.
    if (width != lastWidth || height != lastHeight) {
      lastWidth = width;
      lastHeight = height;
      needsLayout = true;
    }
    if (needsLayout) {
      updateLayout();
      needsLayout = false;
    }
    track.paint((Graphics2D)g);
    thumb.paint((Graphics2D)g);
  }
  
 /**
   * Actualizar el modelo de la barra.
   */
  
  private void updateLayout() 
  {
    // The track is a 5 pixel strip and the thumb is at least 10 by 10, both centred vertically.
    // Example: width 200, range 0..1000, visible 100 gives thumb width 20, and position 450 gives
    // thumbX = 450*180/900 = 90.
    int width = this.getWidth();
    int height = this.getHeight();
    int stripeWidth=width;
    int stripeHeight=5;
    int stripeX=0;
    int stripeY=(height-stripeHeight)>>1;
    int thumbWidth=10;
    int thumbHeight=10;
    int thumbMinWidth=thumbWidth;
    int thumbX=0, thumbY=(height-thumbHeight)>>1;
    int thumbMaxWidth=stripeWidth;
    if (max != min) {
      // The thumb width is proportional to visibleSize/(max-min), and never below 10 pixels.
      thumbWidth = (int)(((double)visibleSize*stripeWidth)/(max-min));
      if (thumbWidth < thumbMinWidth) thumbWidth = thumbMinWidth;
      thumbX = (int)(
          ((double)position-(double)min)*(thumbMaxWidth-thumbWidth)
          /(max-min-visibleSize));
      // At the end of the range the thumb stretches to the right edge, so rounding leaves no gap.
      if (position+visibleSize == max) thumbWidth = width - thumbX;
    }
    else {
      // With min equal to max the thumb fills the width at x 0.
      thumbWidth = thumbMaxWidth;
    }
    track.layout
      (stripeX,stripeY,stripeWidth,stripeHeight);
    thumb.layout
      (thumbX,thumbY,thumbWidth,thumbHeight);
  }

  
  /**
   * Configurar los limites de la barra.
   * @param min Valor menor
   * @param max Valor mayor
   */

  public void setRange(long min,long max) 
  {
    // Position and visible size are kept as they are and are not clamped to the new bounds here.
    this.min = min;
    this.max = max;
    needsLayout=true;
    repaint();
  }
  
  /**
   * Configurar la locacion dentro de la barra. Este metodo es para que el
   * usuario pueda asignar la posicion desde cualquier zona.
   * @param position Locacion
   */
  
  public void setPosition(long position)
  {
    // Clamps the value, then always notifies listeners through onStart, even if the value is
    // unchanged.
    applyPosition(position);
    notifyPositionChanged();
  }
  
  /**
   * Configurar la locacion del objeto dentro de la barra.
   * @param p Ubicacion del objeto dentro de la barra
   */

  private void applyPosition(long p) 
  {
    // The upper bound is applied first, so when visibleSize exceeds the range the lower bound wins
    // and position becomes min.
    if (p+visibleSize > max) p = max-visibleSize;
    if (p < min) p = min;
    position = p;
    //Actualizar propiedades
    needsLayout = true;
    repaint();
  }
  
  /**
   * Obtener la posicion del objeto dentro de la barra.
   * @return Ubicacion del objeto dentro de la barra
   */
  
  public long getPosition() 
  {
    return position;
  }
  
  /**
   * Obtener el estatus del objeto dentro del panel.
   * @return True si se encuentra completamente en la zona final del panel. False si esta en otro lugar.
   */

  public boolean isAtEnd() 
  {
    // True only when the visible window ends exactly at max.
    return   
      getPosition()+getVisibleSize() == max;
  }
  
  /**
   * Obtener el estatus del objeto dentro del panel.
   * @return True si se encuentra completamente en la zona inicial del panel. False si esta en otro lugar.
   */
  
  public boolean isAtStart() 
  {
    return getPosition() == getMin();
  }
  /**
   * Configurar el tamaño de la barra.
   * @param s Tamaño
   */

  public void setVisibleSize(long s) 
  {
    // Sizes below 1 become 1. The size is then capped at the range, and position is pulled back so
    // the window does not pass max. Listeners are not notified.
    if (s < 1) s = 1;
    this.visibleSize = s;
    if (visibleSize > max - min) {
      visibleSize = max - min;
    }
    if (position+visibleSize > max) {
      position = max - visibleSize;
    }
    //Actualizar propiedades
    needsLayout=true;
    repaint();
  }
  
  /**
   * Leer el tamaño de la barra.
   * @return Tamaño de la barra
   */
  
  public long getVisibleSize() 
  {
    return visibleSize;
  }
  
  /**
   * Leer el tamaño de inicio de la barra.
   * @return Tamaño de inicio de la barra
   */

  public long getMin() 
  {
    return min;
  }
  
  /**
   * Leer el tamaño final de la barra.
   * @return Tamaño final de la barra
   */

  public long getMax() 
  {
    return max;
  }
  
  /**
   * Agregar el listener por el que va a enviarse informacion acerca
   * de la entrada hacia el gestor.
   * @param l El listener
   */
  
  public void addListener(TimerListener l) 
  {
    if (listeners.indexOfEqual(l) == -1 || listeners.indexOf(l) == -1) {
      listeners.add(l);
    }
  }
  
  /**
   * Remover el listener.
   * @param l El listener
   */

  public void removeListener(TimerListener l) 
  {
    listeners.remove(l);
  }
  
  
  /**
   * Notificar que se ha configurado la posicion mediante el metodo setPosition.
   */

  private void notifyPositionChanged() 
  {
    // Each listener gets its own try, so one that throws does not stop the rest; errors are
    // reported, not rethrown.
    for(int i=0;i<listeners.size();i++) {
      TimerListener l = (TimerListener)listeners.get(i);
      try {
        l.onStart(position);
      }
      catch(Exception e) {
        ErrorReporter.
          report(e,this.getClass(),"ComponentsV2/ScrollBar/ScrollBarPanel - positionWasChanged");
      }
    }
  }
  
  /**
   * Notificar que la posicion esta cambiando.
   */

  private void notifyPositionChanging() 
  {
    // Drag updates reach listeners through onStop; the value on release goes through onStart.
    for(int i=0;i<listeners.size();i++) {
      TimerListener l = (TimerListener)listeners.get(i);
      try {
        l.onStop(position);
      }
      catch(Exception e) {
        ErrorReporter.
          report(e,this.getClass(),"ComponentsV2/ScrollBar/ScrollBarPanel - positionIsChanging");
      }
    }
  }
  
  /**
   * Notificar la posicion sobre la que se encuentra el cursor.
   * @param position Posicion donde se encontro el cursor, -1 si ninguna
   */

  private void notifyMouseOver(long position) 
  {
    // -1 tells listeners that no position is under the cursor.
    for(int i=0;i<listeners.size();i++) {
      TimerListener l = (TimerListener)listeners.get(i);
      try {
        l.onElapsed(position);
      }
      catch(Exception e) {
        ErrorReporter.
          report(e,this.getClass(),"ComponentsV2/ScrollBar/ScrollBarPanel - mouseOverPosition");
      }
    }
  }

  
  /**
   * Notificar que se ha movido la rueda del raton.
   * @param unitsToScroll Cantidad de desplazamiento
   */
	
	private void notifyWheelMoved(int unitsToScroll) 
  {
		for (int i = 0; i < listeners.size(); i++) {
			TimerListener l = (TimerListener) listeners.get(i);
			try {
				l.onLevel(unitsToScroll);
			}catch (Exception e) {
				ErrorReporter
					.report(e, this.getClass(), "ComponentsV2/ScrollBar/ScrollBarPanel - mouseWheelMoved");
			}
		}
	}

  
  /**
   * Notificar que el puntero del raton ha hecho click con el boton derecho
   * en el panel.
   * @param x Posicion X del mouse
   * @param y Posicion Y del mouse
   */
	
  private void notifyRightClicked(int x, int y)
  {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				((TimerListener) listeners.get(i)).onRange(x,y);
			}catch (Exception e) {
				ErrorReporter
					.report(e, this.getClass(), "ComponentsV2/ScrollBar/ScrollBarPanel - mouseRightClicked");
			}
		}
	}


  /**
   * Interpretar la pulsacion del mouse.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   */

  final void handlePress(int x, int y)
  {
    // A drag starts only when the press lands on the thumb; dragOffset keeps the grab point
    // relative to the thumb's left edge.
    dragging = false;
    if (thumb.getBounds().contains(x, y)) {
      dragging = true;
      dragOffset = x - thumb.getBounds().x;
    }
  }
  
  /**
   * Interpretar la liberacion del boton del mouse.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   */

  final void handleRelease(int x, int y) 
  {
    int width = this.getWidth();
    int thumbWidth = thumb.getBounds().width;

    // After a drag the position moves by the pointer's distance from the grab point, scaled by
    // (max-min)/width. Example: width 200, range 1000, 20 pixels gives +100.
    if (dragging) {
      int dragX = x - thumb.getBounds().x;
      long p = min;
      if (width > thumbWidth) {
        long dragOffset1 = (dragX-dragOffset)*(max-min)/width;
        p = position + dragOffset1;
      }
      applyPosition(p);
      notifyPositionChanged();
    }
    else {
      // A release outside a drag maps x over width-thumbWidth pixels to min..max-visibleSize.
      // Example: width 200, thumb 20, range 1000, visible 100, x 90 gives min+450.
      long p = min;
      if (width > thumbWidth) {
        p = min + (x * (max - min - visibleSize))/ (width - thumbWidth);
      }
      applyPosition(p);
      notifyPositionChanged();
    }
    // Release clears any hover position and tells listeners once.
    if(hoverPosition!=-1) {
      hoverPosition = -1;
      notifyMouseOver(hoverPosition);
    }
    dragging = false;
  }
  
  /**
   * Interpretar el arrastre del mouse.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   */
  
  final void handleDrag(int x, int y)
  {
    int width = this.getWidth();
    int thumbWidth = thumb.getBounds().width;
    if (dragging) {
      int dragX = x - thumb.getBounds().x;
      long p = min;
      if (width > thumbWidth) {
        long dragOffset1 = (dragX-dragOffset)*(max-min)/width;
        p = position + dragOffset1;
        // Clamped here too, so the comparison below sees the final value and an unchanged position
        // sends nothing.
        if (p+visibleSize > max) p = max - visibleSize;
        if (p < min) p = min;
      }
      if(p!=position) {
        applyPosition(p);
        notifyPositionChanging();
        // The dragged position is also reported as the hover position.
        hoverPosition = p;
        notifyMouseOver(hoverPosition);
      }
    }
  }
  
  /**
   * Interpretar el movimiento del mouse.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   */

  final void handleMove(int x, int y) 
  {
    // Hover counts only over the track and outside the thumb, using the same mapping as a click
    // release; leaving sends -1 once.
    if(track.getBounds().contains(x, y) && !thumb.getBounds().contains(x, y)) {
      int width = this.getWidth();
      int thumbWidth = thumb.getBounds().width;
      long p = min;
      if (width > thumbWidth) {
        p = min + (x * (max - min - visibleSize))/ (width - thumbWidth);
      }
      if(p!=hoverPosition) {
        hoverPosition=p;
        notifyMouseOver(hoverPosition);
      }
    }
    else if(hoverPosition!=-1) {
      hoverPosition = -1;
      notifyMouseOver(hoverPosition);
    }
  }
  
  
  /**
   * Interpretar el movimiento de la rueda del mouse.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   * @param unitsToScroll Cantidad de Desplazamiento
   */

	final void handleWheel
    (int x, int y, int unitsToScroll) 
  {
		// The wheel does not move the position; it is only passed to listeners through onLevel.
		notifyWheelMoved(unitsToScroll);
	}

  
  /**
   * Interpretar la salida del mouse.
   */

  final void handleExit() 
  {
    if(hoverPosition!=-1) {
      hoverPosition = -1;
      notifyMouseOver(hoverPosition);
    }
  }

  
  /**
   * Interpretar el click del boton derecho del mouse.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   */
	
  final void handleRightClick
    (int x, int y) 
  {
		notifyRightClicked(x,y);
	}
  
}
