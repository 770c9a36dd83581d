package CVS.quotes.monitor;

class CellData{

    private QuoteField value;
    private String text;
    private int index;

    public CellData(QuoteField value, int index){
        this.value = value;
        // A null value leaves text null, so toString can return null.
        if (value==null) text=null;
        else {
            text = value.getHeader();
        }
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString(){
        return text;
    }

    /**
     * Equal only when both hold the very same QuoteField; text and index are ignored. A null
     * argument or a non-CellData argument throws inside the try and yields false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            CellData item = (CellData)o;
            return item.value == this.value;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public Object clone() {
        // The copy keeps this text, which after setText may differ from the value's header.
        CellData copy = new CellData(value, index);
        copy.setText(this.text);
        return copy;
    }

    public QuoteField getValue(){
        return value;
    }

    public String getLabel() {
        return value.getFieldId();
    }


}
