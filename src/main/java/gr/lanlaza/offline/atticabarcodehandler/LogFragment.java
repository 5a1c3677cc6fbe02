/*
 * Shows the direct-mode local storage logs in a list. onCreateView builds the LogsCustomAdapter
 * once, from MainClass's log list and its vessel and port lists and maps. updateListView tells the
 * adapter to redraw. Before onCreateView runs, adapter is null and updateListView does nothing.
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

public class LogFragment extends Fragment {

    private ListView listView;
    private LogsCustomAdapter adapter;
    MainClass main;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        listView = (ListView) view.findViewById(R.id.localStorageLogsListView);
        main = ((CHECKIN) getActivity().getApplication()).getMain();

        // The application context, not the activity, is given to the adapter.
        adapter = new LogsCustomAdapter(getActivity().getApplicationContext(),main.getDirectLocalStorageLogs(),main.getDirectVesselsMapBarCode(), main.getDirectVessels(),
                main.getDirectPortsMap(),main.getDirectPorts());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap passes the row position to removeItem.
                removeItem(position);
            }
        });

        return view;
    }

    public void updateListView(){
        if (adapter != null)
        {
            Log.i("Action Button", "updateListView");
            adapter.notifyDataSetChanged();
        }
    }
    public void removeItem(int position)
    {
        if (adapter != null)
        {
            // Positions outside 0 to count minus 1 are ignored.
            if(position >= 0 && position < adapter.getCount())
            {
                Log.i("Action Button", "removeItem:"+position);
            }
        }
    }
}
