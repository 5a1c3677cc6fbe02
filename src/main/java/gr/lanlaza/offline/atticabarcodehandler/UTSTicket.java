/*
 * Carries one ticket's travel details as mutable fields with getters and setters and no checks. It
 * has the travel fields of TicketsStorage but no Id, RouteId or BarCode. UTSWsRequest keeps a list
 * of these, and its toString prints them through this class's toString.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class UTSTicket {
    /**
     * Text fields start null and TicketAAEisit starts at 0 until a setter runs.
     */
    String SwEmbarked;
    String TicketDateTimeEisit;
    String ShipCodeTicket;
    String FromPortTicket;
    String ToPortTicket;
    String TicketSeira;
    /**
     * The number that goes with TicketSeira. It is kept as an int, so it cannot hold leading
     * zeros.
     */
    int TicketAAEisit;
    String TicketType;
    String DateTimeCheckIn;
    String AcceptAll;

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

    public int getTicketAAEisit() {
        return TicketAAEisit;
    }

    public void setTicketAAEisit(int ticketAAEisit) {
        TicketAAEisit = ticketAAEisit;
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

    /**
     * Prints every field in declaration order, and unset text fields print as 'null'. This text
     * also appears inside UTSWsRequest's string through its ticket list.
     */
    @Override
    public String toString() {
        return "UTSTicket{" +
                "SwEmbarked='" + SwEmbarked + '\'' +
                ", TicketDateTimeEisit='" + TicketDateTimeEisit + '\'' +
                ", ShipCodeTicket='" + ShipCodeTicket + '\'' +
                ", FromPortTicket='" + FromPortTicket + '\'' +
                ", ToPortTicket='" + ToPortTicket + '\'' +
                ", TicketSeira='" + TicketSeira + '\'' +
                ", TicketAAEisit=" + TicketAAEisit +
                ", TicketType='" + TicketType + '\'' +
                ", DateTimeCheckIn='" + DateTimeCheckIn + '\'' +
                ", AcceptAll='" + AcceptAll + '\'' +
                '}';
    }
}
