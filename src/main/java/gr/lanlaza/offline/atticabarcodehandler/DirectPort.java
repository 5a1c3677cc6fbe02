package gr.lanlaza.offline.atticabarcodehandler;

/**
 * Plain holder for one port of the direct-mode service: its index, code and description.
 */
public class DirectPort {
    int id;
    String portCode;
    String description;

    //constructor
    public DirectPort(){

    }

    public DirectPort(int id, String portCode, String description) {
        this.id = id;
        this.portCode = portCode;
        this.description = description;
    }

    //getters & setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPortCode() {
        return portCode;
    }

    public void setPortCode(String portCode) {
        this.portCode = portCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
