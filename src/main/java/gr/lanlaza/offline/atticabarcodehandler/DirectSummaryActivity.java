/*
 * Shows a summary of check-in counts per category and category group, comparing a previous and a
 * current check-in column. onCreate binds the text views, reads the "BoardOrPort" extra and calls
 * getData. getData fetches the summaries through the shared MainClass on a background thread
 * behind a progress dialog. After a 300 ms delay on the UI thread, it fills the per-category rows
 * and the group and grand totals. All data moves through the application's MainClass instance: it
 * is filled by getDirectModeSummaries, read back with getDirectSummaries, and given the formatted
 * lines with setDirectSummariesList. getInt and getValue turn arbitrary objects into an int or
 * string, falling back to 0 or "".
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen activity; it holds no summary data of its own beyond what is read from main and written
 * into the views.
 */
public class DirectSummaryActivity extends AppCompatActivity {

    /**
     * Each category has a label view, a Prev view and a Curr view. The totals rows follow the same
     * label, Prev and Curr pattern for passengers, small vehicles, big vehicles, others and the
     * grand total.
     */
    TextView passengersPrevCheckInTitle,passengersPrevCheckIn,passengersCurrCheckIn,vehiclesPrevCheckIn,vehiclesCurrCheckIn,
            vehicles_evPrevCheckIn, vehicles_evCurrCheckIn,bikesPrevCheckIn,bikesCurrCheckIn,trucksPrevCheckIn,
            trucksCurrCheckIn, bussesPrevCheckIn, bussesCurrCheckIn, camperMiniBusPrevCheckIn, camperMiniBusCurrCheckIn,
            trailersCaravanPrevCheckIn, trailersCaravanCurrCheckIn, totalPrevCheckIn, totalCurrCheckIn,
            totalPassengersPrevCheckIn,totalPassengersCurrCheckIn,totalSmallVehiclesPrevCheckIn ,totalSmallVehiclesCurrCheckIn ,
            totalBigVehiclesPrevCheckIn ,totalBigVehiclesCurrCheckIn , totalOthersPrevCheckIn ,totalOthersCurrCheckIn,
            totalSmallVehicles,totalBigVehicles,totalOthers,vehicles,vehicles_ev, bikes,trucks, busses, camperMiniBus,
            trailersCaravan, othersPetsOnBoardPrevCheckIn,
            othersPetsOnBoardCurrCheckIn, othersParcelsPrevCheckIn, othersParcelsCurrCheckIn, othersPetsOnBoard,
            othersParcels, passengers, directSummeryInfo ,othersPrepaidServices ,othersPrepaidServicesPrevCheckIn ,
            othersPrePaidServicesCurrCheckIn, total;

    Button backButton;

    /**
     * Set in onPreExecute and cleared through progressDialogNull after dismissal, so onPostExecute
     * dismisses it at most once.
     */
    ProgressDialog pd;
    /**
     * Shared state object taken from the application; it carries the summaries, route info, error
     * text and UI strings used below.
     */
    MainClass main;

    AppVersion version = new AppVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.direct_activity_summary);

        //Common Class for variables/methods
        main = ((CHECKIN) this.getApplication()).getMain();

        passengersPrevCheckInTitle = (TextView) findViewById(R.id.passengersPrevCheckInTitle);
        totalPassengersPrevCheckIn = (TextView) findViewById(R.id.totalPassengersPrevCheckIn);
        totalPassengersCurrCheckIn = (TextView) findViewById(R.id.totalPassengersCurrCheckIn);
        totalSmallVehicles = (TextView) findViewById(R.id.totalSmallVehicles);
        totalSmallVehiclesPrevCheckIn = (TextView) findViewById(R.id.totalSmallVehiclesPrevCheckIn);
        totalSmallVehiclesCurrCheckIn = (TextView) findViewById(R.id.totalSmallVehiclesCurrCheckIn);
        totalBigVehicles = (TextView) findViewById(R.id.totalBigVehicles);
        totalBigVehiclesPrevCheckIn = (TextView) findViewById(R.id.totalBigVehiclesPrevCheckIn);
        totalBigVehiclesCurrCheckIn = (TextView) findViewById(R.id.totalBigVehiclesCurrCheckIn);
        totalOthers = (TextView) findViewById(R.id.totalOthers);
        totalOthersPrevCheckIn = (TextView) findViewById(R.id.totalOthersPrevCheckIn);
        totalOthersCurrCheckIn = (TextView) findViewById(R.id.totalOthersCurrCheckIn);
        directSummeryInfo = (TextView) findViewById(R.id.directSummaryInfo);
        passengers = (TextView) findViewById(R.id.passengers);
        passengersPrevCheckIn = (TextView) findViewById(R.id.passengersPrevCheckIn);
        passengersCurrCheckIn = (TextView) findViewById(R.id.passengersCurrCheckIn);
        vehicles = (TextView) findViewById(R.id.vehicles);
        vehiclesPrevCheckIn = (TextView) findViewById(R.id.vehiclesPrevCheckIn);
        vehiclesCurrCheckIn = (TextView) findViewById(R.id.vehiclesCurrCheckIn);
        vehicles_ev = (TextView) findViewById(R.id.vehicles_ev);
        vehicles_evPrevCheckIn = (TextView) findViewById(R.id.vehicles_evPrevCheckIn);
        vehicles_evCurrCheckIn = (TextView) findViewById(R.id.vehicles_evCurrCheckIn);
        bikes = (TextView) findViewById(R.id.bikes);
        bikesPrevCheckIn = (TextView) findViewById(R.id.bikesPrevCheckIn);
        bikesCurrCheckIn = (TextView) findViewById(R.id.bikesCurrCheckIn);
        trucks = (TextView) findViewById(R.id.trucks);
        trucksPrevCheckIn = (TextView) findViewById(R.id.trucksPrevCheckIn);
        trucksCurrCheckIn = (TextView) findViewById(R.id.trucksCurrCheckIn);
        busses =(TextView) findViewById(R.id.busses);
        bussesPrevCheckIn = (TextView) findViewById(R.id.bussesPrevCheckIn);
        bussesCurrCheckIn = (TextView) findViewById(R.id.bussesCurrCheckIn);
        camperMiniBus = (TextView) findViewById(R.id.camperMiniBus);
        camperMiniBusPrevCheckIn = (TextView) findViewById(R.id.camperMiniBusPrevCheckIn);
        camperMiniBusCurrCheckIn = (TextView) findViewById(R.id.camperMiniBusCurrCheckIn);
        trailersCaravan = (TextView) findViewById(R.id.trailersCaravan);
        trailersCaravanPrevCheckIn = (TextView) findViewById(R.id.trailersCaravanPrevCheckIn);
        trailersCaravanCurrCheckIn = (TextView) findViewById(R.id.trailersCaravanCurrCheckIn);
        othersPrepaidServices = (TextView) findViewById(R.id.othersPrepaidServices);
        othersPrepaidServicesPrevCheckIn = (TextView) findViewById(R.id.othersPrepaidServicesPrevCheckIn);
        othersPrePaidServicesCurrCheckIn = (TextView) findViewById(R.id.othersPrePaidServicesCurrCheckIn);
        othersPetsOnBoard = (TextView) findViewById(R.id.othersPetsOnBoard);
        othersPetsOnBoardPrevCheckIn = (TextView) findViewById(R.id.othersPetsOnBoardPrev);
        othersPetsOnBoardCurrCheckIn = (TextView) findViewById(R.id.othersPetsOnBoardCurr);
        othersParcels = (TextView) findViewById(R.id.othersParcels);
        othersParcelsPrevCheckIn = (TextView) findViewById(R.id.othersParcelsPrevCheckIn);
        othersParcelsCurrCheckIn = (TextView) findViewById(R.id.othersParcelsCurrCheckIn);
        total = (TextView) findViewById(R.id.total);
        totalPrevCheckIn = (TextView) findViewById(R.id.totalPrevCheckIn);
        totalCurrCheckIn = (TextView) findViewById(R.id.totalCurrCheckIn);
        backButton = (Button) findViewById(R.id.backButton);
        // Keeps the button label in its own casing instead of the theme's all-caps style.
        backButton.setAllCaps(false);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Despite the log text, the click only calls onBackPressed, which by default
                // finishes this screen; nothing is sent or saved here.
                Log.i("Button Pressed " , "Save Button Pressed, so Send Request... Save Data.... and Go to Direct CheckIN View ");

                // Back Button
                onBackPressed();
            }
        });

        // The starting intent must carry extras with "BoardOrPort". The value "OnPort" hides the
        // previous-check-in column after loading; any other value shows it.
        final String board_port = getIntent().getExtras().getString("BoardOrPort");

        Log.i("DirectSummary :", board_port);

        // Only starting the task and setting the route text happen inside this try. Exceptions
        // thrown later, in the background work or in the delayed runnable, are not caught here.
        try{
            getData(board_port);
            // Runs as soon as execute returns, so the route info appears before the summaries have
            // arrived.
            directSummeryInfo.setText(main.getDirectSelectedRouteInfo());

        }catch (Exception e){
            showErrorDialog("DirectSummaryActivity: "+e.getMessage());
            e.printStackTrace();
        }

        translateFields();
    }

    /**
     * Clearing pd makes the null check in onPostExecute skip a second dismiss.
     */
    public void progressDialogNull(){
        this.pd = null;
    }

    /**
     * Runs main.getDirectModeSummaries(board_port) off the UI thread, then renders the results.
     * The task passes nothing through its result; main is the only channel between the background
     * step and the rendering step.
     */
    public void getData(final String board_port){

        final AsyncTask<Void, Void, Void> getSummariesAsync = new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before doInBackground, so the dialog is
                // visible for the whole fetch.
                pd = main.createProgressDialog(DirectSummaryActivity.this);
                pd.show();
            }





            @Override
            protected Void doInBackground(Void... params) {

                Log.i("doInBackground", "doInBackground ONE");

                // Any results are left in main; doInBackground returns null and onPostExecute
                // reads main.getDirectSummaries() instead.
                main.getDirectModeSummaries(board_port);


                return null;
            }



            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(Void result){

                // Final so the delayed runnable can capture it; it collects one "descr - prev -
                // curr" line per summary.
                final List<String> summaryList = new ArrayList<String>();
                Log.i("onPostExecute", "onPostExecute TWO");

                // Dismisses the dialog before the 300 ms delay, so the screen is briefly undimmed
                // before the views update.
                if(pd!=null){
                    pd.dismiss();
                    progressDialogNull();
                }


                // Waiting 300 ms to continue...
                android.os.Handler handler = new android.os.Handler();
                // The no-argument Handler binds to the looper of the calling thread, which is the
                // UI thread in onPostExecute, so the runnable may touch views.
                handler.postDelayed(new Runnable() {
                    public void run(){
                        Log.i("onPostExecute Del", "onPostExecute Delay 300ms");
                        // Running sums for the four group totals; they start at 0 on every run of
                        // the runnable.
                        int totPassPrev=0, totPassCurr=0, totSmallVehPrev=0, totSmallVehCurr=0, totBigVehPrev=0,
                                totBigVehCurr=0, totOthersPrev=0, totOthersCurr=0;



                        // The list size is re-read from main on every pass. For an empty list no
                        // view is written, so every count keeps its layout text.
                        for(int i=0; i< main.getDirectSummaries().size(); i++){

                            Log.i("TEST", "Summaries Array");

                            // Every summary goes into summaryList, including ones whose
                            // description matches none of the rows below.
                            summaryList.add(main.getDirectSummaries().get(i).getCategoryDescr()+" - "+ main.getDirectSummaries().get(i).getCategoryPrevCheckIn() +" - "+ main.getDirectSummaries().get(i).getCategoryCurrCheckIn());

                            // Calculate total of Passenger Only Categories
                            if (main.getDirectSummaries().get(i).getCategoryGroup().equals("0")) {
                                // Group "0" rows feed the passenger totals. Prev and Curr must be
                                // decimal integer strings; parseInt throws otherwise and nothing
                                // here catches it. Example: two group "0" rows with prev "12" and
                                // "3" give totPassPrev 0 → 12 → 15.
                                totPassPrev = totPassPrev + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                totPassCurr = totPassCurr + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            // Written on every pass, so after the loop each total view shows the
                            // final sum.
                            totalPassengersPrevCheckIn.setText(""+totPassPrev);
                            totalPassengersCurrCheckIn.setText(""+totPassCurr);
                            // Calculate total of Small Vehicle Categories
                            if (main.getDirectSummaries().get(i).getCategoryGroup().equals("1")) {
                                // Group "1" rows feed the small-vehicle totals in the same way.
                                totSmallVehPrev = totSmallVehPrev + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                totSmallVehCurr = totSmallVehCurr + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            totalSmallVehiclesPrevCheckIn.setText(""+totSmallVehPrev);
                            totalSmallVehiclesCurrCheckIn.setText(""+totSmallVehCurr);

                            // Calculate total of Big Vehicle Categories
                            if (main.getDirectSummaries().get(i).getCategoryGroup().equals("2")) {
                                // Group "2" rows feed the big-vehicle totals.
                                totBigVehPrev = totBigVehPrev + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                totBigVehCurr = totBigVehCurr + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            totalBigVehiclesPrevCheckIn.setText(""+totBigVehPrev);
                            totalBigVehiclesCurrCheckIn.setText(""+totBigVehCurr);

                            // Calculate total of Others Categories
                            if (main.getDirectSummaries().get(i).getCategoryGroup().equals("9")) {
                                // Group "9" rows feed the others totals. Rows in any other group
                                // count toward none of the four totals, nor the grand total.
                                totOthersPrev = totOthersPrev + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                totOthersCurr = totOthersCurr + Integer.parseInt(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            totalOthersPrevCheckIn.setText(""+totOthersPrev);
                            totalOthersCurrCheckIn.setText(""+totOthersCurr);


                            // Calculate the Totals
                            int totPrevCheckIn = totPassPrev+totSmallVehPrev+totBigVehPrev+totOthersPrev;
                            int totCurrCheckIn = totPassCurr+totSmallVehCurr+totBigVehCurr+totOthersCurr;
                            // The grand totals are the sum of the four group sums so far. Example:
                            // passengers 15, small 4, big 2, others 1 gives 22.
                            totalPrevCheckIn.setText(String.valueOf(totPrevCheckIn));
                            totalCurrCheckIn.setText(String.valueOf(totCurrCheckIn));


                            // Category rows are matched by exact description text. A description
                            // with any difference fills no row, though it still counts in its
                            // group total and in summaryList.
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("ΕΠΙΒΑΤΕΣ")){
                                passengers.setText(main.getDirectSummaries().get(i).getCategoryDescr());
                                passengersPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                passengersCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("ΑΥΤΟΚΙΝΗΤΑ (ΘΕΣΕΙΣ)")){
                                // The label is the text before the parenthesised part: charPos - 1
                                // also drops the space before "(". Since the equals check above
                                // guarantees "(" is present, charPos is at least 1.
                                int charPos = main.getDirectSummaries().get(i).getCategoryDescr().indexOf("(");
                                vehicles.setText(main.getDirectSummaries().get(i).getCategoryDescr().substring(0,charPos-1));
                                vehiclesPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                vehiclesCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("EV AYTOKINHTA (ΘΕΣΕΙΣ)")){
                                int charPos = main.getDirectSummaries().get(i).getCategoryDescr().indexOf("(");
                                vehicles_ev.setText(main.getDirectSummaries().get(i).getCategoryDescr().substring(0,charPos-1));
                                vehicles_evPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                vehicles_evCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("ΜΗΧΑΝΑΚΙΑ (ΘΕΣΕΙΣ)")){
                                int charPos = main.getDirectSummaries().get(i).getCategoryDescr().indexOf("(");
                                bikes.setText(main.getDirectSummaries().get(i).getCategoryDescr().substring(0,charPos-1));
                                bikesPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                bikesCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("ΦΟΡΤΗΓΑ (ΜΕΤΡΑ)")){
                                int charPos = main.getDirectSummaries().get(i).getCategoryDescr().indexOf("(");
                                trucks.setText(main.getDirectSummaries().get(i).getCategoryDescr().substring(0,charPos-1));
                                trucksPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                trucksCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("ΛΕΩΦΟΡΕΙΑ (ΜΕΤΡΑ)")){
                                int charPos = main.getDirectSummaries().get(i).getCategoryDescr().indexOf("(");
                                busses.setText(main.getDirectSummaries().get(i).getCategoryDescr().substring(0,charPos-1));
                                bussesPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                bussesCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("CAMPER/MINIBUS (ΜΕΤΡΑ)")){
                                int charPos = main.getDirectSummaries().get(i).getCategoryDescr().indexOf("(");
                                camperMiniBus.setText(main.getDirectSummaries().get(i).getCategoryDescr().substring(0,charPos-1));
                                camperMiniBusPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                camperMiniBusCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("TRAILERS/CARAVANS (ΜΕΤΡΑ)")){
                                // Example: "(" sits at index 18 here, so substring(0, 17) yields
                                // "TRAILERS/CARAVANS".
                                int charPos = main.getDirectSummaries().get(i).getCategoryDescr().indexOf("(");
                                trailersCaravan.setText(main.getDirectSummaries().get(i).getCategoryDescr().substring(0, charPos - 1));
                                trailersCaravanPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                trailersCaravanCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }

                            // These three rows have no parenthesised part, so the full description
                            // is used as the label.
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("PREPAID SERVICES")){
                                othersPrepaidServices.setText(main.getDirectSummaries().get(i).getCategoryDescr());
                                othersPrepaidServicesPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                othersPrePaidServicesCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("PETS ON BOARD")){
                                othersPetsOnBoard.setText(main.getDirectSummaries().get(i).getCategoryDescr());
                                othersPetsOnBoardPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                othersPetsOnBoardCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                            if(main.getDirectSummaries().get(i).getCategoryDescr().equals("ΔΕΜΑΤΑ")){
                                othersParcels.setText(main.getDirectSummaries().get(i).getCategoryDescr());
                                othersParcelsPrevCheckIn.setText(main.getDirectSummaries().get(i).getCategoryPrevCheckIn());
                                othersParcelsCurrCheckIn.setText(main.getDirectSummaries().get(i).getCategoryCurrCheckIn());
                            }
                        }

                        Log.i("AFTER FOR", "AFTER FOR Loop");
                        // Show JSON Error Messages
                        if(main.jsonErrorDescr!=null && !main.jsonErrorDescr.isEmpty()){
                            // Shown after the rows are filled, so the dialog appears over whatever
                            // data did arrive.
                            showErrorDialog(main.jsonErrorDescr);
                        }

                        // Stores the formatted lines on main once the loop has finished.
                        main.setDirectSummariesList(summaryList);

                        // For "OnPort", every Prev value is blanked, including the group and grand
                        // totals computed above. INVISIBLE keeps the title's layout space, so the
                        // columns do not shift.
                        if(board_port.equals("OnPort")){
                                passengersPrevCheckInTitle.setVisibility(View.INVISIBLE);
                                passengersPrevCheckIn.setText("");
                                vehiclesPrevCheckIn.setText("");
                                vehicles_evPrevCheckIn.setText("");
                                bikesPrevCheckIn.setText("");
                                trucksPrevCheckIn.setText("");
                                bussesPrevCheckIn.setText("");
                                camperMiniBusPrevCheckIn.setText("");
                                trailersCaravanPrevCheckIn.setText("");
                                totalPassengersPrevCheckIn.setText("");
                                totalSmallVehiclesPrevCheckIn.setText("");
                                totalBigVehiclesPrevCheckIn.setText("");
                                othersPrepaidServicesPrevCheckIn.setText("");
                                othersPetsOnBoardPrevCheckIn.setText("");
                                othersParcelsPrevCheckIn.setText("");
                                totalOthersPrevCheckIn.setText("");
                                totalPrevCheckIn.setText("");

                        }else{
                            // Any other value makes the title visible again, undoing an earlier
                            // INVISIBLE.
                            passengersPrevCheckInTitle.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
            }
        };
        getSummariesAsync.execute((Void[])null);
    }

    public void saveSettings(){

    }

    /**
     * Builds a cancelable alert with the app's "error" string as the title and an OK button that
     * simply cancels it. Callers include the onCreate catch and the delayed runnable.
     */
    public void showErrorDialog(String message){
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(this).create();
        // Depends on main.getAppStrings() holding an "error" entry for the title text.
        String title = main.getAppStrings().get("error");
        int icon = R.drawable.cancel;

        alertDialog.setCancelable(true);


        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(icon);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public void translateFields(){
    }

    /*
    * @name getInt
    * @parameters Object newid
    * @return int value
    * */
    public int getInt(Object newid){
        // A null argument becomes "" via getValue and yields 0. Non-numeric text, decimals such as
        // "3.5", and values outside the int range such as "99999999999" make parseInt throw, and
        // the catch returns 0. Example: "42" gives 42.
        if(getValue(newid).equals(""))
            return 0;
        try{
            int newint = Integer.parseInt(getValue(newid));
            return newint;
        }
        // this is executed if the value doesn't contain a number
        catch(NumberFormatException e){
            return 0;
        }
    }

    /**
     * Returns "" for null and otherwise the object's toString(), so getInt can compare and parse
     * without its own null check.
     */
    public String getValue(Object newid) {
        if(newid == null)
            return "";
        else
            return newid.toString();
    }
}
