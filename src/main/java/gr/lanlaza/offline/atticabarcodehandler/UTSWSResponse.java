package gr.lanlaza.offline.atticabarcodehandler;

import java.util.ArrayList;

/**
 * Answer of the ticketing service to a check-in or check-out: an error code, its message and
 * one result per ticket sent.
 */
public class UTSWSResponse {
    int ErrorCode;
    String ErrorMsg;
    ArrayList<UTSWSTicketResponse> Tickets = new ArrayList<UTSWSTicketResponse>();

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public ArrayList<UTSWSTicketResponse> getTickets() {
        return Tickets;
    }

    @Override
    public String toString() {
        return "UTSWSResponse{" +
                "ErrorCode=" + ErrorCode +
                ", ErrorMsg='" + ErrorMsg + '\'' +
                ", Tickets=" + Tickets +
                '}';
    }
}
