package CVS.browser;

/**
 * One query parameter of a URL: name and value.
 */
class QueryParam {

    private final String name;
    private final String value;

    QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
