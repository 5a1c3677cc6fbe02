/*
 * Edits and saves the direct-mode settings, then checks them against the endpoint before moving
 * on. onCreate copies the stored values from the shared MainClass into the fields, attaches
 * numeric input filters and fills empty fields with defaults. Saving raises the numbers to their
 * minimums, writes every field to the shared preferences and to MainClass, and starts getData once
 * the mandatory fields are filled. getData probes network and endpoint in the background. It then
 * looks up the vessel name online or in a local vessels.json file and, on success, opens
 * VesselORDirectModeActivity.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectSettingsActivity extends AppCompatActivity {

    /**
     * Form fields. versionValue is filled in onCreate and versionLabel in translateFields; neither
     * is saved.
     */
    TextView vesselCodeValue,vesselNameValue,userNameValue,passwordValue,endPoint1Value,endPoint2Value
            ,plusMinusDays,minTimeOut,maxTimeOut,versionValue,versionLabel;
    AppVersion version = new AppVersion();

    Button saveButton;

    MainClass main;
    /**
     * Progress dialog shared across threads of control: getData's onPreExecute creates and shows
     * it, and the Runnable posted from onPostExecute dismisses it.
     */
    ProgressDialog pd;
    Integer maxValue;

    CheckBox covidProcedures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.direct_activity_settings);

        // MainClass held by the CHECKIN application object; its getters seed the form, and
        // saveSettings writes back through its setters and preferences.
        main = ((CHECKIN) this.getApplication()).getMain();

        vesselCodeValue = (TextView) findViewById(R.id.vesselCodeValue);
        vesselNameValue = (TextView) findViewById(R.id.vesselNameValue);

        userNameValue = (TextView) findViewById(R.id.userNameValue);
        passwordValue = (TextView) findViewById(R.id.passwordValue);

        endPoint1Value = (TextView) findViewById(R.id.endPoint1Value);
        endPoint2Value = (TextView) findViewById(R.id.endPoint2Value);

        covidProcedures = (CheckBox) findViewById(R.id.covidProcedures);

        plusMinusDays = (TextView) findViewById(R.id.plusminusDays);

        minTimeOut = (TextView) findViewById(R.id.minTimeOut);
        maxTimeOut = (TextView) findViewById(R.id.maxTimeOut);

        versionValue = (TextView)findViewById(R.id.versionValue);
        versionLabel = (TextView)findViewById(R.id.versionLabel);

        versionValue.setText("v: "+version.getVersion());

        vesselCodeValue.setText(main.getDirectVesselCode());
        vesselNameValue.setText(main.getDirectVesselName());

        userNameValue.setText(main.getDirectUserName());
        passwordValue.setText(main.getDirectPassword());

        endPoint1Value.setText(main.getDirectEndPoint1());
        endPoint2Value.setText(main.getDirectEndPoint2());

        covidProcedures.setChecked(main.getDirectCovidProcedures());

        // These stored values are set before the filters below are attached, so they are shown as
        // stored even if above a cap.
        plusMinusDays.setText(main.getDirectPlusMinusDays());

        minTimeOut.setText(main.getDirectMinTimeOut());
        maxTimeOut.setText(main.getDirectMaxTimeOut());

        // Upper caps while typing: day range 300, minTimeOut 30, maxTimeOut 60. The lower bounds
        // (1, 2, 3) are applied only in saveSettings.
        int plusMinusDaysMax = 300;
        InputFilter plusMinusDaysFilter = createInputFilter(plusMinusDaysMax);
        plusMinusDays.setFilters(new InputFilter[] { plusMinusDaysFilter });

        int minTimeOutMax = 30;
        InputFilter minTimeOutFilter = createInputFilter(minTimeOutMax);
        minTimeOut.setFilters(new InputFilter[] { minTimeOutFilter });

        int maxTimeOutMax = 60;
        InputFilter maxTimeOutFilter = createInputFilter(maxTimeOutMax);
        maxTimeOut.setFilters(new InputFilter[] { maxTimeOutFilter });

        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setAllCaps(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        try{
            if("".equals(endPoint1Value.getText().toString())){
                endPoint1Value.setText("http://");
            }
            if("".equals(endPoint2Value.getText().toString())){
                endPoint2Value.setText("http://");
            }
            if("".equals(plusMinusDays.getText().toString())){
                plusMinusDays.setText("1");
            }
            if("".equals(minTimeOut.getText().toString())){
                minTimeOut.setText("5");
            }
            if("".equals(maxTimeOut.getText().toString())){
                maxTimeOut.setText("15");
            }

        }catch (Exception e){
            showErrorDialog("DirectSettingsActivity: "+e.getMessage());
            e.printStackTrace();
        }

        translateFields();

        // Touching the background layout hides the soft keyboard. Returning false leaves the event
        // unconsumed, so normal touch handling goes on.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.selectCheckVesselDirectLinear);
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

    }
    /**
     * Builds a candidate by putting the new text in place of the replaced range of the current
     * text, then parses it. A null return accepts the edit and "" rejects it. Example with max 30:
     * "2" plus "5" gives "25", which is accepted. "5" plus "0" gives "50", which is rejected. An
     * empty candidate counts as 0. A lone "-" or any letter fails to parse and is rejected.
     */
    private InputFilter createInputFilter(int maxValue) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    String input = "" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                    // A number beyond int range, such as "99999999999", throws
                    // NumberFormatException and is rejected like text.
                    int value = input.isEmpty() ? 0 : Integer.parseInt(input);
                    // Both the fixed 365 ceiling and maxValue must hold, so the lower one governs.
                    // For the three fields here that is maxValue: 300, 30 and 60.
                    int maxAllowedValue = 365; // Value range 0 to 365
                    if (value <= maxAllowedValue && value <= maxValue) {
                        return null;
                    }
                } catch (NumberFormatException e) {
                    // Ignore non-numeric input
                }
                return "";
            }
        };
    }
    /**
     * Raises the numbers to their minimums, stores all fields, then validates. Preferences and
     * MainClass are written before the mandatory-field check, so the values stay saved even when
     * the check fails and getData is not run. Example: a maxTimeOut of "1" is below 3 and is saved
     * as "3".
     */
    public void saveSettings(){

        // empty fields count as 0 and are raised to the minimum
        if(getInt(plusMinusDays.getText().toString()) < 1){
            plusMinusDays.setText("1");
        }
        if(getInt(minTimeOut.getText().toString()) < 2){
            minTimeOut.setText("2");
        }
        if(getInt(maxTimeOut.getText().toString()) < 3){
            maxTimeOut.setText("3");
        }

        // commit writes synchronously and returns when the preferences are on disk.
        SharedPreferences.Editor e = main.getmPrefs().edit();

        e.putString("DirectUserName", userNameValue.getText().toString());
        e.putString("DirectPassword", passwordValue.getText().toString());

        e.putString("DirectVesselCode",vesselCodeValue.getText().toString());
        e.putString("DirectVesselName", vesselNameValue.getText().toString());

        // The first endpoint is stored under "DirectEndPoint", without a digit, and the second
        // under "DirectEndPoint2".
        e.putString("DirectEndPoint", endPoint1Value.getText().toString());
        e.putString("DirectEndPoint2", endPoint2Value.getText().toString());

        e.putString("DirectPlusMinusDays", plusMinusDays.getText().toString());

        e.putString("DirectMinTimeOut", minTimeOut.getText().toString());
        e.putString("DirectMaxTimeOut", maxTimeOut.getText().toString());

        e.putBoolean("DirectCovidProcedures", covidProcedures.isChecked());

        // A selected endpoint of 0 becomes "1", both here in preferences and below in MainClass.
        if(Integer.valueOf(main.getDirectSelectedEndPoint()) == 0){
            e.putString("DirectSelectedEndPoint","1");
        }

        e.commit();

        main.setDirectUserName(userNameValue.getText().toString());
        main.setDirectPassword(passwordValue.getText().toString());
        main.setDirectVesselCode(vesselCodeValue.getText().toString());
        main.setDirectVesselName(vesselNameValue.getText().toString());
        main.setDirectEndPoint1(endPoint1Value.getText().toString());
        main.setDirectEndPoint2(endPoint2Value.getText().toString());
        main.setDirectPlusMinusDays(plusMinusDays.getText().toString());
        main.setDirectMinTimeOut(minTimeOut.getText().toString());
        main.setDirectMaxTimeOut(maxTimeOut.getText().toString());
        main.setDirectCovidProcedures(covidProcedures.isChecked());
        if(Integer.valueOf(main.getDirectSelectedEndPoint()) == 0){
            main.setDirectSelectedEndPoint("1");
        }

        if (vesselCodeValue.getText().toString() == null || vesselCodeValue.getText().toString().isEmpty() ||
                userNameValue.getText().toString() == null || userNameValue.getText().toString().isEmpty() ||
                passwordValue.getText().toString() == null || passwordValue.getText().toString().isEmpty() ||
                endPoint1Value.getText().toString() == null || endPoint1Value.getText().toString().isEmpty()){
            showErrorDialog("Please fill in all mandatory fields\nVesselCode, VesselName,\nUserName, Password, EndPoint");
        }else{
            getData();
        }

    }
    /**
     * Runs the network and endpoint probe off the UI thread and handles the outcome on it. An
     * error text in main.jsonErrorDescr shows an error and keeps this screen. Otherwise the vessel
     * name for the typed code is looked up, and the next screen opens unless the offline file
     * fails to parse.
     */
    public void getData(){

        AsyncTask<Void,Void,Void> getAllData = new AsyncTask<Void,Void,Void>(){

            // Set in doInBackground and read later in onPostExecute; AsyncTask runs these in
            // order, so the Runnable sees the probe results.
            boolean isEndPointReachable = false;
            boolean isNetWorkAvailable = false;

            @Override
            protected void onPreExecute(){
                Log.i("DirectSettingsAct:--","onPreExecute is Executed 1st getData");

                pd = new ProgressDialog(DirectSettingsActivity.this);
                // Not cancelable, so the dialog stays up through the background probe until the
                // delayed Runnable dismisses it.
                pd.setCancelable(false);
                pd.setMessage("Checking EndPoint");
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("DirectSettingsAct:--","doInBackground is Executed 2nd getData");

                isNetWorkAvailable = main.isNetworkAvailable(DirectSettingsActivity.this);
                isEndPointReachable = main.isEndPointReachable();
                // The same two flags are tested again in onPostExecute to choose between the
                // online vessel list and the local file.
                if (isNetWorkAvailable && isEndPointReachable){
                    Log.i("DirectSettingsAct:--","main.getDirectModeVessels(TRUE)");
                    main.getDirectModeVessels(true);
                }else{
                    Log.i("DirectSettingsAct:--","main.getDirectModeVessels(FALSE)");
                    main.getDirectModeVessels(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result){
                Log.i("DirectSettingsAct:--","onPostExecute is Executed 3rd getData");

                // onPostExecute runs on the UI thread, so this Handler posts there; the result is
                // read 500 ms later.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(main.jsonErrorDescr != null && main.jsonErrorDescr != ""){
                            showErrorDialog(main.jsonErrorDescr);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Any value other than "1" starts no activity, so the user stays here
                            // to correct the settings.
                            utsUserPass(String.valueOf(0));
                        }else{
                            if(isNetWorkAvailable && isEndPointReachable){
                                // Linear search for the first vessel whose code equals the typed
                                // code. On a match the name is shown, saved to preferences and
                                // MainClass, and the loop stops; with no match the current name
                                // stays.
                                for(int i = 0 ; i < main.getDirectVessels().size() ; i++){
                                    if(main.getDirectVessels().get(i).getVesselCode().equals(vesselCodeValue.getText().toString())){
                                        vesselNameValue.setText(main.getDirectVessels().get(i).getDescription());

                                        SharedPreferences.Editor e = main.getmPrefs().edit();
                                        e.putString("DirectVesselName", vesselNameValue.getText().toString());
                                        e.commit();

                                        main.setDirectVesselName(vesselNameValue.getText().toString());
                                        break;
                                    }
                                }
                                utsUserPass(String.valueOf(1));
                            }else{
                                try {
                                    // Offline path using the cached list in the app's files
                                    // directory. A missing or unreadable file gives empty text,
                                    // which the JSONArray constructor rejects, so control lands in
                                    // the catch below.
                                    JSONArray vesselsArray = readJsonArrayFromFile("vessels.json");
                                    for (int i = 0; i < vesselsArray.length(); i++) {
                                        JSONObject vesselObject = vesselsArray.getJSONObject(i);
                                        // getString throws JSONException when an entry lacks
                                        // "VesselCode" or "VesselDescr", which also ends in the
                                        // catch.
                                        String jsonVesselCode = vesselObject.getString("VesselCode");
                                        String jsonVesselDescr = vesselObject.getString("VesselDescr");
                                        if (vesselCodeValue.getText().
                                                toString().equals(jsonVesselCode)) {
                                            vesselNameValue.setText(jsonVesselDescr);

                                            SharedPreferences.Editor e = main.getmPrefs().edit();
                                            e.putString("DirectVesselName", vesselNameValue.getText().toString());
                                            e.commit();

                                            main.setDirectVesselName(vesselNameValue.getText().toString());

                                            break;
                                        }
                                    }
                                    // Reached only when the file parses and every entry up to the
                                    // match has both keys.
                                    utsUserPass(String.valueOf(1));
                                }catch (JSONException e) {
                                    showErrorDialog("Check EndPoint & NetWork!");
                                    e.printStackTrace();
                                }
                            }
                            // Runs on both the online and offline paths, including after a JSON
                            // error.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    }
                }, 500);
            }
        };
        getAllData.execute();
    }
    /**
     * Joins the lines without separators, which leaves valid JSON unchanged because line breaks
     * are only whitespace. On IOException the text read so far is parsed, possibly empty.
     */
    private JSONArray readJsonArrayFromFile(String fileName) throws JSONException {
        File file = new File(getFilesDir(), fileName);
        StringBuilder jsonContent = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                jsonContent.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new JSONArray(jsonContent.toString());
    }
    /**
     * Starts VesselORDirectModeActivity only for the exact string "1". This activity is not
     * finished here, so it stays below the new one.
     */
    public void utsUserPass(String utsUserPass){
        if("1".equals(utsUserPass)){
            Intent intent = new Intent(this, VesselORDirectModeActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Posts to the UI thread, so it may be called from any thread. Pressing OK also opens the next
     * screen through utsUserPass("1").
     */
    public void showSuccessDialog(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(DirectSettingsActivity.this).create();
                String title = main.getAppStrings().get("success");
                int icon = R.drawable.success;
                alertDialog.setCancelable(true);
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setIcon(icon);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        utsUserPass(String.valueOf(1));

                    }
                });
                alertDialog.show();
            }
        });
    }
    /**
     * Builds and shows the dialog on the calling thread. Here it is called from onCreate,
     * saveSettings and the Runnable posted from onPostExecute, all of which run on the UI thread.
     * The title comes from the app string table key "error".
     */
    public void showErrorDialog(final String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(DirectSettingsActivity.this).create();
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
        alertDialog.show();
    }

    public void translateFields(){
        versionLabel.setText(main.getAppStrings().get("version"));
    }
    /**
     * Returns 0 for null, empty or non-numeric input. Examples: "12" gives 12, while "" and "abc"
     * give 0.
     */
    public int getInt(final Object value) {
        if (getValue(value).equals("")) {
            return 0;
        }
        try {
            final int newint = Integer.parseInt(getValue(value));
            return newint;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
    public String getValue(final Object o) {
        if (o == null) {
            return "";
        }
        return o.toString();
    }
    protected void hideKeyboard(View view){
        InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }
}
