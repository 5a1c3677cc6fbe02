/*
 * Shows stored tickets as list rows and keeps the vessel and port collections in step with them
 * when a row is removed. getCount takes the row count from the ticket list. getView builds each
 * row from the ticket at that position, reformats its two timestamps and joins its fields into one
 * summary line. removeItem deletes the same index from all five collections and then asks the list
 * to redraw. The collections are held by reference, so the caller sees every removal.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.content.Context;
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

public class TicketsCustomAdapter extends BaseAdapter {

    Context context;
    ArrayList<TicketsStorage> localStorageTickets;
    HashMap<String, Integer> vesselHashMapBarCode;
    ArrayList<DirectVessel> directVessels;
    HashMap<String, Integer> portHashMap;
    ArrayList<DirectPort> directPorts;
    LayoutInflater inflater;

    /**
     * The raw types let any list or map in. If the ticket list holds another element type, the
     * failure only comes when getView reads a ticket, and its catch swallows it, leaving a row
     * with no text set.
     */
    public TicketsCustomAdapter(Context applicationContext, ArrayList localStorageTickets,
                                HashMap vesselHashMapBarCode, ArrayList directVessels,
                                HashMap portHashMap, ArrayList directPorts) {
        this.context = applicationContext;
        this.localStorageTickets = localStorageTickets;
        this.vesselHashMapBarCode = vesselHashMapBarCode;
        this.directVessels = directVessels;
        this.portHashMap = portHashMap;
        this.directPorts = directPorts;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // A null ticket list throws here and falls through to return 0, so the list shows as
        // empty.
        try {
            return localStorageTickets.size();
        }catch (Exception e){
        e.getMessage();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the ticket at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The view passed in for reuse is replaced, so each call inflates a fresh row. With a null
        // parent, the root layout's own layout parameters are not applied.
        view = inflater.inflate(R.layout.tickets_storage_listview_activity, null);
        TextView allInfoString = (TextView)view.findViewById(R.id.allInfoString);

        TextView ticketNo = (TextView)view.findViewById(R.id.ticketNo);
        TextView ticketSwEmbarked = (TextView)view.findViewById(R.id.ticketSwEmbarked);
        TextView ticketDateTime = (TextView)view.findViewById(R.id.ticketDateTime);
        TextView ticketVesselCodeDescr = (TextView)view.findViewById(R.id.ticketVesselCodeDescr);
        TextView ticketFromPort = (TextView)view.findViewById(R.id.ticketFromPort);
        TextView ticketType = (TextView)view.findViewById(R.id.ticketType);
        TextView ticketCheckInDateTime = (TextView)view.findViewById(R.id.ticketCheckInDateTime);
        TextView ticketAcceptAll = (TextView)view.findViewById(R.id.ticketAcceptAll);
        this.localStorageTickets = localStorageTickets;
        this.vesselHashMapBarCode = vesselHashMapBarCode;
        this.directVessels = directVessels;
        this.portHashMap = portHashMap;
        this.directPorts = directPorts;
        // Any exception in this block, such as a position past the end or a null ship code, stops
        // filling at that point. The row is still returned with whatever text was set before it.
        try{

            // The heading joins series and number with a colon, while the summary below joins them
            // with a hyphen.
            ticketNo.setText(localStorageTickets.get(position).getTicketSeira()+": "+localStorageTickets.get(position).getTicketAAEisit());
            ticketSwEmbarked.setText("Επιβ: "+localStorageTickets.get(position).getSwEmbarked());
            ticketDateTime.setText(localStorageTickets.get(position).getTicketDateTimeEisit());
            String timestampiTicket = localStorageTickets.get(position).getTicketDateTimeEisit();
            // Changes the entry timestamp from year first to day first. parse reads from the start
            // of the string, so a value with seconds after the minutes still parses and the
            // seconds are dropped.
            SimpleDateFormat inputFormatEisit = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat outputFormatEisit = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String reformattedStrEisit = "";

            // A null value or another layout makes parse throw. reformattedStrEisit then stays
            // empty and the summary has a blank date slot, while the raw value set on
            // ticketDateTime is unaffected.
            try {
                Date date = inputFormatEisit.parse(timestampiTicket);
                reformattedStrEisit = outputFormatEisit.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ticketType.setText("Τύπος: "+localStorageTickets.get(position).getTicketType());
            String timestampiCheckIn = localStorageTickets.get(position).getDateTimeCheckIn();
            SimpleDateFormat inputFormatCheckIn = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Only the hours and minutes of the check-in are kept, so an input ending 09:05 shows
            // 09:05.
            SimpleDateFormat outputFormatCheckIn = new SimpleDateFormat("HH:mm");
            String reformattedStrCheckIn = "";

            // On a parse failure the check-in text stays empty and the summary ends in "()".
            try {
                Date date = inputFormatCheckIn.parse(timestampiCheckIn);
                reformattedStrCheckIn = outputFormatCheckIn.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ticketCheckInDateTime.setText(reformattedStrCheckIn);
            ticketAcceptAll.setText("AcceptAll: "+localStorageTickets.get(position).getAcceptAll());

            //for deficient shipCodes
            String sCode = "";


                // The log call already reads length(), so a null ship code throws here, before the
                // padding, and the summary line is never set.
                Log.i("::::","Size:"+localStorageTickets.get(position).getShipCodeTicket().length());
                // A code of zero or one character gets one trailing space: "A" becomes "A " and ""
                // becomes " ". "AB" or anything longer stays as it is.
                if (localStorageTickets.get(position).getShipCodeTicket().length() < 2) {
                    sCode = localStorageTickets.get(position).getShipCodeTicket() + " ";
                }else{
                    sCode = localStorageTickets.get(position).getShipCodeTicket();
                }


            // The order is code, entry date, departure port, type and series-number, then five
            // spaces and the check-in time in brackets. A one-character code plus the separator
            // leaves two spaces before the date.
            allInfoString.setText(
                                    sCode + " "
                                    + reformattedStrEisit + " "
                                    + localStorageTickets.get(position).getFromPortTicket() + " "
                                    + localStorageTickets.get(position).getTicketType() + " "
                                    + localStorageTickets.get(position).getTicketSeira() + "-"
                                    + localStorageTickets.get(position).getTicketAAEisit()+
                                    "     (" + reformattedStrCheckIn+")"
            );


        }catch (Exception e){
            e.getMessage();
        }

        return view;
    }

    /**
     * Positions outside the ticket list are ignored. directVessels and directPorts are trimmed at
     * the same index, so they must stay index-aligned with the tickets and be at least as long, or
     * remove throws. The maps hold list indexes: the entry of the removed index goes, and those
     * above it move down by one.
     */
    public void removeItem(int position){
        Log.i("Action Button", "TicketsCustomAdapter.java");
        Log.i("Action Button", "Position:"+position);
        // A position below zero, or at or past the size, does nothing, not even a redraw.
        if (position >=0 &&position<localStorageTickets.size()){
            Log.i("Action Button", "TicketsCustomAdapter.java, position:"+position);
            // Removal runs in this order. If a later list is too short and throws, the collections
            // before it have already been trimmed.
            localStorageTickets.remove(position);
            Utils.removeIndex(vesselHashMapBarCode, position);
            directVessels.remove(position);
            Utils.removeIndex(portHashMap, position);
            directPorts.remove(position);
            // The redraw comes after all five collections are trimmed, since getCount reads the
            // ticket list size.
            notifyDataSetChanged();
        }

    }
}
