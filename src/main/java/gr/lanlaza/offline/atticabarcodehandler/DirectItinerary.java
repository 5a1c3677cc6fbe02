/*
 * Describes one itinerary leg with its route, vessel, departure port, last port and arrival
 * details, kept as strings and int ids, plus a check-in status string. Besides plain accessors it
 * offers four date helpers. Two turn the dd/MM/yyyy departDate into yyyy-MM-dd, with or without
 * departTime, and two do the same for arrivalDate and arrivalTime. Each helper builds its own
 * formatters per call. A helper returns "" for an exactly empty date and also when parsing fails,
 * so a ParseException never reaches the caller.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectItinerary {

    /**
     * id and routeId are independent ints; both are 0 after the no-argument constructor.
     */
    int id;
    int routeId;
    String code;
    /**
     * The formatting helpers below expect departDate and arrivalDate as dd/MM/yyyy text;
     * departTime and arrivalTime are passed through untouched.
     */
    String departDate;
    String departTime;
    String firstPort;
    String lastPort;
    String departurePort;
    int vesselId;
    String vesselCode;
    String vesselDescr;
    int portId;
    String portCode;
    String portDescr;
    int lastPortId;
    String lastPortCode;
    String lastPortDescr;
    /**
     * Stored and returned as one string; nothing in this class splits or parses it.
     */
    String tripsPorts;
    String arrivalDate;
    String arrivalTime;
    String arrivalPort;
    String arrivalCode;
    /**
     * Free text that is neither checked nor interpreted anywhere in this class.
     */
    String checkInStatus;

    /**
     * Strings start null and ints start 0 until they are set.
     */
    public DirectItinerary() {
    }

    /**
     * Takes nineteen arguments, many of them neighbouring Strings. Swapping departDate and
     * departTime, or arrivalDate and arrivalTime, still compiles but makes the date helpers return
     * "".
     */
    public DirectItinerary(int id, int routeId, String code, String departDate, String departTime, String firstPort, String lastPort, String departurePort, int vesselId, String vesselCode, String vesselDescr, int portId, String portCode, String portDescr, String arrivalDate, String arrivalTime, String arrivalPort, String arrivalCode, String checkInStatus) {
        this.id = id;
        this.routeId = routeId;
        this.code = code;
        this.departDate = departDate;
        this.departTime = departTime;
        this.firstPort = firstPort;
        this.lastPort = lastPort;
        this.departurePort = departurePort;
        this.vesselId = vesselId;
        this.vesselCode = vesselCode;
        this.vesselDescr = vesselDescr;
        this.portId = portId;
        this.portCode = portCode;
        this.portDescr = portDescr;
        this.lastPortId = portId;
        this.lastPortCode = lastPortCode;
        this.lastPortDescr = lastPortDescr;
        this.tripsPorts = tripsPorts;
        this.arrivalDate = arrivalDate;
        this.arrivalTime = arrivalTime;
        this.arrivalPort = arrivalPort;
        this.arrivalCode = arrivalCode;
        this.checkInStatus = checkInStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDepartDate() {
        return departDate;
    }

    public void setDepartDate(String departDate) {
        this.departDate = departDate;
    }

    public String getDepartTime() {
        return departTime;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    public String getFirstPort() {
        return firstPort;
    }

    public void setFirstPort(String firstPort) {
        this.firstPort = firstPort;
    }

    public String getLastPort() {
        return lastPort;
    }

    public void setLastPort(String lastPort) {
        this.lastPort = lastPort;
    }

    public String getDeparturePort() {
        return departurePort;
    }

    public void setDeparturePort(String departurePort) {
        this.departurePort = departurePort;
    }

    public int getVesselId() {
        return vesselId;
    }

    public void setVesselId(int vesselId) {
        this.vesselId = vesselId;
    }

    public String getVesselCode() {
        return vesselCode;
    }

    public void setVesselCode(String vesselCode) {
        this.vesselCode = vesselCode;
    }

    public String getVesselDescr() {
        return vesselDescr;
    }

    public void setVesselDescr(String vesselDescr) {
        this.vesselDescr = vesselDescr;
    }

    public int getPortId() {
        return portId;
    }

    public void setPortId(int portId) {
        this.portId = portId;
    }

    public String getPortCode() {
        return portCode;
    }

    public void setPortCode(String portCode) {
        this.portCode = portCode;
    }

    public String getPortDescr() {
        return portDescr;
    }

    public void setPortDescr(String portDescr) {
        this.portDescr = portDescr;
    }

    public int getLastPortId() {
        return lastPortId;
    }

    public void setLastPortId(int lastPortId) {
        this.lastPortId = lastPortId;
    }

    public String getLastPortCode() {
        return lastPortCode;
    }

    public void setLastPortCode(String lastPortCode) {
        this.lastPortCode = lastPortCode;
    }

    public String getLastPortDescr() {
        return lastPortDescr;
    }

    public void setLastPortDescr(String lastPortDescr) {
        this.lastPortDescr = lastPortDescr;
    }

    public String getTripsPorts() {
        return tripsPorts;
    }

    public void setTripsPorts(String tripsPorts) {
        this.tripsPorts = tripsPorts;
    }

    /**
     * Example: departDate "17/08/2023" with departTime "07:30" returns "2023-08-17 07:30".
     */
    public String getFormatedDeparture(){
        // Only an exactly empty departDate returns at once; whitespace such as " " still reaches
        // the parser, fails there and also gives "".
        if("".equals(departDate)) return "";
        String formatedDep="";
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd");
        // Lenient parsing accepts out-of-range parts, so "32/01/2023" becomes "2023-02-01" rather
        // than failing.
        try {
            Date departureDate = ft.parse(departDate);
            formatedDep = ft2.format(departureDate)+" "+this.getDepartTime();
        } catch (ParseException e) {
        }
        return formatedDep;
    }

    /**
     * Date-only form of getFormatedDeparture: "17/08/2023" gives "2023-08-17".
     */
    public String getFormatedDepDate(){
        if("".equals(departDate)) return "";
        String formatedDep="";
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date departureDate = ft.parse(departDate);
            formatedDep = ft2.format(departureDate);
        } catch (ParseException e) {
        }
        return formatedDep;
    }

    /**
     * Arrival counterpart of getFormatedDeparture: "18/08/2023" with arrivalTime "06:00" gives
     * "2023-08-18 06:00".
     */
    public String getFormatedArrival(){
        if("".equals(arrivalDate)) return "";
        String formatedArr="";
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd");
        // On ParseException formatedArr stays "", matching the empty-date result.
        try {
            // The local arrivalDate shadows the field, which is why the argument to parse is
            // written as this.arrivalDate.
            Date arrivalDate = ft.parse(this.arrivalDate);
            // arrivalTime is appended after a single space without any check, so a null time
            // prints as "null".
            formatedArr = ft2.format(arrivalDate)+" "+this.getArrivalTime();
        } catch (ParseException e) {
        }
        return formatedArr;
    }

    /**
     * Date-only arrival form: "18/08/2023" gives "2023-08-18".
     */
    public String getFormatedArrDate(){
        if("".equals(arrivalDate)) return "";
        String formatedArr="";
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date arrivalDate = ft.parse(this.arrivalDate);
            formatedArr = ft2.format(arrivalDate);
        } catch (ParseException e) {
        }
        return formatedArr;
    }

    /**
     * Returns the stored dd/MM/yyyy text; getFormatedArrDate gives the yyyy-MM-dd form.
     */
    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }


    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getArrivalPort() {
        return arrivalPort;
    }

    public void setArrivalPort(String arrivalPort) {
        this.arrivalPort = arrivalPort;
    }

    public String getArrivalCode() {
        return arrivalCode;
    }

    public void setArrivalCode(String arrivalCode) {
        this.arrivalCode = arrivalCode;
    }

    public String getCheckInStatus() {
        return checkInStatus;
    }

    public void setCheckInStatus(String checkInStatus) {
        this.checkInStatus = checkInStatus;
    }

    /**
     * Lists all 23 fields in declaration order, with the string values in single quotes.
     */
    @Override
    public String toString() {
        return "DirectItinerary{" +
                "id=" + id +
                "routeId=" + routeId +
                "code='" + code + '\'' +
                "departDate='" + departDate + '\'' +
                ", departTime='" + departTime + '\'' +
                ", firstPort='" + firstPort + '\'' +
                ", lastPort='" + lastPort + '\'' +
                ", departurePort='" + departurePort + '\'' +
                ", vesselId=" + vesselId +
                ", vesselCode='" + vesselCode + '\'' +
                ", vesselDescr='" + vesselDescr + '\'' +
                ", portId=" + portId +
                ", portCode='" + portCode + '\'' +
                ", portDescr='" + portDescr + '\'' +
                ", lastPortId=" + lastPortId +
                ", lastPortCode='" + lastPortCode + '\'' +
                ", lastPortDescr='" + lastPortDescr + '\'' +
                ", tripsPorts='" + tripsPorts + '\'' +
                ", arrivalDate='" + arrivalDate + '\'' +
                ", arrivalTime='" + arrivalTime + '\'' +
                ", arrivalPort='" + arrivalPort + '\'' +
                ", arrivalCode='" + arrivalCode + '\'' +
                ", checkInStatus='" + checkInStatus + '\'' +
                '}';
    }
}
