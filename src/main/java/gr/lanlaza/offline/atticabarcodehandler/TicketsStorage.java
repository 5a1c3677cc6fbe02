/*
 * Holds one stored ticket as plain mutable fields with getters and setters and no checks, and the
 * list adapter reads it to build each row. Numeric fields start at 0 and text fields at null until
 * set.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class TicketsStorage {
    int Id;
    int RouteId;
    /**
     * Shown after TicketSeira in list rows, as "series: number" in the heading and "series-number"
     * in the summary.
     */
    int TicketAAEisit;
    String BarCode;
    String SwEmbarked;
    /**
     * The adapter parses this as "yyyy-MM-dd HH:mm" and shows it day first. Any other layout
     * leaves the summary's date blank, though the raw value still shows.
     */
    String TicketDateTimeEisit;
    /**
     * The adapter reads this field's length, so a null here leaves the row's summary line unset. A
     * code shorter than two characters is padded with one space.
     */
    String ShipCodeTicket;
    String FromPortTicket;
    String ToPortTicket;
    String TicketSeira;
    String TicketType;
    /**
     * Parsed with the same pattern as the entry time, but only the hours and minutes are shown.
     */
    String DateTimeCheckIn;
    String AcceptAll;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getRouteId() {
        return RouteId;
    }

    public void setRouteId(int routeId) {
        RouteId = routeId;
    }

    public int getTicketAAEisit() {
        return TicketAAEisit;
    }

    public void setTicketAAEisit(int ticketAAEisit) {
        TicketAAEisit = ticketAAEisit;
    }

    public String getBarCode() {
        return BarCode;
    }

    public void setBarCode(String barCode) {
        BarCode = barCode;
    }

    public String getSwEmbarked() {
        return SwEmbarked;
    }

    public void setSwEmbarked(String swEmbarked) {
        SwEmbarked = swEmbarked;
    }

    public String getTicketDateTimeEisit() {
        return TicketDateTimeEisit;
    }

    public void setTicketDateTimeEisit(String ticketDateTimeEisit) {
        TicketDateTimeEisit = ticketDateTimeEisit;
    }

    public String getShipCodeTicket() {
        return ShipCodeTicket;
    }

    public void setShipCodeTicket(String shipCodeTicket) {
        ShipCodeTicket = shipCodeTicket;
    }

    public String getFromPortTicket() {
        return FromPortTicket;
    }

    public void setFromPortTicket(String fromPortTicket) {
        FromPortTicket = fromPortTicket;
    }

    public String getToPortTicket() {
        return ToPortTicket;
    }

    public void setToPortTicket(String toPortTicket) {
        ToPortTicket = toPortTicket;
    }

    public String getTicketSeira() {
        return TicketSeira;
    }

    public void setTicketSeira(String ticketSeira) {
        TicketSeira = ticketSeira;
    }

    public String getTicketType() {
        return TicketType;
    }

    public void setTicketType(String ticketType) {
        TicketType = ticketType;
    }

    public String getDateTimeCheckIn() {
        return DateTimeCheckIn;
    }

    public void setDateTimeCheckIn(String dateTimeCheckIn) {
        DateTimeCheckIn = dateTimeCheckIn;
    }

    public String getAcceptAll() {
        return AcceptAll;
    }

    public void setAcceptAll(String acceptAll) {
        AcceptAll = acceptAll;
    }

    @Override
    public String toString() {
        // Lists every field except RouteId, and unset text fields print as 'null'.
        return "TicketsStorage{" +
                "Id=" + Id +
                ", TicketAAEisit=" + TicketAAEisit +
                ", BarCode='" + BarCode + '\'' +
                ", SwEmbarked='" + SwEmbarked + '\'' +
                ", TicketDateTimeEisit='" + TicketDateTimeEisit + '\'' +
                ", ShipCodeTicket='" + ShipCodeTicket + '\'' +
                ", FromPortTicket='" + FromPortTicket + '\'' +
                ", ToPortTicket='" + ToPortTicket + '\'' +
                ", TicketSeira='" + TicketSeira + '\'' +
                ", TicketType='" + TicketType + '\'' +
                ", DateTimeCheckIn='" + DateTimeCheckIn + '\'' +
                ", AcceptAll='" + AcceptAll + '\'' +
                '}';
    }
}
