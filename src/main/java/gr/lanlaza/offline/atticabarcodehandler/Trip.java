/*
 * Holds one trip entry with a selection flag, all mutable through getters and setters. The
 * constructor starts every text field at an empty string, the id at 0 and the flag at false. The
 * getters therefore return "" rather than null unless a setter stores null.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class Trip {

    private int sceId ;
    private String phaCode ;
    private String phaDescr ;
    /**
     * Kept as text, and no date format is checked.
     */
    private String sepDate ;
    private String sceDescr ;
    private String ObjDescr ;
    /**
     * Changed only through setSelected, and nothing here ties it to the other fields.
     */
    private boolean selected ;

    public Trip() {
        this.sceId = 0;
        this.phaCode = "";
        this.phaDescr = "";
        this.sepDate = "";
        this.sceDescr = "";
        this.ObjDescr = "";
        this.selected = false;
    }

    public int getSceId() {
        return sceId;
    }

    public void setSceId(int sceId) {
        this.sceId = sceId;
    }

    public String getPhaCode() {
        return phaCode;
    }

    public void setPhaCode(String phaCode) {
        this.phaCode = phaCode;
    }

    public String getPhaDescr() {
        return phaDescr;
    }

    public void setPhaDescr(String phaDescr) {
        this.phaDescr = phaDescr;
    }

    public String getSepDate() {
        return sepDate;
    }

    public void setSepDate(String sepDate) {
        this.sepDate = sepDate;
    }

    public String getSceDescr() {
        return sceDescr;
    }

    public void setSceDescr(String sceDescr) {
        this.sceDescr = sceDescr;
    }

    public String getObjDescr() {
        return ObjDescr;
    }

    public void setObjDescr(String objDescr) {
        ObjDescr = objDescr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Prints every field including selected, with text fields in single quotes.
     */
    @Override
    public String toString() {
        return "Trip{" +
                "sceId=" + sceId +
                ", phaCode='" + phaCode + '\'' +
                ", phaDescr='" + phaDescr + '\'' +
                ", sepDate='" + sepDate + '\'' +
                ", sceDescr='" + sceDescr + '\'' +
                ", ObjDescr='" + ObjDescr + '\'' +
                ", selected=" + selected +
                '}';
    }
}
