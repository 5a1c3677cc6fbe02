/*
 * Adapter that turns a list of LogsStorage check-in entries into list rows and removes entries by
 * position. getView inflates a new row for each position and fills it with the ticket series and
 * number, the embarked flag, the ticket type, the check-in time, AcceptAll, a one-line summary,
 * and a bold status line whose colour follows the entry's colour code. removeItem keeps
 * localStorageLogs, directVessels, directPorts and the two index maps aligned by position, then
 * redraws the list. The lists and maps are the caller's own objects, so a removal here also
 * changes them for the caller.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class LogsCustomAdapter extends BaseAdapter {
    Context              context;
    /**
     * Source of the rows. getCount reports its size, and getView and removeItem index into it by
     * list position.
     */
    ArrayList<LogsStorage> localStorageLogs;

    /**
     * Its Integer values are list positions. removeItem shifts them together with the lists, so
     * they stay in step with directVessels.
     */
    HashMap<String, Integer>       vesselHashMapBarCode;
    ArrayList<DirectVessel>        directVessels;

    HashMap<String, Integer>       portHashMap;
    ArrayList<DirectPort>          directPorts;

    LayoutInflater               inflater;


    /**
     * The collections are stored by reference, not copied. The raw types are cast to the field
     * types with no check, so elements of the wrong type fail only when getView reads them.
     */
    public LogsCustomAdapter(Context applicatioContext,
                             ArrayList localStorageLogsParam,
                             HashMap vesselHashMapBarCodeParam,
                             ArrayList directVesselsParam,
                             HashMap portHashMapParam,
                             ArrayList directPortsParam)
    {

        context              =context;

        localStorageLogs     =localStorageLogsParam;


        vesselHashMapBarCode =vesselHashMapBarCodeParam;
        directVessels        =directVesselsParam;

        portHashMap          =portHashMapParam;
        directPorts          =directPortsParam;

        // The inflater comes from the constructor argument, and getView uses it for every row.
        inflater = (LayoutInflater.from(applicatioContext));
    }

    @Override
    public int getCount() {
        int retCount=0;
        // A null list throws inside the try and leaves the count at 0, so the list shows no rows
        // instead of crashing.
        try {
            retCount = (localStorageLogs.size());
        }catch (Exception exc){
            String msg=exc.getMessage();
        }
        return retCount;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is not reused. The
        // layout is inflated with no parent.
        View allLogs= inflater.inflate(R.layout.logs_storage_listview_activity,null);

        TextView  allInfoString =(TextView)allLogs.findViewById(R.id.allInfoString);
        TextView  ticketResponse=(TextView)allLogs.findViewById(R.id.ticketResponse);

        TextView  ticketNo     =(TextView)allLogs.findViewById(R.id.ticketNo);
        TextView  ticketSwEmbarked=(TextView)allLogs.findViewById(R.id.ticketSwEmbarked);
        TextView  ticketDateTime=(TextView)allLogs.findViewById(R.id.ticketDateTime);

        TextView  ticketVesselCodeDescr=(TextView)allLogs.findViewById(R.id.ticketVesselCodeDescr);
        TextView  ticketFromPort=(TextView)allLogs.findViewById(R.id.ticketFromPort);

        TextView  ticketType=(TextView)allLogs.findViewById(R.id.ticketType);

        TextView  ticketCheckInDateTime=(TextView)allLogs.findViewById(R.id.ticketCheckInDateTime);
        TextView  ticketAcceptAll=(TextView)allLogs.findViewById(R.id.ticketAcceptAll);

        localStorageLogs=localStorageLogs;

        vesselHashMapBarCode=vesselHashMapBarCode;
        directVessels=directVessels;

        portHashMap=portHashMap;
        directPorts=directPorts;

        // Both start empty, so a failed date parse leaves blank text in the summary and in the
        // check-in field instead of null.
        String outDateTimeCheckIn="",outTicketDateTimeEisit="";
        try {
            // Shows the series, a colon and the ticket number; series "A" and number 15 give "A:
            // 15".
            ticketNo.setText(localStorageLogs.get(i).getTicketSeira()+": "+localStorageLogs.get(i).getTicketAAEisit());

            ticketSwEmbarked.setText("Επιβ: " + localStorageLogs.get(i).getSwEmbarked());

            // The raw ticket date string is shown here. Only the summary line below uses the
            // reformatted version.
            ticketDateTime.setText(localStorageLogs.get(i).getTicketDateTimeEisit());

            String isoFormattedDateTime =localStorageLogs.get(i).getTicketDateTimeEisit();

            // Converts "yyyy-MM-dd HH:mm" to "dd/MM/yyyy HH:mm" for the summary. A null or
            // non-matching value is caught and outTicketDateTimeEisit stays empty.
            SimpleDateFormat inputFormatTicketEisit  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat outputFormatTicketEisit = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            try {
                Date         issuedTicketDate  = inputFormatTicketEisit.parse(isoFormattedDateTime);
                outTicketDateTimeEisit         = outputFormatTicketEisit.format(issuedTicketDate);
            } catch (Exception e) {
                e.printStackTrace();
            }//.try-catch



                String  ResposeCheckINStatus=localStorageLogs.get(i).ResposeCheckINStatus;
                int    ticketCheckINStatus=localStorageLogs.get(i).getRetStatus();
                String ticketCheckINMsg   =localStorageLogs.get(i).getRetMsg();
                String ticketCheckINColor =localStorageLogs.get(i).getColor();

                localStorageLogs.get(i).getShipCodeTicket();
                localStorageLogs.get(i).getFromPortTicket();

                ticketType.setText("Τύπος: " + localStorageLogs.get(i).getTicketType());

                String isoFormattedDateTimeCheckIn =localStorageLogs.get(i).getDateTimeCheckIn();

                // The check-in time is cut down to "HH:mm". For example, an input ending in
                // "09:05" is shown as "09:05" with the date dropped.
                SimpleDateFormat inputFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");

                try {
                    Date         issuedTicketDate  = inputFormat.parse(isoFormattedDateTimeCheckIn);
                    outDateTimeCheckIn            = outputFormat.format(issuedTicketDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }//.try-catch
                ticketCheckInDateTime.setText(outDateTimeCheckIn);

                ticketAcceptAll.setText("AcceptAll: "+localStorageLogs.get(i).getAcceptAll());

                // A null ship code throws here. The outer catch then returns the row with only the
                // views set so far.
                Log.i("::::", "Size:" + localStorageLogs.get(i).getShipCodeTicket().length());

                String tmpShipCodeTicket="";
                // A ship code shorter than two characters gets a trailing space, so "5" becomes "5
                // " and "" becomes " ". Longer codes are used unchanged.
                if(localStorageLogs.get(i).getShipCodeTicket().length()<2){
                    tmpShipCodeTicket       ="";
                    tmpShipCodeTicket       =localStorageLogs.get(i).getShipCodeTicket()+" ";
                }else{
                    tmpShipCodeTicket       =localStorageLogs.get(i).getShipCodeTicket();
                }

                Log.i("LogsCustomAdapter", "Color is:" +ticketCheckINColor);


                // The summary joins the padded ship code, the formatted ticket date, the departure
                // port, the type and series-number, then the check-in time in parentheses after
                // five spaces.
                ticketResponse.setText(tmpShipCodeTicket+" "+outTicketDateTimeEisit+" "+localStorageLogs.get(i).getFromPortTicket()+" "+localStorageLogs.get(i).getTicketType()+" "+localStorageLogs.get(i).getTicketSeira()+"-"+localStorageLogs.get(i).getTicketAAEisit()+ "     ("+outDateTimeCheckIn + ")");

                // "R" gives red, "Y" gives the amber rgb(243,186,35) and "G" gives green. Any
                // other code keeps the layout's colour, and a null code throws into the outer
                // catch before the status text is set.
                if(ticketCheckINColor.equals("R")){
                    allInfoString.setTextColor(Color.RED);
                }
                if(ticketCheckINColor.equals("Y")){
                    allInfoString.setTextColor(Color.rgb(243,186,35));
                }
                if(ticketCheckINColor.equals("G")){
                    allInfoString.setTextColor(Color.GREEN);
                }

                allInfoString.setTypeface(Typeface.DEFAULT_BOLD);
                // Status code and message are joined with a dash; status 1 and message "OK" give
                // "1-OK".
                allInfoString.setText(ticketCheckINStatus+"-"+ticketCheckINMsg);

        }catch (Exception exc){
            // Any exception leaves the row partly filled, but the row is still returned.
            String msg=exc.getMessage();
         }

        return allLogs;
    }

    /**
     * A position outside localStorageLogs is ignored. directVessels and directPorts must also hold
     * that position, or their remove throws after the log entry is already gone.
     */
    public void removeItem(final int position){
        Log.i("Action Button","TicketsCustomAdapter.java");

        Log.i("Action Button","Position:"+position);
        if(position>=0 && position<localStorageLogs.size()){
            Log.i("Action Button","TicketsCustomAdapter.java, position:"+position);

            localStorageLogs.remove(position);
            // The maps hold list indexes: the removed one's entry goes, those above it move down.
            Utils.removeIndex(vesselHashMapBarCode, position);
            directVessels.remove(position);
            Utils.removeIndex(portHashMap, position);
            directPorts.remove(position);

            // Makes the ListView ask getCount and getView again, so the rows reflect the shortened
            // list.
            notifyDataSetChanged();
        }//.if
    }//removeItem
}
