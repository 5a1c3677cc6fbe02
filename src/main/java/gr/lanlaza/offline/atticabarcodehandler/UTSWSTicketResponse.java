/*
 * Holds one per-ticket reply: the ticket's series and number, a return status and message, display
 * colours and passenger details. All fields are mutable through getters and setters with no
 * checks. Text fields start null and both ints start at 0.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class UTSWSTicketResponse {
    String TicketSeira;
    int TicketAAEisit;
    /**
     * Stored as received, and no RetStatus value is interpreted here.
     */
    int RetStatus;
    String RetMsg;
    /**
     * Kept apart from TicketTypeColor, and each has its own accessors.
     */
    String Color;
    String PassengerName;
    String TicketTypeDescription;
    /**
     * Year, month and day of birth are three separate strings, and nothing here joins or checks
     * them.
     */
    String BirthYears;
    String BirthMonths;
    String BirthDays;
    String PlateNum;
    String TicketTypeColor;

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

    public int getRetStatus() {
        return RetStatus;
    }

    public void setRetStatus(int retStatus) {
        RetStatus = retStatus;
    }

    public String getRetMsg() {
        return RetMsg;
    }

    public void setRetMsg(String retMsg) {
        RetMsg = retMsg;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getPassengerName() {
        return PassengerName;
    }

    public void setPassengerName(String passengerName) {
        PassengerName = passengerName;
    }

    public String getTicketTypeDescription() {
        return TicketTypeDescription;
    }

    public void setTicketTypeDescription(String ticketTypeDescription) {
        TicketTypeDescription = ticketTypeDescription;
    }

    public String getBirthYears() {
        return BirthYears;
    }

    public void setBirthYears(String birthYears) {
        BirthYears = birthYears;
    }

    public String getBirthMonths() {
        return BirthMonths;
    }

    public void setBirthMonths(String birthMonths) {
        BirthMonths = birthMonths;
    }

    public String getBirthDays() {
        return BirthDays;
    }

    public void setBirthDays(String birthDays) {
        BirthDays = birthDays;
    }

    /**
     * The field is PlateNum, but its accessors are named getPlateNumber and setPlateNumber.
     */
    public String getPlateNumber() {
        return PlateNum;
    }

    public void setPlateNumber(String plateNum) {
        PlateNum = plateNum;
    }

    public String getTicketTypeColor() {
        return TicketTypeColor;
    }

    public void setTicketTypeColor(String ticketTypeColor) {
        TicketTypeColor = ticketTypeColor;
    }

    /**
     * Prints all twelve fields in declaration order, with PlateNum under its field name.
     */
    @Override
    public String toString() {
        return "UTSWSTicketResponse{" +
                "TicketSeira='" + TicketSeira + '\'' +
                ", TicketAAEisit=" + TicketAAEisit +
                ", RetStatus=" + RetStatus +
                ", RetMsg='" + RetMsg + '\'' +
                ", Color='" + Color + '\'' +
                ", PassengerName='" + PassengerName + '\'' +
                ", TicketTypeDescription='" + TicketTypeDescription + '\'' +
                ", BirthYears='" + BirthYears + '\'' +
                ", BirthMonths='" + BirthMonths + '\'' +
                ", BirthDays='" + BirthDays + '\'' +
                ", PlateNum='" + PlateNum + '\'' +
                ", TicketTypeColor='" + TicketTypeColor + '\'' +
                '}';
    }
}
