/*
 * The two font weights the style menu offers: plain and bold.
 */
package CVS.pricing.binding;

public enum FontStyle {
    PLAIN,
    BOLD
}
