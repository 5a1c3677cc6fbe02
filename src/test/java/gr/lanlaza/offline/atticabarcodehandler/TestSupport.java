package gr.lanlaza.offline.atticabarcodehandler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server from stubs/, waiting for the app's background work,
 * the dialogs it shows, ticket codes composed the way the scan screens decode them, and COVID
 * certificates with the COVID area they bring up.
 */
final class TestSupport {

    static final String USER = "crew";
    static final String PASSWORD = "crew123";

    private TestSupport() {
    }

    /** The stand-in server on a free port of 127.0.0.1, with the seed of stubs/. */
    static StubServer startServer() throws Exception {
        return StubServer.start(0, Paths.get("stubs", "seed.json"));
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** The last message dialog showing (a ProgressDialog is an AlertDialog too), or null. */
    static AlertDialog shownAlert() {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** Whether a progress dialog, shown while the app works in the background, is up. */
    static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static String alertText(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return shadowOf(dialog).getTitle() + "\n" + (message == null ? "" : message.getText());
    }

    /** Dismisses every dialog left showing, so the next awaitAlert sees a new one. */
    static void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }

    /** Builds the activity the given one started last, through its Intent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    // The characters the scan screens decode: day 1-9, 10 "0", 11.. "A"..; month likewise; year as
    // year - 2000 in the same code; hour 0-9 digits, 10.. "A"..
    static char dayChar(int n) {
        return n < 10 ? (char) ('0' + n) : n == 10 ? '0' : (char) ('A' + n - 11);
    }

    static char hourChar(int h) {
        return h < 10 ? (char) ('0' + h) : (char) ('A' + h - 10);
    }

    /** The 22-character layout: vessel, category, date and time, from, to, series, 9-digit number. */
    static String code22(String vessel, String category, LocalDate date, String hhmm, String from, String to,
                         String series, int number) {
        return vessel + category + dateTime(date, hhmm) + from + to + series + String.format("%09d", number);
    }

    /** The 25-character layout: 2 free, series, 8-digit number, 2-char vessel, date and time, from, to, category, 1 free. */
    static String code25(String vessel, String category, LocalDate date, String hhmm, String from, String to,
                         String series, int number) {
        return "00" + series + String.format("%08d", number) + String.format("%-2s", vessel) + dateTime(date, hhmm)
                + from + to + category + "0";
    }

    private static String dateTime(LocalDate d, String hhmm) {
        return "" + dayChar(d.getDayOfMonth()) + dayChar(d.getMonthValue()) + dayChar(d.getYear() - 2000)
                + hourChar(Integer.parseInt(hhmm.substring(0, 2))) + hhmm.substring(3, 5);
    }

    /**
     * An EU digital COVID certificate as a scanner reads it: the holder Eleni Papadopoulou and one
     * entry of the group ("v", "t" or "r") with the given fields, under -260 / 1 of the CBOR claims,
     * in an unsigned COSE_Sign1, zlib, base45, "HC1:".
     */
    static String certificate(String group, String... fields) throws IOException {
        CBORFactory cbor = new CBORFactory();
        ByteArrayOutputStream claims = new ByteArrayOutputStream();
        try (CBORGenerator g = cbor.createGenerator(claims)) {
            g.writeStartObject();
            g.writeFieldId(-260);
            g.writeStartObject();
            g.writeFieldId(1);
            g.writeStartObject();
            g.writeObjectFieldStart("nam");
            g.writeStringField("fn", "Papadopoulou");
            g.writeStringField("gn", "Eleni");
            g.writeEndObject();
            g.writeArrayFieldStart(group);
            g.writeStartObject();
            for (int i = 0; i < fields.length; i += 2) {
                g.writeStringField(fields[i], fields[i + 1]);
            }
            g.writeEndObject();
            g.writeEndArray();
            g.writeEndObject();
            g.writeEndObject();
            g.writeEndObject();
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (CBORGenerator g = cbor.createGenerator(new DeflaterOutputStream(zipped))) {
            g.writeTag(18);
            g.writeStartArray();
            g.writeBinary(new byte[0]);
            g.writeStartObject();
            g.writeEndObject();
            g.writeBinary(claims.toByteArray());
            g.writeBinary(new byte[64]);
            g.writeEndArray();
        }
        return "HC1:" + base45(zipped.toByteArray());
    }

    static String base45(byte[] bytes) {
        String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i += 2) {
            boolean pair = i + 1 < bytes.length;
            int n = pair ? (bytes[i] & 0xFF) * 256 + (bytes[i + 1] & 0xFF) : bytes[i] & 0xFF;
            sb.append(digits.charAt(n % 45)).append(digits.charAt(n / 45 % 45));
            if (pair) {
                sb.append(digits.charAt(n / 2025));
            }
        }
        return sb.toString();
    }

    /**
     * Scans the text with the scanner's newline on either scan screen and waits until the COVID
     * area is filled and no progress dialog is left; gives picture, colour, the tone played ("-"
     * for none) and the area's text.
     */
    static String scanCertificate(Activity a, String code) {
        closeDialogs();
        TextView info = a.findViewById(R.id.covid19InfoText);
        info.setText("");
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        int played = tones.size();
        ((TextView) a.findViewById(R.id.barcodeValue)).setText(code + "\n");
        idleUntil(() -> !progressShowing() && info.length() > 0);
        Drawable d = ((ImageView) a.findViewById(R.id.covid19StatusImage)).getDrawable();
        String picture = d == null ? "-" : a.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
        int c = ((ColorDrawable) info.getBackground()).getColor();
        String colour = "?";
        for (int id : new int[] {R.color.covidgreencolor, R.color.covidyellowcolor, R.color.covidredcolor, R.color.white}) {
            if (a.getResources().getColor(id) == c) {
                colour = a.getResources().getResourceEntryName(id);
            }
        }
        tones = ShadowToneGenerator.getPlayedTones();
        String tone = tones.size() > played ? String.valueOf(tones.get(tones.size() - 1).type()) : "-";
        return picture + " " + colour + " " + tone + "\n" + info.getText();
    }
}
