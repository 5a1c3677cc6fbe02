/*
 * Builds a request payload from route ports and dates, a ship code, credentials, a check-in status
 * and a list of tickets. checkINOUT picks which side of the route toString shows, and toString
 * masks the password. All fields are set through setters, and nothing ties the departure or
 * destination fields to checkINOUT.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.util.Log;

import java.util.ArrayList;

public class UTSWsRequest {
    String DepPortCode;
    String DesPortCode;
    String ShipCode;
    String DromolDate;
    String ArrivalDate;
    String UserName;
    String Password;
    /**
     * Separate from checkINOUT: toString prints this value but branches only on checkINOUT.
     */
    int StatusCheckIN;
    /**
     * Starts at 0, so a request that never calls setCheckINOUT prints the departure form.
     */
    int checkINOUT;
    /**
     * Starts as an empty list, so getTickets returns a list that can be added to until setTickets
     * replaces it.
     */
    ArrayList<UTSTicket> tickets = new ArrayList<UTSTicket>();

    public void setCheckINOUT(int checkINOUT){ this.checkINOUT = checkINOUT; }

    public int getCheckINOUT(){ return this.checkINOUT; }

    public String getDepPortCode() {
        return DepPortCode;
    }

    public void setDepPortCode(String depPortCode) {
        DepPortCode = depPortCode;
    }

    public String getDesPortCode() {
        return DesPortCode;
    }

    public void setDesPortCode(String desPortCode) {
        DesPortCode = desPortCode;
    }

    public String getShipCode() {
        return ShipCode;
    }

    public void setShipCode(String shipCode) {
        ShipCode = shipCode;
    }

    public String getDromolDate() {
        return DromolDate;
    }

    public void setDromolDate(String dromolDate) {
        DromolDate = dromolDate;
    }

    public String getArrivalDate() {
        return ArrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        ArrivalDate = arrivalDate;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public int getStatusCheckIN() {
        return StatusCheckIN;
    }

    public void setStatusCheckIN(int statusCheckIN) {
        StatusCheckIN = statusCheckIN;
    }

    public ArrayList<UTSTicket> getTickets() {
        return tickets;
    }

    /**
     * Stores the given list itself, so later changes to the caller's list appear in this request.
     * A null is stored as given.
     */
    public void setTickets(ArrayList<UTSTicket> tickets) {
        this.tickets = tickets;
    }

    @Override
    public String toString() {
        // A value of 0 prints the departure port and DromolDate. Any other value, including a
        // negative one, prints the destination port and ArrivalDate. Both forms log the value
        // first and mask the password.
        if (checkINOUT == 0){
            // The log line runs on every toString call, including when the request is concatenated
            // into other strings.
            Log.i("DirectMainActivity:--","DMA::: checkINOUT is::"+checkINOUT);
            // The returned text leaves out checkINOUT, the other port and the other date, so two
            // requests that differ only there print the same.
            return "UTSWsRequest{" +
                    "DepPortCode='" + DepPortCode + '\'' +
                    ", ShipCode='" + ShipCode + '\'' +
                    ", DromolDate='" + DromolDate + '\'' +
                    ", UserName='" + UserName + '\'' +
                    ", Password='****'" +
                    ", StatusCheckIN=" + StatusCheckIN +
                    ", tickets=" + tickets +
                    '}';
        }else{
            Log.i("DirectMainActivity:--","DMA::: checkINOUT is::"+checkINOUT);
            return "UTSWsRequest{" +
                    "DesPortCode='" + DesPortCode + '\'' +
                    ", ShipCode='" + ShipCode + '\'' +
                    ", ArrivalDate='" + ArrivalDate + '\'' +
                    ", UserName='" + UserName + '\'' +
                    ", Password='****'" +
                    ", StatusCheckIN=" + StatusCheckIN +
                    ", tickets=" + tickets +
                    '}';
        }

    }
}
