package CVS.glasspane;

// Possible alignments for Logos
public enum Alignment 
{
	/**
	 * Mapped to SwingConstants LEFT, CENTER and RIGHT when a logo panel is built.
	 */
	LEFT,
	CENTER,
	RIGHT
}
