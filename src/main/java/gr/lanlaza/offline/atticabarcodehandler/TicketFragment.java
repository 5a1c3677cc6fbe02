/*
 * Shows the local-storage tickets in a list whose adapter is built from the application's
 * MainClass data: tickets, vessels, vessel barcode map, ports and ports map. The adapter is
 * created in onCreateView, so updateListView and removeItem do nothing until that has run, because
 * both first check that the adapter is non-null. A tapped row passes its position to removeItem.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * This class provides the Fragment that holds the Local Storage Tickets.
 */
public class TicketFragment extends Fragment {

    private TicketsCustomAdapter adapter;
    private ListView listView;

    MainClass main;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);
        listView = (ListView) view.findViewById(R.id.localStorageTicketsListView);
        this.main = ((CHECKIN)getActivity().getApplication()).getMain();
        // The adapter gets the application context rather than the activity.
        adapter = new TicketsCustomAdapter(getActivity().getApplicationContext(), this.main.getDirectLocalStorageTickets(),
                this.main.getDirectVesselsMapBarCode(), this.main.getDirectVessels(), this.main.getDirectPortsMap(), this.main.getDirectPorts());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                removeItem(position);
            }
        });

        return view;
    }


    public void updateListView(){
        // Before onCreateView has run, the adapter is null and the refresh is skipped.
        if (adapter != null){
            Log.i("Action Button", "updateListView");
            adapter.notifyDataSetChanged();
        }
    }

    public void removeItem(int pos){
        // Accepts only positions from 0 to count minus one; for example, with 5 rows, position 5
        // is ignored.
        if(this.adapter != null && pos >= 0 && pos < this.adapter.getCount()) {
            Log.i("Action Button", "removeItem:" + pos);
        }
    }


}
