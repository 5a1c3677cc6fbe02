/*
 * Robolectric tests that drive the Direct-mode online flow through the mode screen, the
 * password-guarded settings screen, route selection, the scan screen and the summary screen, each
 * against a StubServer started before every test and stopped after it. Private helpers chain the
 * screens: setUp saves settings and waits for vessels and ports to load, continueOnline picks
 * endpoint 1 and waits for the route list, and proceed picks a row and waits for the trip line.
 * Results are read from view text, alert dialogs, tones recorded by ShadowToneGenerator, files in
 * the activity's files directory and the preferences held by the application's MainClass. Each
 * step waits with idleUntil for a visible sign, such as a dialog, a started activity, a closed
 * progress dialog or a new tone, before it reads anything.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.PASSWORD;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.USER;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.base45;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.certificate;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.closeDialogs;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.code22;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.code25;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.idleUntil;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.next;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.scanCertificate;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import stubserver.StubServer;

/**
 * Direct mode online, from the mode screen through PDA setup, route selection, scans, check-out,
 * manual entry and the summaries, against the stand-in ticketing service.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectOnlineTest {

    /** The admin password as checkCredentials compares it. */
    private static final String ADMIN = "ADMIN_PASSWORD_PLACEHOLDER";
    /**
     * Captured once when the class loads; every expected date string and every ticket date passed
     * to code22 and code25 comes from it, so the test text and the app's formatting agree.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Day and month, two digits each, the prefix that route rows and the summary header begin
     * with.
     */
    private static final String DM = TODAY.format(DateTimeFormatter.ofPattern("dd/MM"));
    /**
     * Full day/month/year, as the scan screen shows the trip date and certificate validity.
     */
    private static final String DMY = TODAY.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    /**
     * ISO year-month-day from LocalDate.toString, the form the service's messages use, as in
     * "Already checked in at PI ...".
     */
    private static final String YMD = TODAY.toString();
    /**
     * Formats the test certificate's validity window in the device's zone, down to the minute.
     */
    private static final DateTimeFormatter DMY_HM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /**
     * A new server for each test, so check-ins made in one test are not seen by another; tests
     * that stop it early set this to null.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // Null when a test has already stopped the server to simulate no network, so it is not
        // stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Covers the admin password gate, the settings validation and save, and the files and
     * preferences written after a successful save.
     */
    @Test
    public void pdaSetupSavesSettingsLoadsVesselsAndReturnsToModeScreen() throws Exception {
        VesselORDirectModeActivity first = Robolectric.buildActivity(VesselORDirectModeActivity.class).setup().get();
        // Choice 0 of the vessel/direct radio; with no settings saved yet the continue-online
        // button stays hidden.
        first.findViewById(R.id.checkVesselDirectRadio_Choice0).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.continue_online).getVisibility());
        // A wrong password at the setup prompt gives an error dialog and does not open settings.
        adminLogin(first, "admin");
        assertEquals("Error\nWrong Password", alert());
        closeDialogs();

        DirectSettingsActivity settings = openSettings(first);
        // An empty user name fails the mandatory-field check; startsWith allows for more text
        // after the message.
        fill(settings, "SBR", "", PASSWORD);
        assertTrue(save(settings).startsWith("Error\nPlease fill in all mandatory fields"));
        closeDialogs();
        // All fields filled but the password is refused by the service, so the save is rejected
        // with a dialog.
        fill(settings, "SBR", USER, "wrong");
        assertEquals("Error\nWrong user name or password", save(settings));
        closeDialogs();
        fill(settings, "SBR", USER, PASSWORD);
        ((EditText) settings.findViewById(R.id.maxTimeOut)).getText().replace(0, 2, "30"); // typed over the selected "20"
        // After a good save the chosen max timeout is stored under DirectMaxTimeOut, the vessel
        // name is fetched from the service, and the vessel list is written to vessels.json.
        VesselORDirectModeActivity mode = saved(settings);
        assertEquals("30", main().getmPrefs().getString("DirectMaxTimeOut", ""));
        assertEquals("SEA BREEZE", text(settings, R.id.vesselNameValue));
        assertTrue(read(settings, "vessels.json").contains("\"VesselDescr\":\"WIND RUNNER\""));
        assertEquals(server.soapUrl(), main().getmPrefs().getString("DirectEndPoint", ""));

        // The reopened mode screen has written ports.json and shows the saved vessel; its
        // date-flag label "- 2 Day/s" reflects the plusminusDays value 2 set in fill.
        assertTrue(read(mode, "ports.json").contains("\"PortCode\":\"MK\""));
        assertEquals("SBR", text(mode, R.id.vesselCode));
        assertEquals("SEA BREEZE", text(mode, R.id.vesselName));
        assertEquals("- 2 Day/s", text(mode, R.id.checkINDateFlagRadio_Choice0));
        Spinner endPoints = mode.findViewById(R.id.endPointSpinner);
        // Three entries: position 0 is refused as "Please Choose EndPoint" in the next test, and
        // positions 1 and 2 hold the two endpoint URLs that fill sets.
        assertEquals(3, endPoints.getCount());
        assertEquals(server.soapUrl(), endPoints.getItemAtPosition(1));
        assertEquals(View.VISIBLE, mode.findViewById(R.id.continue_online).getVisibility());

        // Endpoint 2 chosen and continued with stays chosen on the mode screen opened anew.
        endPoints.setSelection(2);
        mode.findViewById(R.id.continue_online).performClick();
        // Only waits for the start request; a new mode screen is then built directly so the test
        // can check that the endpoint choice persists.
        idleUntil(() -> shadowOf(mode).peekNextStartedActivity() != null);
        VesselORDirectModeActivity again = Robolectric.buildActivity(VesselORDirectModeActivity.class).setup().get();
        // The progress dialog must close before the spinner is read, or the restored selection may
        // not be applied yet.
        idleUntil(() -> !again.pd.isShowing());
        assertEquals(2, ((Spinner) again.findViewById(R.id.endPointSpinner)).getSelectedItemPosition());
    }

    /**
     * Covers endpoint validation, the itinerary lists for check-in and check-out, closed
     * departures, and the no-network error.
     */
    @Test
    public void continueOnlineListsItinerariesAndProceedShowsTrip() throws Exception {
        VesselORDirectModeActivity mode = setUp("SBR");
        ((Spinner) mode.findViewById(R.id.endPointSpinner)).setSelection(0);
        mode.findViewById(R.id.continue_online).performClick();
        // Position 0 of the endpoint spinner is not an endpoint, so continuing with it is refused.
        assertEquals("Error\nPlease Choose EndPoint", alert());
        closeDialogs();

        // check-in: today's departures of SBR
        DirectSelectRouteActivity routes = continueOnline(mode);
        // Five departures for SBR today; each row reads day/month, time, the route in brackets,
        // then the port after the arrow.
        ArrayAdapter<?> rows = (ArrayAdapter<?>) ((Spinner) routes.findViewById(R.id.routeSpinner)).getAdapter();
        assertEquals(5, rows.getCount());
        assertEquals(DM + "  07:30   [PIRAEUS-MYKONOS]  -->  PIRAEUS", rows.getItem(0));
        assertEquals(DM + "  17:00   [MYKONOS-PIRAEUS]  -->  MYKONOS", rows.getItem(3));
        assertTrue(rows.isEnabled(0));
        // Row 1 is the SYROS call of the PIRAEUS-MYKONOS trip; once picked, its drop-down view
        // carries the highlight colour rgb(125, 153, 212).
        DirectMainActivity scan = proceed(routes, 1);
        assertEquals(Color.rgb(125, 153, 212),
                ((ColorDrawable) rows.getDropDownView(1, null, new android.widget.FrameLayout(routes)).getBackground()).getColor());
        assertEquals("Trip: PIRAEUS-MYKONOS", text(scan, R.id.tripDetails));
        assertEquals("Check-IN Port: " + DMY + " 10:15 SYROS", text(scan, R.id.portDetails));
        // The destination spinner lists the ports after the chosen one, two here, with TINOS
        // first.
        Spinner destinations = scan.findViewById(R.id.destinatioValue);
        assertEquals(2, destinations.getCount());
        assertEquals("TINOS", destinations.getItemAtPosition(0));

        // check-out, "- 2 Day/s": arrivals of today and yesterday
        mode.findViewById(R.id.checkTypeRadio_Choice1).performClick();
        // Check-out with "- 2 Day/s" lists arrivals instead of departures and reaches back to
        // yesterday, giving seven rows with yesterday's last.
        mode.findViewById(R.id.checkINDateFlagRadio_Choice0).performClick();
        rows = (ArrayAdapter<?>) ((Spinner) continueOnline(mode).findViewById(R.id.routeSpinner)).getAdapter();
        assertEquals(7, rows.getCount());
        assertEquals(DM + "  10:00   [PIRAEUS-MYKONOS]  -->  SYROS", rows.getItem(0));
        assertEquals(DM + "  21:30   [MYKONOS-PIRAEUS]  -->  PIRAEUS", rows.getItem(4));
        assertEquals(TODAY.minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM")) + "  11:30   [PIRAEUS-MYKONOS]  -->  MYKONOS",
                rows.getItem(6));

        // a closed departure is greyed and can't be picked
        mode.findViewById(R.id.checkTypeRadio_Choice0).performClick();
        // Saving settings for vessel WRN yields two departures, and row 1 is disabled and drawn
        // grey in the drop-down.
        DirectSettingsActivity settings = openSettings(mode);
        fill(settings, "WRN", USER, PASSWORD);
        VesselORDirectModeActivity wrn = saved(settings);
        rows = (ArrayAdapter<?>) ((Spinner) continueOnline(wrn).findViewById(R.id.routeSpinner)).getAdapter();
        assertEquals(2, rows.getCount());
        assertFalse(rows.isEnabled(1));
        View row = rows.getDropDownView(1, null, new android.widget.FrameLayout(wrn));
        assertEquals(Color.GRAY, ((ColorDrawable) row.getBackground()).getColor());
        // proceed without a choice: the first row, closed, is not saved
        ((Activity) rows.getContext()).findViewById(R.id.proceedButton).performClick();
        assertEquals("Error\nCheck-In is closed for this Route", alert());
        closeDialogs();

        // Setting the field to null keeps stopServer from stopping the server a second time;
        // continuing online then shows the no-network dialog.
        server.stop();
        server = null;
        wrn.findViewById(R.id.continue_online).performClick();
        assertEquals("Error\nThere is no NETWORK \nΔεν υπάρχει επικοινωνία με το EndPoint", alert());
    }

    /**
     * Scans at ignore levels 0, 1 and 2 on the PI 07:30 departure, checking what each level lets
     * through to the service and how the result looks.
     */
    @Test
    public void scanChecksInAtEachIgnoreLevel() {
        DirectMainActivity scan = scanScreen(0);
        assertEquals("Normal", text(scan, R.id.ignoreLevelDescr));

        // A valid 22-character ticket for this departure: the scan screen shows series and number,
        // category, route, vessel, date and time, passenger, birth date and fare type.
        assertEquals("Check-in OK", scan(scan, code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 1001)));
        // Success colour, success tone, and the Check-Out button offered for the ticket just
        // checked in.
        assertStatus(scan, R.color.successcolor, true);
        assertEquals("A 1001", text(scan, R.id.ticketNoView));
        assertEquals("Passenger", text(scan, R.id.ticketCategoryView));
        assertEquals("PIRAEUS  -  MYKONOS", text(scan, R.id.ticketTripView));
        assertEquals("SEA BREEZE", text(scan, R.id.ticketTripVesselView));
        assertEquals(DMY + " 07:30", text(scan, R.id.ticketTripDateTimeView));
        assertEquals("MARIA PAPADOPOULOU", text(scan, R.id.ticketPassengerNameView));
        assertEquals("Y: 1985     M: 03     D: 14", text(scan, R.id.ticketDOBView));
        assertEquals("ADULT", text(scan, R.id.ticketTypeDescriptionView));
        assertEquals(Color.parseColor("#1565C0"), background(scan, R.id.ticketTypeColor));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.checkOutButton).getVisibility());

        // the 25-character layout
        assertEquals("Check-in OK", scan(scan, code25("S", "O", TODAY, "07:30", "PI", "TI", "A", 1002)));
        assertEquals("A 1002", text(scan, R.id.ticketNoView));
        assertEquals("Vehicles", text(scan, R.id.ticketCategoryView));
        assertEquals("PIRAEUS  -  TINOS", text(scan, R.id.ticketTripView));
        assertEquals("GIORGOS NIKOLAOU", text(scan, R.id.ticketPassengerNameView));
        assertEquals("IKA-1234", text(scan, R.id.ticketPlateNumberView));

        // a keyboard scanner types the code and its newline one character at a time: decoded once, whole
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // Each appended character fires the text watcher; only the final newline should complete
        // the code.
        for (char c : (code25("S", "F", TODAY, "07:30", "PI", "SY", "A", 1003) + "\n").toCharArray()) {
            ((EditText) scan.findViewById(R.id.barcodeValue)).append(String.valueOf(c));
        }
        // Waits for either a dialog or a new tone; a dialog here would mean a partial code was
        // decoded as wrong input.
        idleUntil(() -> alertShowing() || ShadowToneGenerator.getPlayedTones().size() > tones);
        assertFalse(alertShowing());
        assertEquals("A 1003 Check-in OK", text(scan, R.id.ticketNoView) + " " + text(scan, R.id.statusText));

        // the service's refusals
        assertEquals("Already checked in at PI " + YMD + " 07:30", scan(scan, code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 1001)));
        assertStatus(scan, R.color.failcolor, false);
        // Series A number 9999 is unknown to the service.
        assertEquals("Ticket not found", scan(scan, code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 9999)));
        // Normal finds MK 17:00 among the itineraries; the service refuses it for the PI departure
        assertEquals("Ticket from another port (MK)", scan(scan, code22("S", "M", TODAY, "17:00", "MK", "PI", "A", 1008)));
        assertEquals(DMY + " 17:00", text(scan, R.id.ticketTripDateTimeView));

        // Level 1 ignores the time: a 09:00 ticket on today's PI departure is accepted with a
        // yellow status naming the ticket's own departure.
        ignoreLevel(scan, 1);
        assertEquals("Ignore Time", text(scan, R.id.ignoreLevelDescr));
        assertEquals("Check-in OK - ticket departure " + YMD + " 09:00",
                scan(scan, code22("S", "E", TODAY, "09:00", "PI", "MK", "A", 1005)));
        assertStatus(scan, R.color.yellow, true);

        // Level 2 lets even yesterday's ticket through to the service, which accepts it in yellow,
        // while a ticket from SY is still refused.
        ignoreLevel(scan, 2);
        assertEquals("UTS CHECK", text(scan, R.id.ignoreLevelDescr));
        assertEquals("Check-in OK - ticket departure " + TODAY.minusDays(1) + " 07:30",
                scan(scan, code25("S", "E", TODAY.minusDays(1), "07:30", "PI", "MK", "A", 1006)));
        assertStatus(scan, R.color.yellow, true);
        assertEquals("Ticket from another port (SY)", scan(scan, code22("S", "E", TODAY, "10:15", "SY", "MK", "A", 1004)));
        assertStatus(scan, R.color.failcolor, false);
    }

    /**
     * Covers codes refused by the app itself before the service is asked, and how the ignore
     * levels change that.
     */
    @Test
    public void scanRefusalsOfTheCodeAtEachLevel() throws Exception {
        DirectMainActivity scan = scanScreen(0);
        // Eight characters match no ticket layout, so the app shows Wrong Input and clears the
        // barcode field.
        assertEquals("Error\nWrong Input", scan(scan, "S1234567"));
        assertEquals("", text(scan, R.id.barcodeValue));
        // a COVID certificate, with the settings' COVID procedures off
        assertEquals("covid19checksettings white -\nBarCode Value is not Ticket",
                scanCertificate(scan, certificate("v", "dt", YMD, "dn", "2", "sd", "2")));
        // An unknown vessel or port code is reported in a dialog naming the code and the layout
        // length it was read with.
        assertEquals("Error\nVessel Not Found\nVessel Code: Z\nTicket Length: 22",
                scan(scan, code22("Z", "E", TODAY, "07:30", "PI", "MK", "A", 1001)));
        assertEquals("Error\nPort Not Found\nPort Code: XX\nTicket Length: 25",
                scan(scan, code25("S", "E", TODAY, "07:30", "XX", "MK", "A", 1001)));
        // WRN's ticket from SY yesterday 08:00 against PI today 07:30: every check fails
        String other = code25("WR", "E", TODAY.minusDays(1), "08:00", "SY", "PI", "A", 1007);
        assertEquals("Wrong Port, Vessel, Date, Time", scan(scan, other));
        assertStatus(scan, R.color.failcolor, false);
        assertEquals("WIND RUNNER", text(scan, R.id.ticketTripVesselView));

        ignoreLevel(scan, 1);
        // Level 1 only relaxes the time check, so the other three mismatches still refuse it.
        assertEquals("Wrong Port, Vessel, Date, Time", scan(scan, other));
        // Same vessel, port and time but yesterday's date: only the date check fails.
        assertEquals("Wrong Date", scan(scan, code22("S", "E", TODAY.minusDays(1), "07:30", "PI", "MK", "A", 1006)));
        assertStatus(scan, R.color.failcolor, false);

        // UTS CHECK leaves the decision to the service
        ignoreLevel(scan, 2);
        assertEquals("Ticket of another vessel (WRN)", scan(scan, code25("WR", "E", TODAY, "08:00", "PI", "SY", "A", 1007)));
    }

    /** COVID procedures on: certificates fill the COVID area; a ticket after them checks in as usual. */
    @Test
    public void covidCertificatesShowTheirStatusWithCovidProceduresOn() throws Exception {
        // setUp with true turns on the COVID procedures before saving, and row 0 is the PI
        // departure.
        DirectMainActivity scan = proceed(continueOnline(setUp("SBR", true)), 0);
        // The COVID area stays hidden until a certificate is scanned.
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.covid19section).getVisibility());
        assertEquals("covid19validgreen covidgreencolor 92\nEleni Papadopoulou\nValidFrom: " + DMY,
                scanCertificate(scan, certificate("v", "dt", YMD, "dn", "2", "sd", "2")));
        // A test sampled four days ago at 08:00 UTC; the expected window is that instant plus 72
        // hours, both shown in the device's zone, and it is expected red with failure tone 44.
        String sampled = TODAY.minusDays(4) + "T08:00:00Z";
        String from = OffsetDateTime.parse(sampled).atZoneSameInstant(ZoneId.systemDefault()).format(DMY_HM);
        String to = OffsetDateTime.parse(sampled).plusHours(72).atZoneSameInstant(ZoneId.systemDefault()).format(DMY_HM);
        assertEquals("covid19invalid covidredcolor 44\nEleni Papadopoulou\nValidFrom: " + from + "\nValidTo: " + to,
                scanCertificate(scan, certificate("t", "sc", sampled, "tr", "260415000")));
        // A recovery certificate valid from ten days ago until today is expected yellow with the
        // success tone.
        LocalDate recovered = TODAY.minusDays(10);
        assertEquals("covid19validyellow covidyellowcolor 92\nEleni Papadopoulou\nValidFrom: "
                        + recovered.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "\nValidTo: " + DMY,
                scanCertificate(scan, certificate("r", "df", recovered.toString(), "du", YMD)));
        // An HC1 payload that holds no certificate content is expected to show Nothing Found.
        assertEquals("- white -\nNothing Found", scanCertificate(scan, "HC1:" + base45(new byte[60])));
        assertEquals("Check-in OK", scan(scan, code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 1001)));
        // Scanning a ticket after the certificates hides the COVID area again.
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.covid19section).getVisibility());
    }

    /**
     * Covers the scan screen's Check-Out button and the separate check-out mode that uses
     * arrivals.
     */
    @Test
    public void checkOutButtonAndCheckOutMode() {
        VesselORDirectModeActivity mode = setUp("SBR");
        DirectMainActivity scan = proceed(continueOnline(mode), 0);
        String a1001 = code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 1001);
        assertEquals("Check-in OK", scan(scan, a1001));

        scan.findViewById(R.id.checkOutButton).performClick();
        // The Check-Out button asks for confirmation first; the positive answer is followed by the
        // service's reply tone.
        assertEquals("\nAre you sure?", alert());
        assertEquals("Ticket CheckOut Success", answer(scan, DialogInterface.BUTTON_POSITIVE));
        assertStatus(scan, R.color.successcolor, false);
        // After the check-out the same ticket can be checked in again.
        assertEquals("Check-in OK", scan(scan, a1001));

        // check-out mode: arrivals, WEB_CheckOut
        mode.findViewById(R.id.checkTypeRadio_Choice1).performClick();
        // In check-out mode row 2 is the MYKONOS arrival, and MK is stored as SelectedArrivalPort.
        DirectMainActivity out = proceed(continueOnline(mode), 2);
        assertEquals("MK", main().getmPrefs().getString("SelectedArrivalPort", ""));
        assertEquals("Check-OUT Port: " + DMY + " 11:45 MYKONOS", text(out, R.id.portDetails));
        assertEquals("Check-out OK", scan(out, a1001));
        assertEquals(out.getResources().getColor(R.color.successcolor), background(out, R.id.statusText));
        // A second check-out of the same ticket is refused by the service.
        assertEquals("Already checked out at MK", scan(out, a1001));
        // Ticket 1003 was never checked in on this server, since each test starts its own.
        assertEquals("Ticket is not checked in on this vessel", scan(out, code25("S", "F", TODAY, "07:30", "PI", "SY", "A", 1003)));

        // the check-in screen's Check-Out button with the service unreachable
        server.stop();
        server = null;
        // The check-in screen opened earlier still calls the service, now stopped, and reports
        // that the procedure could not run.
        scan.findViewById(R.id.checkOutButton).performClick();
        assertEquals("Error\nThere is no NETWORK / Procedure can't be Executed", alert());
    }

    /**
     * Covers manual entry of series and number in place of a scanned code.
     */
    @Test
    public void manualEntrySendsSeriesAndNumber() {
        DirectMainActivity scan = scanScreen(0);
        scan.findViewById(R.id.manualViewButton).performClick();
        // The manual layout appears after the click is processed; any dialog shown along the way
        // is dismissed.
        idleUntil(() -> scan.findViewById(R.id.manualEntryLayout).getVisibility() == View.VISIBLE);
        closeDialogs();
        // Empty series and number fields are refused before any call to the service.
        scan.findViewById(R.id.manualActionButton).performClick();
        assertEquals("Error\nPlease provide Ticket Series and Number", alert());
        closeDialogs();

        ((EditText) scan.findViewById(R.id.ticketserieNumberValue)).setText("A");
        ((EditText) scan.findViewById(R.id.ticketNumberValue)).setText("1002");
        // The tone count taken before the click lets the wait end on the reply's tone rather than
        // on an older one.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        scan.findViewById(R.id.manualActionButton).performClick();
        idleUntil(() -> ShadowToneGenerator.getPlayedTones().size() > tones);
        assertEquals("Check-in OK", text(scan, R.id.statusText));
        assertEquals("GIORGOS NIKOLAOU", text(scan, R.id.ticketPassengerNameView));
        assertEquals("IKA-1234", text(scan, R.id.ticketPlateNumberView));
    }

    /**
     * Covers the on-board and on-port summaries after check-ins at two ports, and their refusal in
     * check-out mode.
     */
    @Test
    public void summariesShowCountsAndGroupTotals() {
        VesselORDirectModeActivity mode = setUp("SBR");
        DirectSelectRouteActivity routes = continueOnline(mode);
        DirectMainActivity pi = proceed(routes, 0);
        // The five codes differ in category letter; the summary counts them as one passenger, one
        // small vehicle, two big vehicles and one other, five in all.
        for (String code : new String[]{code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 1001),
                code22("S", "O", TODAY, "07:30", "PI", "TI", "A", 1002), code22("S", "F", TODAY, "07:30", "PI", "SY", "A", 1003),
                code22("S", "L", TODAY, "07:30", "PI", "SY", "A", 1010), code22("S", "D", TODAY, "07:30", "PI", "MK", "A", 1011)}) {
            assertEquals("Check-in OK", scan(pi, code));
        }
        DirectSummaryActivity onBoard = summary(pi, true);
        assertEquals(DM + "  07:30   [PIRAEUS-MYKONOS]  -->  PIRAEUS", text(onBoard, R.id.directSummaryInfo));
        assertRow(onBoard, R.id.passengersPrevCheckIn, "0", R.id.passengersCurrCheckIn, "1");
        assertRow(onBoard, R.id.totalPassengersPrevCheckIn, "0", R.id.totalPassengersCurrCheckIn, "1");
        assertRow(onBoard, R.id.totalSmallVehiclesPrevCheckIn, "0", R.id.totalSmallVehiclesCurrCheckIn, "1");
        assertRow(onBoard, R.id.totalBigVehiclesPrevCheckIn, "0", R.id.totalBigVehiclesCurrCheckIn, "2");
        assertRow(onBoard, R.id.totalOthersPrevCheckIn, "0", R.id.totalOthersCurrCheckIn, "1");
        assertRow(onBoard, R.id.totalPrevCheckIn, "0", R.id.totalCurrCheckIn, "5");

        // at SY the PI check-ins are the previous ones
        DirectMainActivity sy = proceed(routes, 1);
        assertEquals("Check-in OK", scan(sy, code22("S", "E", TODAY, "10:15", "SY", "MK", "A", 1004)));
        onBoard = summary(sy, true);
        assertRow(onBoard, R.id.passengersPrevCheckIn, "1", R.id.passengersCurrCheckIn, "1");
        assertRow(onBoard, R.id.totalPassengersPrevCheckIn, "1", R.id.totalPassengersCurrCheckIn, "1");
        assertRow(onBoard, R.id.trucksPrevCheckIn, "1", R.id.bussesPrevCheckIn, "1");
        assertRow(onBoard, R.id.totalPrevCheckIn, "5", R.id.totalCurrCheckIn, "1");
        // The on-port summary fills only the current column: previous cells are empty and their
        // title is hidden.
        DirectSummaryActivity onPort = summary(sy, false);
        assertRow(onPort, R.id.totalPassengersPrevCheckIn, "", R.id.totalPassengersCurrCheckIn, "1");
        assertRow(onPort, R.id.totalPrevCheckIn, "", R.id.totalCurrCheckIn, "1");
        assertEquals(View.INVISIBLE, onPort.findViewById(R.id.passengersPrevCheckInTitle).getVisibility());

        // In check-out mode both summary buttons are refused with the same dialog.
        mode.findViewById(R.id.checkTypeRadio_Choice1).performClick();
        DirectMainActivity out = proceed(continueOnline(mode), 0);
        out.findViewById(R.id.checkINSUMonPort).performClick();
        assertEquals("Error\nSummary Procedure is only available in CHECK-IN MODE", alert());
        closeDialogs();
        out.findViewById(R.id.checkINSUMonBoard).performClick();
        assertEquals("Error\nSummary Procedure is only available in CHECK-IN MODE", alert());
    }

    // ---- the way there ----

    private static MainClass main() {
        // The application is cast to CHECKIN to reach its MainClass, whose preferences and
        // summaries list the tests read.
        return ((CHECKIN) RuntimeEnvironment.getApplication()).getMain();
    }

    private static void adminLogin(VesselORDirectModeActivity mode, String password) {
        // Clearing dialogs first makes the password prompt the latest alert dialog found below.
        closeDialogs();
        mode.findViewById(R.id.pdaSetupButton).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogPasswordInput)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK click posted, so the error dialog or the
        // settings activity exists afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DirectSettingsActivity openSettings(VesselORDirectModeActivity mode) {
        // The password held in ADMIN is accepted, so the settings screen is the next started
        // activity.
        adminLogin(mode, ADMIN);
        return next(mode, DirectSettingsActivity.class);
    }

    /**
     * Not static because it reads the server's SOAP URL; both endpoint fields get the same URL,
     * with plus/minus days 2 and timeouts 5 and 20.
     */
    private void fill(DirectSettingsActivity s, String vessel, String user, String password) {
        ((TextView) s.findViewById(R.id.vesselCodeValue)).setText(vessel);
        ((TextView) s.findViewById(R.id.userNameValue)).setText(user);
        ((TextView) s.findViewById(R.id.passwordValue)).setText(password);
        ((TextView) s.findViewById(R.id.endPoint1Value)).setText(server.soapUrl());
        ((TextView) s.findViewById(R.id.endPoint2Value)).setText(server.soapUrl());
        ((TextView) s.findViewById(R.id.plusminusDays)).setText("2");
        ((TextView) s.findViewById(R.id.minTimeOut)).setText("5");
        ((TextView) s.findViewById(R.id.maxTimeOut)).setText("20");
    }

    /** Save; gives the error dialog's text, or "" when the settings screen went back to the mode screen. */
    private static String save(DirectSettingsActivity s) {
        s.findViewById(R.id.saveButton).performClick();
        // Save either shows an error dialog or starts the mode screen; whichever comes first ends
        // the wait.
        idleUntil(() -> alertShowing() || shadowOf(s).peekNextStartedActivity() != null);
        return alertShowing() ? TestSupport.alertText(shownAlert()) : "";
    }

    private static VesselORDirectModeActivity saved(DirectSettingsActivity s) {
        // An empty result means no error dialog appeared.
        assertEquals("", save(s));
        VesselORDirectModeActivity mode = next(s, VesselORDirectModeActivity.class);
        idleUntil(() -> !mode.pd.isShowing()); // vessels and ports loaded
        return mode;
    }

    /**
     * Default setup with the COVID procedures off.
     */
    private VesselORDirectModeActivity setUp(String vessel) {
        return setUp(vessel, false);
    }

    private VesselORDirectModeActivity setUp(String vessel, boolean covidProcedures) {
        // Goes through Direct mode, the admin prompt and the settings screen every time, so each
        // test starts from a saved configuration.
        VesselORDirectModeActivity first = Robolectric.buildActivity(VesselORDirectModeActivity.class).setup().get();
        first.findViewById(R.id.checkVesselDirectRadio_Choice0).performClick();
        DirectSettingsActivity settings = openSettings(first);
        fill(settings, vessel, USER, PASSWORD);
        ((CheckBox) settings.findViewById(R.id.covidProcedures)).setChecked(covidProcedures);
        return saved(settings);
    }

    private static DirectSelectRouteActivity continueOnline(VesselORDirectModeActivity mode) {
        ((Spinner) mode.findViewById(R.id.endPointSpinner)).setSelection(1);
        mode.findViewById(R.id.continue_online).performClick();
        idleUntil(() -> shadowOf(mode).peekNextStartedActivity() != null);
        DirectSelectRouteActivity routes = next(mode, DirectSelectRouteActivity.class);
        // The route list is filled only after its progress dialog closes.
        idleUntil(() -> !routes.pd.isShowing());
        return routes;
    }

    private static DirectMainActivity proceed(DirectSelectRouteActivity routes, int row) {
        ((Spinner) routes.findViewById(R.id.routeSpinner)).setSelection(row);
        routes.findViewById(R.id.proceedButton).performClick();
        DirectMainActivity scan = next(routes, DirectMainActivity.class);
        // The trip line starts with "Trip:" only once the chosen itinerary has been loaded, so
        // reading the screen earlier could see empty fields.
        idleUntil(() -> text(scan, R.id.tripDetails).startsWith("Trip:"));
        return scan;
    }

    private DirectMainActivity scanScreen(int row) {
        // The usual scan screen: SBR settings, check-in, endpoint 1, then the given route row.
        return proceed(continueOnline(setUp("SBR")), row);
    }

    /** Moves the seek bar as a finger does: progress, then release. */
    private static void ignoreLevel(DirectMainActivity scan, int level) {
        SeekBar bar = scan.findViewById(R.id.ignoreLevel);
        // Calling the listener's start and stop around setProgress copies a real drag, so any
        // handling tied to the release runs.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(level);
        l.onStopTrackingTouch(bar);
    }

    /** Types the code and the scanner's newline; gives the status line, or the dialog's text. */
    private static String scan(DirectMainActivity scan, String code) {
        // Dismisses a dialog left from an earlier step so it is not taken for this scan's result.
        closeDialogs();
        // Every decoded scan ends in a dialog or a new tone, so the count taken here marks when
        // the result is ready.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        ((EditText) scan.findViewById(R.id.barcodeValue)).setText(code + "\n");
        idleUntil(() -> alertShowing() || ShadowToneGenerator.getPlayedTones().size() > tones);
        return alertShowing() ? TestSupport.alertText(shownAlert()) : text(scan, R.id.statusText);
    }

    /** Presses a button of the confirmation dialog and waits for the answer's tone. */
    private static String answer(DirectMainActivity scan, int button) {
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // Clicks a button of whichever dialog is showing, normally the Are you sure? prompt.
        shownAlert().getButton(button).performClick();
        idleUntil(() -> ShadowToneGenerator.getPlayedTones().size() > tones);
        return text(scan, R.id.statusText);
    }

    private static DirectSummaryActivity summary(DirectMainActivity scan, boolean onBoard) {
        closeDialogs();
        // The list object is compared by reference below: a new list object means the summary data
        // has arrived.
        Object before = main().getDirectSummariesList();
        scan.findViewById(onBoard ? R.id.checkINSUMonBoard : R.id.checkINSUMonPort).performClick();
        // Only the on-board summary asks for confirmation before it opens.
        if (onBoard) {
            assertEquals("\nAre you sure?", alert());
            shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        DirectSummaryActivity summary = next(scan, DirectSummaryActivity.class);
        idleUntil(() -> main().getDirectSummariesList() != before);
        return summary;
    }

    // ---- what shows ----

    private static boolean alertShowing() {
        // Relies on shownAlert returning null when no dialog is up.
        return shownAlert() != null;
    }

    private static String alert() {
        // Waits for a dialog to appear, so it must only be called when one is expected.
        idleUntil(DirectOnlineTest::alertShowing);
        return TestSupport.alertText(shownAlert());
    }

    private static String text(Activity a, int id) {
        // Works for any view that is a TextView, including EditText and buttons.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        // Only works on views whose background is a ColorDrawable; other drawables raise a
        // ClassCastException.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static String read(Activity a, String file) throws Exception {
        // Reads a file the app wrote to its private files directory, decoded as UTF-8.
        return new String(Files.readAllBytes(new File(a.getFilesDir(), file).toPath()), "UTF-8");
    }

    /** Status colour, the last tone (92 long = success, 44 = failure) and the Check-Out button. */
    private static void assertStatus(DirectMainActivity scan, int color, boolean checkOutShown) {
        // Checks the status line colour, then the last played tone and whether the Check-Out
        // button is shown.
        assertEquals(scan.getResources().getColor(color), background(scan, R.id.statusText));
        // Any colour but failcolor counts as success, so yellow expects tone 92 for 900 ms, and
        // failcolor expects tone 44 for 300 ms.
        boolean ok = color != R.color.failcolor;
        ShadowToneGenerator.Tone last = ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1);
        assertEquals(ok ? 92 : 44, last.type());
        assertEquals(ok ? 900 : 300, last.duration().toMillis());
        assertEquals(checkOutShown ? View.VISIBLE : View.GONE, scan.findViewById(R.id.checkOutButton).getVisibility());
    }

    private static void assertRow(Activity a, int prevId, String prev, int currId, String curr) {
        // Previous and current are joined with " / " so a failing row shows both values in one
        // message.
        assertEquals(prev + " / " + curr, text(a, prevId) + " / " + text(a, currId));
    }
}
