/*
 * Mutable holder for the values of one ticket check-in request. It keeps the departure port and
 * vessel, the vessel and ports printed on the ticket, the series, category and check-in type,
 * three date strings, the ticket number and two int mode values. The getters return exactly what
 * the setters stored, with no validation or conversion, so strings are null and ints are 0 until
 * set. toString lists every field, with string values in quotes.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class NodeTicketRequest {

    /**
     * These two describe the departure being checked in against. The three fields below hold the
     * vessel and ports taken from the ticket.
     */
    String departureport;
    String departureVessel;
    String ticketVessel;
    String tickerFromPort;
    String tickerToPort;
    String ticketSeira;
    String ticketCategory;
    String checkinType;
    /**
     * All three dates are plain strings, and no format is enforced here, so any formatting must
     * happen before the setters are called.
     */
    String departureDate ;
    String ticketDate;
    String checkinDate;
    /**
     * Stored as an int with no range check. It defaults to 0 if never set.
     */
    int ticketNumber;
    /**
     * Both modes are raw ints with no named constants or range check here. Callers must agree on
     * their values.
     */
    int checkinConnectionMode;
    int checkinOperationMode;

    public String getDepartureport() {
        return departureport;
    }

    /**
     * Stored as given. Null and empty strings are accepted.
     */
    public void setDepartureport(String departureport) {
        this.departureport = departureport;
    }

    public String getDepartureVessel() {
        return departureVessel;
    }

    public void setDepartureVessel(String departureVessel) {
        this.departureVessel = departureVessel;
    }

    //----

    public String getTicketVessel() {
        return ticketVessel;
    }

    public void setTicketVessel(String ticketVessel) {
        this.ticketVessel = ticketVessel;
    }

    public String getTickerFromPort() {
        return tickerFromPort;
    }

    public void setTickerFromPort(String tickerFromPort) {
        this.tickerFromPort = tickerFromPort;
    }

    public String getTickerToPort() {
        return tickerToPort;
    }

    public void setTickerToPort(String tickerToPort) {
        this.tickerToPort = tickerToPort;
    }

    //----
    public String getTicketSeira() {
        return ticketSeira;
    }

    public void setTicketSeira(String ticketSeira) {
        this.ticketSeira = ticketSeira;
    }

    public String getTicketCategory() {
        return ticketCategory;
    }

    public void setTicketCategory(String ticketCategory) {
        this.ticketCategory = ticketCategory;
    }

    //----
    //Ticket CheckinType
    public String getCheckinType() {
        return checkinType;
    }

    public void setCheckinType(String checkinType) {
        this.checkinType = checkinType;
    }

    //----
    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    //----
    public String getTicketDate() {
        return ticketDate;
    }

    public void setTicketDate(String ticketDate) {
        this.ticketDate = ticketDate;
    }


    //----
    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    //----
    //TicketNumber
    public int getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(int ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    //----
    //CheckinConnection Mode
    public int getCheckinConnectionMode() {
        return checkinConnectionMode;
    }

    public void setCheckinConnectionMode(int checkinConnectionMode) {
        this.checkinConnectionMode = checkinConnectionMode;
    }


    public int getCheckinOperationMode() {
        return checkinOperationMode;
    }

    public void setCheckinOperationMode(int checkinOperationMode) {
        this.checkinOperationMode = checkinOperationMode;
    }


    @Override
    public String toString() {
        // A missing string value prints as 'null' in quotes, and the ints print as numbers.
        return "NodeTicketRequest{" +
                "departureport='" + departureport + '\'' +
                ", departureVessel='" + departureVessel + '\'' +
                ", ticketVessel='" + ticketVessel + '\'' +
                ", tickerFromPort='" + tickerFromPort + '\'' +
                ", tickerToPort='" + tickerToPort + '\'' +
                ", ticketSeira='" + ticketSeira + '\'' +
                ", ticketCategory='" + ticketCategory + '\'' +
                ", checkinType='" + checkinType + '\'' +
                ", departureDate='" + departureDate + '\'' +
                ", ticketDate='" + ticketDate + '\'' +
                ", checkinDate='" + checkinDate + '\'' +
                ", ticketNumber=" + ticketNumber +
                ", checkinConnectionMode=" + checkinConnectionMode +
                ", checkinOperationMode=" + checkinOperationMode +
                '}';
    }
}
