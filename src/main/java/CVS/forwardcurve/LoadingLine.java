package CVS.forwardcurve;

import java.util.Objects;

/**
 	Pertains to a line of text drawn whilst the curve is still loading.
	Origin is in the top left corner.
		
*/

class LoadingLine {
	private String text;
	private int x;
	private int y;
	private int width;
	private int height;

    //===========================================================================

	/**
		Constructor.
	*/
	public LoadingLine(LoadingLabel owner, String text) {
		// The owner must be non-null but is not kept.
		Objects.requireNonNull(owner);
		this.text = text;
		// Bounds stay zero until the owning label lays the line out.
		this.x = this.y = this.width = this.height = 0;
	}

	//===========================================================================

	public String getText() {
		return this.text;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	//===========================================================================

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
