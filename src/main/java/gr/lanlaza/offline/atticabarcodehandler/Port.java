/*
 * Holds one port record as plain mutable fields, set through the constructor or the setters and
 * read back through the getters; toString renders all four fields on one line.
 */
package gr.lanlaza.offline.atticabarcodehandler;

/**
 * Port of the vessel-mode web service, with a code, a description and an active flag.
 */
public class Port {
    int id;
    String portCode;
    String description;
    /**
     * The active flag is held as text; nothing here parses or checks its value.
     */
    String isActive;

    public Port() {
    }

    public Port(int id, String portCode, String description, String isActive) {
        this.id = id;
        this.portCode = portCode;
        this.description = description;
        this.isActive = isActive;
    }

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

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    @Override
    public String toString() {
        // The int id is wrapped in single quotes too, so a Port with id 3 and code PI prints as
        // Port{id='3', portCode='PI', ...}.
        return "Port{" +
                "id='" + id + '\'' +
                ", portCode='" + portCode + '\'' +
                ", description='" + description + '\'' +
                ", isActive='" + isActive + '\'' +
                '}';
    }
}
