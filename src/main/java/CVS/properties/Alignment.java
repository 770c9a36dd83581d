/*
 * Left/right alignment whose labels serve as both display text and parsed form.
 */
package CVS.properties;

public enum Alignment {
LEFT("Left"),
RIGHT("Right");

private String label;

private Alignment(String label) { this.label = label; }

@Override
public String toString()
{
  return label;
}

public static Alignment fromLabel(String label)
{
  // Anything other than the LEFT label yields RIGHT, and a null label throws.
  return (label.equals(LEFT.toString())) ? LEFT : RIGHT;
}

}
