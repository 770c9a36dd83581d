package CVS.editor.keys;

import CVS.core.engine.filter.grammar.token.TokenType;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * The colors in which a ConditionOwner paints the kinds of tokens that its ConditionModel marks.
 * Kinds without a color are painted in the editor's foreground.
 */
public class ConditionStyle {

    private final Map<TokenType, Color> colors = new EnumMap<TokenType, Color>(TokenType.class);

    public ConditionStyle() {
        colors.put(TokenType.VARIABLE, new Color(0, 0, 160));
        colors.put(TokenType.NUMBER, new Color(0, 128, 0));
        colors.put(TokenType.STRING, new Color(0, 128, 0));
        colors.put(TokenType.BRACED, new Color(0, 128, 128));
        colors.put(TokenType.COMPARISON_OPERATORS, new Color(160, 0, 0));
        colors.put(TokenType.BOOLEAN_OPERATOR, new Color(128, 0, 128));
    }

    /**
     * The color of tokens of the given ConditionModel id, or null for the editor's foreground.
     */
    public Color getColor(byte id) {
        TokenType type = ConditionModel.typeOf(id);
        return type == null ? null : colors.get(type);
    }
}
