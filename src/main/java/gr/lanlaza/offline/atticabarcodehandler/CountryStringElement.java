package gr.lanlaza.offline.atticabarcodehandler;

import java.util.ArrayList;

/**
 * The labels of one language, as read from adr_labels.json.
 */
public class CountryStringElement {
    private String code;
    private ArrayList<StringElement> elements = new ArrayList<StringElement>();

    public String getCode() {
        return code;
    }

    public ArrayList<StringElement> getElements() {
        return elements;
    }
}
