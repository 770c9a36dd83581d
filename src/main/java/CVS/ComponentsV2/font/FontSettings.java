package CVS.ComponentsV2.font;

/**
 * The font settings interface specifies settings for overriding a font's
 * family and size and the settings for overriding flags.
 */
public interface FontSettings
{
    /**
     * Sets the font size. The value takes effect only while isOverrideSize is true; otherwise
     * FontUtils uses the default size. FontUtils keeps sizes changed by increase and decrease
     * within 9 to 36, and scaleFont clamps and writes back through this setter.
     */
    void setSize(int size);

    /**
     * Sets the override flag for the font size
     *
     * @param override true when the font size is overridden
     *                 or false otherwise
     */
    void setOverrideSize(boolean override);

    /**
     * Sets the override flag for the font family
     *
     * @param override true when the font family is overridden
     *                 or false otherwise
     */
    void setOverrideFamily(boolean override);

    /**
     * Returns the font size
     *
     * @return the font size
     */
    int getSize();

    /**
     * Sets the font family
     *
     * @param family the font family
     */
    void setFamily(String family);

    /**
     * Returns the font family
     *
     * @return the font family
     */
    String getFamily();

    /**
     * Sets the style bold flag
     *
     * @param bold true for bold style, false for plain
     */
    void setBold(boolean bold);

    /**
     * Returns the style bold flag
     *
     * @return true for bold style, false for plain
     */
    boolean isBold();

    /**
     * Returns true when the font size is overridden
     *
     * @return true when the font size is overridden
     *         or false otherwise
     */
    boolean isOverrideSize();

    /**
     * Returns true when the font family is overridden
     *
     * @return true when the font family is overridden
     *         or false otherwise
     */
    boolean isOverrideFamily();
}
