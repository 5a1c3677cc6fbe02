/*
 * Data holder for one direct-mode vessel: id, barcode, code and description.
 * DirectSettingsActivity matches the typed code against getVesselCode and shows getDescription as
 * the vessel name.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class DirectVessel {
    int id;
    String vesselBarCode;
    String vesselCode;
    String description;

    //constructor
    public DirectVessel(){

    }

    public DirectVessel(int id, String vesselBarCode, String vesselCode, String description) {
        this.id = id;
        this.vesselBarCode = vesselBarCode;
        this.vesselCode = vesselCode;
        this.description = description;
    }

    //getters & setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVesselBarCode() {
        return vesselBarCode;
    }

    public void setVesselBarCode(String vesselBarCode) {
        this.vesselBarCode = vesselBarCode;
    }

    public String getVesselCode() {
        return vesselCode;
    }

    public void setVesselCode(String vesselCode) {
        this.vesselCode = vesselCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    //toString
    @Override
    public String toString() {
        // The description field is printed under the label vesselDescr.
        return "DirectVessel{" +
                "id=" + id +
                "vesselBarCode='" + vesselBarCode + '\'' +
                "vesselCode='" + vesselCode + '\'' +
                ",vesselDescr='" + description + '\'' +
                '}';
    }
}
