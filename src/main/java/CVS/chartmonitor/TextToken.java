/*
 * Text operand in a rule expression; it prints exactly its stored text.
 */
package CVS.chartmonitor;

class TextToken implements Expression {

    private String text;

    TextToken(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
