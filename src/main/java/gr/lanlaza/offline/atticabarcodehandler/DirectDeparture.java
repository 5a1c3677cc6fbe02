/*
 * Carries the same nine fields, constructor, accessors and date helpers as Departure and differs
 * only in the label its toString prints. getFormatedDeparture and getFormatedDepDate turn a
 * dd/MM/yyyy departureDate into yyyy-MM-dd, and the first also appends departureTime after a
 * space. Each call builds fresh SimpleDateFormat instances, so the helpers share no state. An
 * exactly empty or unparseable date gives an empty string.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectDeparture {

    /**
     * Package-private fields, so other classes in this package may read or write them without the
     * accessors.
     */
    String code;
    String departureDate;
    String departureTime;
    String vesselCode;
    String portCode;
    String vesselDescr;
    String portDescr;
    int vesselId;
    int portId;


    /**
     * Strings stay null and ids stay 0 until setters or direct field access fill them in.
     */
    public DirectDeparture() {
    }

    public DirectDeparture(String code, String departureDate, String departureTime, String vesselCode, String portCode, String vesselDescr, String portDescr, int vesselId, int portId) {
        this.code = code;
        this.departureDate = departureDate;
        this.departureTime = departureTime;
        this.vesselCode = vesselCode;
        this.portCode = portCode;
        this.vesselDescr = vesselDescr;
        this.portDescr = portDescr;
        this.vesselId = vesselId;
        this.portId = portId;
    }

    public int getVesselId() {
        return vesselId;
    }

    public void setVesselId(int vesselId) {
        this.vesselId = vesselId;
    }

    public int getPortId() {
        return portId;
    }

    public void setPortId(int portId) {
        this.portId = portId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getVesselCode() {
        return vesselCode;
    }

    public void setVesselCode(String vesselCode) {
        this.vesselCode = vesselCode;
    }

    public String getPortCode() {
        return portCode;
    }

    public void setPortCode(String portCode) {
        this.portCode = portCode;
    }

    public String getVesselDescr() {
        return vesselDescr;
    }

    public void setVesselDescr(String vesselDescr) {
        this.vesselDescr = vesselDescr;
    }

    public String getPortDescr() {
        return portDescr;
    }

    public void setPortDescr(String portDescr) {
        this.portDescr = portDescr;
    }

    /**
     * For example, departureDate "28/12/2022" with departureTime "09:05" returns "2022-12-28
     * 09:05"; the time is neither parsed nor checked.
     */
    public String getFormatedDeparture(){
        // Only the exact empty string is short-circuited here, and any other text goes to the
        // parser.
        if("".equals(this.departureDate)) return "";
        String formatedDep="";
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd");
        // A ParseException is swallowed and the empty initial value is returned.
        try {
            // Parsing and formatting use the same default time zone, so the calendar day carries
            // over unchanged.
            Date departureDate = ft.parse(this.departureDate);
            formatedDep = ft2.format(departureDate)+" "+this.getDepartureTime();
        } catch (ParseException e) {
        }
        return formatedDep;
    }

    /**
     * Date-only variant: "28/12/2022" becomes "2022-12-28", and any text after a valid dd/MM/yyyy
     * prefix is ignored by parse.
     */
    public String getFormatedDepDate(){
        if("".equals(this.departureDate)) return "";
        String formatedDep="";
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat ft2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date departureDate = ft.parse(this.departureDate);
            formatedDep = ft2.format(departureDate);
        } catch (ParseException e) {
        }
        return formatedDep;
    }

    /**
     * Lists all nine fields, with the string values in single quotes.
     */
    @Override
    public String toString() {
        return "DirectDeparture {" +
                "code='" + code + '\'' +
                ", departureDate='" + departureDate + '\'' +
                ", departureTime='" + departureTime + '\'' +
                ", vesselCode='" + vesselCode + '\'' +
                ", portCode='" + portCode + '\'' +
                ", vesselDescr='" + vesselDescr + '\'' +
                ", portDescr='" + portDescr + '\'' +
                ", vesselId=" + vesselId +
                ", portId=" + portId +
                '}';
    }
}
