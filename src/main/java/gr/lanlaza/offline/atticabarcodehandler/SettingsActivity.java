package gr.lanlaza.offline.atticabarcodehandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

/**
 * This class provides the User interface that allows the control of various (independent) modules.
 */
public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{



    /**
     * Supplies the version text shown in versionValue.
     */
    AppVersion version = new AppVersion();
    ProgressDialog pd;

    /* GUI FIELDS */
    Button saveButton;
    Button exitButton;
    Button refreshButton;
    TextView versionValue;
    TextView versionLabel;
    TextView wsURLValue;
    TextView wsURLLabel;
    RadioGroup modeRadio;
    RadioGroup ignoreRadio;
    Switch enableScannerHttpReqURL;
    RadioGroup barcodeRadio;
    TextView statusText;
    TextView requestURL;

    TextView primary_Date;
    TextView primary_Time;
    TextView primary_Port;
    TextView primary_Vessel;

    TextView optional1_Date;
    TextView optional1_Time;
    TextView optional1_Port;
    TextView optional1_Vessel;

    TextView optional2_Date;
    TextView optional2_Time;
    TextView optional2_Port;
    TextView optional2_Vessel;

    MainClass main;

    /**
     * This method initializes the class. It is called when the Activity is created.
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        // The shared MainClass comes from the CHECKIN application object, so settings changed here
        // are seen by every screen that reads it.
        this.main = ((CHECKIN)this.getApplication()).getMain();

        // Init GUI fields
        this.saveButton = (Button)findViewById(R.id.saveButton);
        this.exitButton = (Button)findViewById(R.id.exitButton);
        this.refreshButton = (Button)findViewById(R.id.refreshButton);
        this.versionValue = (TextView)findViewById(R.id.versionValue);
        this.versionLabel = (TextView)findViewById(R.id.versionLabel);
        this.wsURLValue = (TextView)findViewById(R.id.wsURLValue);
        this.wsURLLabel = (TextView)findViewById(R.id.wsURLLabel);
        this.modeRadio = (RadioGroup)findViewById(R.id.modeRadioGroup);
        this.ignoreRadio = (RadioGroup)findViewById(R.id.ignoreRadioGroup);
        this.enableScannerHttpReqURL = (Switch) findViewById(R.id.enableScannerHttpReqURL);
        this.barcodeRadio = (RadioGroup)findViewById(R.id.barcodeRadioGroup);
        this.statusText = (TextView)findViewById(R.id.statusText);
        this.requestURL = (TextView)findViewById(R.id.httpReq);

        this.primary_Date = (TextView)findViewById(R.id.primary_Date);
        this.primary_Time = (TextView)findViewById(R.id.primary_Time);
        this.primary_Port = (TextView)findViewById(R.id.primary_Port);
        this.primary_Vessel = (TextView)findViewById(R.id.primary_Vessel);

        this.optional1_Date = (TextView)findViewById(R.id.optional1_Date);
        this.optional1_Time = (TextView)findViewById(R.id.optional1_Time);
        this.optional1_Port = (TextView)findViewById(R.id.optional1_Port);
        this.optional1_Vessel = (TextView)findViewById(R.id.optional1_Vessel);


        this.optional2_Date = (TextView)findViewById(R.id.optional2_Date);
        this.optional2_Time = (TextView)findViewById(R.id.optional2_Time);
        this.optional2_Port = (TextView)findViewById(R.id.optional2_Port);
        this.optional2_Vessel = (TextView)findViewById(R.id.optional2_Vessel);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.saveButton.setAllCaps(false);
        this.saveButton.setAllCaps(false);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        this.refreshButton.setAllCaps(false);
        this.refreshButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh runs only after a local server URL has been stored; with an empty URL
                // the button does nothing.
                if(!"".equalsIgnoreCase(main.getNodeWsURL()))
                    doRefresh();
            }
        });


        this.exitButton.setAllCaps(false);
        this.exitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doExit();
            }
        });

        this.versionValue.setText("v: " + this.version.getVersion());
        // The stored mode, ignore and barcode values are child indexes of their radio groups, e.g.
        // "2" checks the third button. An empty or unparsable value becomes 0, and it must stay
        // below getChildCount() or getChildAt returns no view to check.
        this.modeRadio.check(this.modeRadio.getChildAt(this.getInt(this.main.getModeRadio())).getId());
        this.ignoreRadio.check(this.ignoreRadio.getChildAt(this.getInt(this.main.getIngoreRadio())).getId());
        this.barcodeRadio.check(this.barcodeRadio.getChildAt(this.getInt(this.main.getBarcodeRadio())).getId());
        // requestURL holds the local node URL, while wsURLValue holds the UTS URL; saveSettings
        // reads back only requestURL.
        this.requestURL.setText(this.main.getNodeWsURL());
        this.wsURLValue.setText(this.main.getUTSWsUrl());

        this.showDepartures();

        // The barcode options and the request URL start disabled; onScannerSwitchChange enables
        // them while the scanner switch is on.
        for(int i=0; i < this.barcodeRadio.getChildCount(); i++){
            ((RadioButton)this.barcodeRadio.getChildAt(i)).setEnabled(false);
        }
        this.requestURL.setEnabled(false);
    }

    /**
     * Copies the PRI, OP1 and OP2 departures into their rows. An optional departure whose date is
     * empty blanks its whole row, so leftover text from an earlier departure is not shown.
     */
    public void showDepartures(){
        Departure dep = this.main.getDeparture("PRI");
        this.primary_Date.setText(dep.getDepartureDate());
        this.primary_Time.setText(dep.getDepartureTime());
        this.primary_Port.setText(dep.getPortDescr());
        this.primary_Vessel.setText(dep.getVesselDescr());


        dep = this.main.getDeparture("OP1");
        if ("".equalsIgnoreCase(dep.getDepartureDate())){
            this.optional1_Date.setText("");
            this.optional1_Time.setText("");
            this.optional1_Port.setText("");
            this.optional1_Vessel.setText("");
        }else{
            this.optional1_Date.setText(dep.getDepartureDate());
            this.optional1_Time.setText(dep.getDepartureTime());
            this.optional1_Port.setText(dep.getPortDescr());
            this.optional1_Vessel.setText(dep.getVesselDescr());
        }

        dep = this.main.getDeparture("OP2");
        if ("".equalsIgnoreCase(dep.getDepartureDate())){
            this.optional2_Date.setText("");
            this.optional2_Time.setText("");
            this.optional2_Port.setText("");
            this.optional2_Vessel.setText("");
        }else{
            this.optional2_Date.setText(dep.getDepartureDate());
            this.optional2_Time.setText(dep.getDepartureTime());
            this.optional2_Port.setText(dep.getPortDescr());
            this.optional2_Vessel.setText(dep.getVesselDescr());
        }
    }


    /**
     * This method calls code that initializes the (local) program data.
     * Afterwards it calls the initialization of GUI fields.
     *
     */
    public void refreshData(){
        // Runs the fetches on the calling thread; doRefresh does the same work in the background.
        // Ports, departures and info are fetched only when the node reports alive after the vessel
        // fetch.
        if(!"".equalsIgnoreCase(this.main.getNodeWsURL())) {
            this.main.getUTSVessels(); // Get all Vessels
            if(this.main.isNodeWSAlive()) {
                this.main.getUTSPorts(); // Get all Ports
                this.main.getCheckInDepartures();  // Get all Departures
                this.main.getUTSInfo();

                this.wsURLValue.setText(this.main.getUTSWsUrl());
                this.requestURL.setText(this.main.getNodeWsURL());
                this.showDepartures();
            }else
                this.showErrorDialog("Communication error with the Local Server");
        }
    }

    /**
     * This method is invoked when the user wishes to exit.
     */
    public void doExit(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }



    /**
     * Switch handler: enables or disables every barcode option and the request URL field together,
     * so they always share one state.
     */
    public void onScannerSwitchChange(View v){
        if(this.enableScannerHttpReqURL.isChecked()){
            for(int i=0; i < this.barcodeRadio.getChildCount(); i++){
                ((RadioButton)this.barcodeRadio.getChildAt(i)).setEnabled(true);
            }
            this.requestURL.setEnabled(true);
        }else{
            for(int i=0; i < this.barcodeRadio.getChildCount(); i++){
                ((RadioButton)this.barcodeRadio.getChildAt(i)).setEnabled(false);
            }
            this.requestURL.setEnabled(false);
        }
    }


    /**
     * This method is invoked when the user chooses a mode. It stores the choice
     * and, when a local server URL is set, returns to the main screen.
     *
     * @param v
     */
    public void onModeRadioButtonClicked(View v){
        // The break sits inside each if, so an unchecked button falls through the later cases.
        // Because checked is the same value in each case, nothing is stored then.
        boolean checked = ((RadioButton) v).isChecked();

        switch(v.getId()) {
            case R.id.modeRadio_Choice0:
                if (checked){
                    this.main.setModeRadio("0");
                    break;
                }
            case R.id.modeRadio_Choice1:
                if (checked){
                    this.main.setModeRadio("1");
                    break;
                }
            case R.id.modeRadio_Choice2:
                if (checked){
                    this.main.setModeRadio("2");
                }
                break;
            default:
                break;
        }

        // With no local server URL the user stays here to enter one; otherwise the screen goes
        // back to MainActivity.
        if(!"".equals( this.main.getNodeWsURL())){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * This method is invoked when the user chooses an ignore option. It stores the choice
     * and, when a local server URL is set, returns to the main screen.
     *
     * @param v
     */
    public void onIgnoreRadioButtonClicked(View v){
        // Same fall-through rule as the mode handler: only a checked button stores a value.
        boolean checked = ((RadioButton) v).isChecked();

        switch(v.getId()) {
            case R.id.ignoreRadio_Choice0:
                if (checked){
                    this.main.setIngoreRadio("0");
                    break;
                }
            case R.id.ignoreRadio_Choice1:
                if (checked){
                    this.main.setIngoreRadio("1");
                    break;
                }
            case R.id.ignoreRadio_Choice2:
                if (checked){
                    this.main.setIngoreRadio("2");
                }
                break;
            default:
                break;
        }
        if(!"".equals( this.main.getNodeWsURL())){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * This method is invoked when the user chooses a barcode mode. It stores the choice
     * and, when a local server URL is set, returns to the main screen.
     *
     * @param v
     */
    public void onBarcodeRadioButtonClicked(View v){
        // Same fall-through rule as the mode handler: only a checked button stores a value.
        boolean checked = ((RadioButton) v).isChecked();

        switch(v.getId()) {
            case R.id.barcodeMode_Choice0:
                if (checked){
                    this.main.setBarcodeRadio("0");
                    break;
                }
            case R.id.barcodeMode_Choice1:
                if (checked){
                    this.main.setBarcodeRadio("1");
                }
                break;
            default:
                break;
        }
        if(!"".equals( this.main.getNodeWsURL())){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    public void progressDialogNull(){
       this.pd = null;
    }

    /**
     * The server calls run in doInBackground, off the UI thread. The dialog and all view updates
     * run in onPreExecute and onPostExecute on the UI thread.
     */
    public void doRefresh(){
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                pd = MainClass.createProgressDialog(SettingsActivity.this);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                main.getUTSVessels(); // Get all Vessels {the map}
                if(main.isNodeWSAlive()) {
                    main.getUTSPorts(); // Get all Ports {the map}
                    main.getCheckInDepartures(); // Get all Departures {the map}
                    main.getUTSInfo();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // pd is cleared after dismissal, here or in onDestroy, so a second completion or
                // a destroyed screen does not dismiss the same dialog again.
                if (pd!=null) {
                    pd.dismiss();
                    progressDialogNull();
                }
                // Created in onPostExecute, so the Handler posts to the UI thread; the results are
                // shown 300 ms after the dialog closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Liveness is checked again here, so the error dialog shows whenever the
                        // node is not alive when the delay ends, unless the screen is gone.
                        if(main.isNodeWSAlive()) {
                            wsURLValue.setText(main.getUTSWsUrl());
                            requestURL.setText(main.getNodeWsURL());
                            showDepartures();
                        }else if (!isFinishing() && !isDestroyed())
                            showErrorDialog("Communication error with the Local Server");
                    }
                }, 300);
            }
        };
        // The cast selects the varargs form; the parameters are not read.
        mTask.execute((Void[]) null);
    }

    /**
     * This method translates all app strings.
     */
    public void translateFields(){
        this.statusText.setText(this.main.getAppStrings().get("settings_prompt"));
        this.wsURLLabel.setHint(this.main.getAppStrings().get("prompt_ws_url"));
        this.saveButton.setText(this.main.getAppStrings().get("save"));
        this.versionLabel.setText(this.main.getAppStrings().get("version"));
    }

    /**
     * This method is invoked when the user wishes to reset the application's settings.
     */
    public void resetSettings(){
    }

    /**
     * This method displays a new popup window that shows a descriptive {error} message to the user.
     *
     * @param msg The message to be shown
     *
     */
    public void showErrorDialog(String msg){
        // The title comes from the app strings; a missing "error" key gives an empty title.
        AlertDialog alertDialog = new AlertDialog.Builder(
                SettingsActivity.this).create();

        // Setting Dialog Title
        alertDialog.setCancelable(true);
        alertDialog.setTitle(this.main.getAppStrings().get("error"));
        // Setting Dialog Message
        alertDialog.setMessage(msg);
        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.cancel);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel(); // Cancel Dialog
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * This method tries to save user's defined settings.
     */
    public void saveSettings(){
        Log.i("SettingsActivity", "saveSettings:" + this.requestURL.getText().toString());
        // A URL made only of whitespace counts as empty and nothing is saved.
        if("".equalsIgnoreCase(this.requestURL.getText().toString().trim()))
            this.showErrorDialog("Please provide the Internal WS URL");
        else {
            // Save to Prefs
            SharedPreferences.Editor e = this.main.getmPrefs().edit();
            // Each group is stored as the index of its checked button, e.g. "1" for the second
            // button; onCreate reads it back with getInt.
            e.putString("modeRadio", this.getValue(this.modeRadio.indexOfChild(findViewById(this.modeRadio.getCheckedRadioButtonId()))));
            e.putString("ignoreRadio", this.getValue(this.ignoreRadio.indexOfChild(findViewById(this.ignoreRadio.getCheckedRadioButtonId()))));
            e.putString("barcodeRadio", this.getValue(this.barcodeRadio.indexOfChild(findViewById(this.barcodeRadio.getCheckedRadioButtonId()))));
            e.putString("nodeWsURL", this.requestURL.getText().toString().trim());
            // commit writes synchronously, so the preferences are stored before the in-memory
            // values change and the refresh starts.
            e.commit();
            Log.i("THE REQUEST URL US ", this.requestURL.getText().toString());
            // The same trimmed values also go into MainClass, so the refresh that follows uses the
            // new URL without rereading preferences.
            this.main.setNodeWsURL(this.requestURL.getText().toString().trim());
            this.main.setModeRadio(this.getValue(this.modeRadio.indexOfChild(findViewById(this.modeRadio.getCheckedRadioButtonId()))));
            this.main.setIngoreRadio(this.getValue(this.ignoreRadio.indexOfChild(findViewById(this.ignoreRadio.getCheckedRadioButtonId()))));
            this.main.setBarcodeRadio(this.getValue(this.barcodeRadio.indexOfChild(findViewById(this.barcodeRadio.getCheckedRadioButtonId()))));

            // We provide a new Web Service URL, so we refresh its data  (i.e. get Vessels, Ports and Departures)
            this.doRefresh();
        }
    }


    /**
     * This method converts an Object that represents an Integer to an Integer value.
     *
     * @param o The Object to be converted.
     * @return The integer representation of the Object. Returns Zero (0) in case it fails to retrieve the Integer value.
     */
    public int getInt(Object o){
        // Null and empty input both give 0, and so does non-numeric text, e.g. "2" gives 2 and "x"
        // gives 0.
        if(this.getValue(o).equals(""))
            return 0;
        int newint;
        try {
            newint = Integer.parseInt(this.getValue (o));
            return newint;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * This method converts an Object that represents a String to a String value.
     *
     * @param o The Object to be converted.
     * @return The String representation of the Object.
     */
    public String getValue(Object o){
        // Null maps to "", so callers can compare the result without a null check.
        if(o == null)
            return "";
        else
            return o.toString();
    }


    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
            progressDialogNull();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        parent.getItemAtPosition(pos).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing.
    }
}
