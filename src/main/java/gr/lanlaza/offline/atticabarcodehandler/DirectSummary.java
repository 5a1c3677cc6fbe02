/*
 * Plain data holder for one summary row: an int id and, as strings, a category group, a category
 * description, and previous and current check-in values. The empty constructor allows filling by
 * setters, the full one sets everything at once, and no accessor checks its input. Fields are
 * package-private, so classes in this package can also read and write them directly.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class DirectSummary {
    int id;
    String categoryGroup;
    String categoryDescr;
    String categoryPrevCheckIn;
    String categoryCurrCheckIn;

    //constructor
    public DirectSummary(){

    }

    /**
     * Stores values as given. Null strings are kept and print as "null" in toString.
     */
    public DirectSummary(int id, String categoryGroup, String categoryDescr, String categoryPrevCheckIn, String categoryCurrCheckIn) {
        this.id = id;
        this.categoryGroup = categoryGroup;
        this.categoryDescr = categoryDescr;
        this.categoryPrevCheckIn = categoryPrevCheckIn;
        this.categoryCurrCheckIn = categoryCurrCheckIn;
    }

    //getters & setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryGroup() {
        return categoryGroup;
    }

    public void setCategoryGroup(String categoryGroup) {
        this.categoryGroup = categoryGroup;
    }

    public String getCategoryDescr() {
        return categoryDescr;
    }

    public void setCategoryDescr(String categoryDescr) {
        this.categoryDescr = categoryDescr;
    }

    public String getCategoryPrevCheckIn() {
        return categoryPrevCheckIn;
    }

    public void setCategoryPrevCheckIn(String categoryPrevCheckIn) {
        this.categoryPrevCheckIn = categoryPrevCheckIn;
    }

    public String getCategoryCurrCheckIn() {
        return categoryCurrCheckIn;
    }

    public void setCategoryCurrCheckIn(String categoryCurrCheckIn) {
        this.categoryCurrCheckIn = categoryCurrCheckIn;
    }

    //toString
    @Override
    public String toString() {
        return "DirectSummary{" +
                "id='" + id + '\'' +
                "categoryGroup='" + categoryGroup + '\'' +
                "categoryDescr='" + categoryDescr + '\'' +
                ", categoryPrevCheckIn='" + categoryPrevCheckIn + '\'' +
                ", categoryCurrCheckIn='" + categoryCurrCheckIn + '\'' +
                '}';
    }
}
