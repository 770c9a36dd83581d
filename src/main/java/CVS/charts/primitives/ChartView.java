package CVS.charts.primitives;

import java.awt.Rectangle;

interface ChartView {
	
	public void show();
	
	public void hide();
	
	/**
	 * The two-argument form carries no error flag.
	 */
	public void display(String type, String text, boolean error);
	
	public void display(String type, String text);
	
	public void setBounds(int x, int y, int w, int h);
	
	public Rectangle getBounds();
}
