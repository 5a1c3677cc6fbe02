package gr.lanlaza.offline.atticabarcodehandler;

/**
 * One label: its code and its text.
 */
public class StringElement {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
