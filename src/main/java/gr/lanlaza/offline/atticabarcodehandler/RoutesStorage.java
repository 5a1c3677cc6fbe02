/*
 * Plain holder for one stored route: itinerary Id, RouteID, departure port code, departure
 * date-time string and vessel code. RoutesCustomAdapter uses Id and RouteID to name the route's
 * tickets and logs files and to fill the intent extras. It uses the two codes as keys for the
 * description lookups.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class RoutesStorage {

    int Id;
    int RouteID;
    String FromPort;
    /**
     * RoutesCustomAdapter parses this with "dd/MM/yyyy HH:mm". A value in another form shows an
     * empty date in the row.
     */
    String DepartDateTime;
    /**
     * Used as the key into the vessel map, or passed to the "vessels.json" lookup when the map has
     * no entry for it.
     */
    String VesselCode;

    public int getId(){ return Id;}
    public  void setId(int id){ Id=id;}

    //----

    public int getRouteID(){
        return RouteID;
    }
    public  void setRouteID(int routeID){ RouteID=routeID;}

    //----
    public String getFromPort(){
        return FromPort;
    }
    public  void setFromPort(String fromPort){ FromPort=fromPort;}

    //----
    public String getDepartDateTime(){
        return DepartDateTime;
    }
    public  void setDepartDateTime(String departDateTime){ DepartDateTime=departDateTime;}

    //----
    public String getVesselCode(){
        return VesselCode;
    }
    public  void setVesselCode(String vesselCode){ VesselCode=vesselCode;}
    //-------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "RoutesStorage{" +
                "Id=" + Id +
                ", RouteID=" + RouteID +
                ", FromPort='" + FromPort + '\'' +
                ", DepartDateTime='" + DepartDateTime + '\'' +
                ", VesselCode='" + VesselCode + '\'' +
                '}';
    }
}//.class
