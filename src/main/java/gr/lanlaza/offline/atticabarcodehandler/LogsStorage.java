/*
 * Plain holder for one check-in log entry: the check-in result (status code, message, colour code,
 * response status) and the ticket fields (series, number, embarked flag, ticket date, ship code,
 * from and to ports, type, check-in date, AcceptAll). The fields are package-private, and
 * LogsCustomAdapter reads ResposeCheckINStatus directly instead of through its getter. None of the
 * setters validate their input, and strings stay null until set.
 */
package gr.lanlaza.offline.atticabarcodehandler;

public class LogsStorage {

    int Id;

    /**
     * LogsCustomAdapter shows this value joined with RetMsg as "status-msg".
     */
    int RetStatus;
    /**
     * Color is matched against "R", "Y" and "G" to colour the status line. Any other value keeps
     * the layout's colour, and null causes an exception in the adapter.
     */
    String RetMsg,Color,ResposeCheckINStatus;
    /**
     * An int that defaults to 0. The adapter prints it after the series.
     */
    int TicketAAEisit           ;
    String SwEmbarked;
    /**
     * The adapter parses this with "yyyy-MM-dd HH:mm". Other layouts are shown raw, but the
     * summary line's date is left blank.
     */
    String TicketDateTimeEisit;

    /**
     * The adapter pads values shorter than two characters with a trailing space, and a null value
     * stops the row from being filled further.
     */
    String ShipCodeTicket;
    String FromPortTicket;
    String ToPortTicket;
    String TicketSeira;
    String TicketType;
    /**
     * Parsed with "yyyy-MM-dd HH:mm" and shown only as "HH:mm".
     */
    String DateTimeCheckIn;
    String AcceptAll;

    public int getId(){ return Id;}
    public  void setId(int id){ Id=id;}

    public String getResposeCheckINStatus(){ return ResposeCheckINStatus;}
    public  void setResposeCheckINStatus(String responsecheckinstatus){ ResposeCheckINStatus=responsecheckinstatus;}

    //--- RetStatus
    public int getRetStatus(){return RetStatus;}
    public  void setRetStatus(int returnStatus){ RetStatus=returnStatus;}

    //-- Color
    public String getColor(){return Color;}
    public  void setColor(String color){ Color=color;}

    //--- RetMsg
    public String getRetMsg(){return RetMsg;}
    public  void setRetMsg(String retmsg){ RetMsg=retmsg;}


    public  int getTicketAAEisit(){ return TicketAAEisit;}
    public  void setTicketAAEisit(int ticketAAEisit){ TicketAAEisit=ticketAAEisit;}

    public  String getSwEmbarked(){ return SwEmbarked;}
    public  void setSwEmbarked(String swEmbarked){ SwEmbarked=swEmbarked;}

    public  String getTicketDateTimeEisit(){ return TicketDateTimeEisit;}
    public  void setTicketDateTimeEisit(String ticketDateTimeEisit){ TicketDateTimeEisit=ticketDateTimeEisit;}

    public String getShipCodeTicket(){return ShipCodeTicket;}
    public  void setShipCodeTicket(String shipCodeTicket){ ShipCodeTicket=shipCodeTicket;}

    public String getFromPortTicket(){return FromPortTicket;}
    public  void setFromPortTicket(String fromPortTicket){ FromPortTicket=fromPortTicket;}

    public String getToPortTicket(){return ToPortTicket;}
    public  void setToPortTicket(String toPortTicket){ ToPortTicket=toPortTicket;}

    public String getTicketSeira(){return TicketSeira;}
    public  void setTicketSeira(String ticketSeira){ TicketSeira=ticketSeira;}

    public String getTicketType(){return TicketType;}
    public  void setTicketType(String ticketType){ TicketType=ticketType;}

    public String getDateTimeCheckIn(){return DateTimeCheckIn;}
    public  void setDateTimeCheckIn(String dateTimeCheckIn){ DateTimeCheckIn=dateTimeCheckIn;}

    public String getAcceptAll(){return AcceptAll;}
    public  void setAcceptAll(String acceptAll){ AcceptAll=acceptAll;}
    //-------------------------------------------------------------------------------
    @Override
    public String toString() {
        // Null strings print as "null". RetMsg, Color and the response status are printed without
        // quotes, while the remaining string fields are quoted.
        return "LogsStorage{" +
                "Id=" + Id +
                ", RetStatus=" + RetStatus +
                ", RetMsg=" + RetMsg +
                ", Color=" + Color +
                ", CheckINStatus=" + ResposeCheckINStatus +
                ", TicketAAEisit=" + TicketAAEisit +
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
}//.class
