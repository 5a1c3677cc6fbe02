/*
 * Adapter that renders one row for each stored route and lets the user open or delete it. For each
 * row it looks up the vessel and departure port descriptions, from the in-memory maps when
 * netStatus is true and the codes are present, and otherwise from JSON files through MainClass. It
 * formats the departure date and shows how many tickets and logs are stored in that route's own
 * files, found by itinerary id and route id. A tap opens TicketsStorageActivity with the route's
 * values as extras, a long click hands the ids to RoutesStorageActivity for delete confirmation,
 * and updateData swaps the list behind all of this.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RoutesCustomAdapter extends BaseAdapter {
    Context          context;
    /**
     * Receives the long-click delete requests. It must not be null when a row is long-pressed.
     */
    RoutesStorageActivity  routesStorageActivity;
    ArrayList<RoutesStorage> localStorageRoutes;
    /**
     * Its values must be valid positions in directVessels, or getView throws an
     * IndexOutOfBoundsException. portHashMap has the same rule for directPorts.
     */
    HashMap<String, Integer> vesselHashMap;
    ArrayList<DirectVessel> directVessels;
    HashMap<String, Integer> portHashMap;
    ArrayList<DirectPort>   directPorts;
    String                  vesselDescription;
    String                  fromPortDescription;
    /**
     * Loads each route's tickets and logs files, and getView then reads the lists back from it.
     * The load call therefore has to come before the matching get call.
     */
    MainClass               main;
    /**
     * Set once in the constructor. It chooses between the map lookup and the file lookup for every
     * row.
     */
    Boolean                 netStatus;

    LayoutInflater inflater;

    public RoutesCustomAdapter(Context applicatioContext,
                               RoutesStorageActivity  routesStrActParam,
                               ArrayList<RoutesStorage>   localStorageRoutesParam,
                               HashMap<String, Integer>   vesselHashMapParam,
                               HashMap<String, Integer>   portHashMapParam,
                               ArrayList<DirectVessel>    directVesselsParam,
                               ArrayList<DirectPort>      directPortsParam,
                               MainClass                  mainParam,
                               Boolean                    netStatusParam)
    {

        // Kept for getString and for the application context passed to the file lookups.
        context=applicatioContext;
        routesStorageActivity=routesStrActParam;
        localStorageRoutes   =localStorageRoutesParam;
        vesselHashMap        =vesselHashMapParam;
        directVessels        =directVesselsParam;
        portHashMap          =portHashMapParam;
        directPorts          =directPortsParam;
        main                 =mainParam;
        netStatus            =netStatusParam;


        inflater = (LayoutInflater.from(applicatioContext));
    }

    @Override
    public int getCount() {
        int retCount=0;
        // A null list is caught and reported as 0 rows.
        try {
            retCount = (localStorageRoutes.size());
        }catch (Exception exc){
            String msg=exc.getMessage();
        }
        return retCount;
    }

    @Override
    public Object getItem(int i) {
        // Returns the stored route itself and throws for a position outside the list.
        return localStorageRoutes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.routes_storage_listview_activity, null);
        }//.if

        // This freshly inflated row is the one filled and returned.
        View allRoutes= inflater.inflate(R.layout.routes_storage_listview_activity,null);

        TextView  routeDate    =(TextView)allRoutes.findViewById(R.id.routeDate);
        TextView  vesselCode    =(TextView)allRoutes.findViewById(R.id.vesselCode);
        TextView  routePortFrom=(TextView)allRoutes.findViewById(R.id.routePortFrom);
        TextView  routePortTo  =(TextView)allRoutes.findViewById(R.id.routePortTo);

        localStorageRoutes=localStorageRoutes;
        vesselHashMap     =vesselHashMap;
        directVessels     =directVessels;
        portHashMap       =portHashMap;
        directPorts       =directPorts;
        netStatus         =netStatus;


        String vesselDescription="";
        String fromPortDescription="";
        final String vesselCodeLocalS = localStorageRoutes.get(i).getVesselCode();
        Log.i("RoutesStorageAct:--","VesselCode: " + localStorageRoutes.get(i).getVesselCode());


        final String portFromLocalS = localStorageRoutes.get(i).getFromPort();
        Log.i("RoutesStorageAct:--","FromPort: " + localStorageRoutes.get(i).getFromPort());


        // A null netStatus throws on unboxing. When online, a code missing from either map takes
        // the offline lookup below, as the map would return null for it.
        if(netStatus && vesselHashMap.containsKey(vesselCodeLocalS) && portHashMap.containsKey(portFromLocalS)){
            //vesselHashMap: key(vessel code), value(index in directVessels)
            int indexInDirectVessels=vesselHashMap.get(vesselCodeLocalS);
            vesselDescription=directVessels.get(indexInDirectVessels).getDescription();

            //portHashMap: key(port code), value(index in directPorts)
            int indexInDirectPorts=portHashMap.get(portFromLocalS);
            fromPortDescription   =directPorts.get(indexInDirectPorts).getDescription();

        }else{

                // When offline, or for a code missing from the maps, descriptions are looked up in
                // "vessels.json" and "ports.json" through MainClass.
                vesselDescription   = MainClass.getVesselDescrFromInternalStorage(context.getApplicationContext(), "vessels.json", vesselCodeLocalS);
                fromPortDescription = MainClass.getPortDescrFromInternalStorage(context.getApplicationContext(), "ports.json", portFromLocalS);

        }//.if

        // The input and output patterns are the same, so a parsable value comes back zero-padded;
        // a day written as "5" becomes "05". A null or unparsable value is caught and leaves
        // formattedDate empty.
        String inputDate =localStorageRoutes.get(i).getDepartDateTime();

        Log.i("RoutesStorageAct:--","inputDate:"+inputDate);
        SimpleDateFormat inputFormat  = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String formattedDate ="" ;
        try {
                Date         issuedTicketDate      = inputFormat.parse(inputDate);
                             formattedDate         = outputFormat.format(issuedTicketDate);
            Log.i("RoutesStorageAct:--","Formatted date: " + formattedDate);
        } catch (Exception e) {
                e.printStackTrace();
        }//.try-catch

        // route_info_format takes the formatted date and the port description as its two
        // arguments. The route id and " - " are put in front, so route 12 gives "12 - " followed
        // by the formatted text.
        String displayText = context.getString(R.string.route_info_format, formattedDate, fromPortDescription);
        routeDate.setText(localStorageRoutes.get(i).getRouteID()+ " - " + displayText);

        vesselCode.setText(vesselDescription);
        final int       itineraryIdLocal = localStorageRoutes.get(i).getId();
        final int       routeIdLocal     = localStorageRoutes.get(i).getRouteID();



        // File names combine itinerary id and route id; itinerary 3 and route 7 give
        // "local_storage_tickets_3_7.json".
        String fileName="local_storage_tickets_"+itineraryIdLocal+"_"+routeIdLocal+".json";

        try {
            main.getDirectModeLocalStorageTickets(fileName);
            ArrayList<TicketsStorage> localStorageTickets=main.getDirectLocalStorageTickets();
            //Εμφάνιση και πόσα εισιτήρια(items) περιέχει το καλάθι
            int ticketsItems = localStorageTickets.size();
            TextView  ticketsInBasket=(TextView)allRoutes.findViewById(R.id.ticketsInBasket);
            ticketsInBasket.setText("Tickets: "+ticketsItems);
        }catch(Exception exc){
            TextView  ticketsInBasket=(TextView)allRoutes.findViewById(R.id.ticketsInBasket);
            ticketsInBasket.setText("Tickets: "+0);

            String msg=exc.getMessage();
        }//.try-catch

        // The same per-route naming is used for the logs file, for example
        // "local_storage_logs_3_7.json". Failures show "Logs: 0".
        fileName="local_storage_logs_"+itineraryIdLocal+"_"+routeIdLocal+".json";
        try {
            main.getDirectModeLocalStorageLogs(fileName);
            ArrayList<LogsStorage> localStorageLogs=main.getDirectLocalStorageLogs();
            //Εμφάνιση και πόσα εισιτήρια   είναι στις παραλαβές
            int logsItems = localStorageLogs.size();
            TextView  ticketsInLog=(TextView)allRoutes.findViewById(R.id.ticketsInLog);
            ticketsInLog.setText("Logs: "+logsItems);
        }catch(Exception exc){
            String msg=exc.getMessage();
            TextView  ticketsInLog=(TextView)allRoutes.findViewById(R.id.ticketsInLog);
            ticketsInLog.setText("Logs: "+0); //Εμφάνιση πως σε αυτό το route έχουν παραληφθεί 0 εισιτήρια
        }//.try-catch

        // Returning true consumes the long press, so the click listener does not also start the
        // tickets screen.
        allRoutes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i("RoutesStorageAct:--","ID:"+routeIdLocal);

                // The list is read when the click happens, not when the row is bound, so after
                // updateData position i refers to the new list.
                routesStorageActivity.showDeleteConfirmationDialog(localStorageRoutes.get(i).getId(),
                                                                   localStorageRoutes.get(i).getRouteID());
                return true;
            }//.onLongClick
        });//.OnLongClickListener

        // Opens the tickets screen for this row's itinerary and route.
        allRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Context context=view.getContext();
                Intent intent  =new Intent(context, TicketsStorageActivity.class);

                // Allows startActivity to work even when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                final int ItineraryID     =localStorageRoutes.get(i).getId();
                final int RouteID         =localStorageRoutes.get(i).getRouteID();
                final String DepartDateTime=localStorageRoutes.get(i).getDepartDateTime();
                final String FromPort     =localStorageRoutes.get(i).getFromPort();

                Log.i("RoutesStorageAct:--","Itinerary:"+ItineraryID+" -- Route:"+RouteID);
                // These key names are the contract with TicketsStorageActivity. Renaming one here
                // needs the same change where the extras are read.
                intent.putExtra("ItineraryID", ItineraryID);
                intent.putExtra("RouteID", RouteID);
                intent.putExtra("DepartDateTime", DepartDateTime);
                intent.putExtra("FromPort", FromPort);
                context.startActivity(intent);
            }//.onClick
        });//.OnClickListener

        return allRoutes;
    }

/**
 * Stores the two descriptions in the fields and asks the list to redraw.
 */
private void updateUI(String vesselDescription, String fromPortDescription) {
    this.vesselDescription = vesselDescription;
    this.fromPortDescription = fromPortDescription;
    notifyDataSetChanged();
}

    /**
     * Replaces the list reference without copying it, then redraws. Later getView calls and click
     * listeners index into newData.
     */
    public void updateData(ArrayList<RoutesStorage> newData) {
        localStorageRoutes = newData;
        notifyDataSetChanged();
    }
}
