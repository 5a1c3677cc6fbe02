/*
 * Holds a vessel's id, code, description and ticket barcode as mutable fields. The no-argument
 * constructor leaves the id at 0 and the text fields null.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class Vessel  {
    int id;
    String vesselCode;
    String description;
    String ticketBarcode;

    public Vessel() {
    }

    public Vessel(int id, String vesselCode, String description, String ticketBarcode) {
        this.id = id;
        this.vesselCode = vesselCode;
        this.description = description;
        this.ticketBarcode = ticketBarcode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getTicketBarcode() {
        return ticketBarcode;
    }

    public void setTicketBarcode(String ticketBarcode) {
        this.ticketBarcode = ticketBarcode;
    }

    @Override
    public String toString() {
        // The id is quoted and has no comma after it, so id 3 with code "AB" prints as
        // Vessel{id='3'vesselCode='AB', and so on.
        return "Vessel{" +
                "id='" + id + '\'' +
                "vesselCode='" + vesselCode + '\'' +
                ", description='" + description + '\'' +
                ", ticketBarcode='" + ticketBarcode + '\'' +
                '}';
    }
}
