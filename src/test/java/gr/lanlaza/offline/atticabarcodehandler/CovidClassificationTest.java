package gr.lanlaza.offline.atticabarcodehandler;

import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.base45;
import static gr.lanlaza.offline.atticabarcodehandler.TestSupport.certificate;
import static org.junit.Assert.assertEquals;

import gr.lanlaza.greenPass.Covid;
import gr.lanlaza.greenPass.dto.CovidPassResponse;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

/** How a scanned text is classified before either scan screen acts on it. */
public class CovidClassificationTest {

    private static final LocalDate TODAY = LocalDate.now();
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DMY_HM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    @Test
    public void certificatesAreJudgedByTheirDates() throws Exception {
        assertEquals("GREEN Eleni Papadopoulou " + DMY.format(TODAY.minusDays(400)) + " ",
                classify(certificate("v", "dt", TODAY.minusDays(400).toString())));

        Instant sampled = Instant.now().minus(71, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        assertEquals("YELLOW Eleni Papadopoulou " + dmyHm(sampled) + " " + dmyHm(sampled.plus(72, ChronoUnit.HOURS)),
                classify(certificate("t", "sc", sampled.toString())));
        Instant old = Instant.now().minus(73, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        assertEquals("RED Eleni Papadopoulou " + dmyHm(old) + " " + dmyHm(old.plus(72, ChronoUnit.HOURS)),
                classify(certificate("t", "sc", old.toString())));
        Instant later = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        assertEquals("RED", classify(certificate("t", "sc", later.toString())).split(" ")[0]);

        // a recovery holds on both its first and last day
        assertEquals("YELLOW Eleni Papadopoulou " + DMY.format(TODAY) + " " + DMY.format(TODAY),
                classify(certificate("r", "df", TODAY.toString(), "du", TODAY.toString())));
        assertEquals("RED Eleni Papadopoulou " + DMY.format(TODAY.minusDays(180)) + " " + DMY.format(TODAY.minusDays(1)),
                classify(certificate("r", "df", TODAY.minusDays(180).toString(), "du", TODAY.minusDays(1).toString())));
        assertEquals("RED", classify(certificate("r", "df", TODAY.plusDays(1).toString(), "du", TODAY.plusDays(30).toString()))
                .split(" ")[0]);
    }

    @Test
    public void otherTextsAreTicketsOrInvalid() throws Exception {
        assertEquals("TICKET   ", classify(TestSupport.code22("S", "E", TODAY, "07:30", "PI", "MK", "A", 1001)));
        assertEquals("INVALID   ", classify("https://dilosi.services.gov.gr/show/q/ABC123"));
        // "HC1:" that does not decode: no base45, a dangling character, a value over two bytes
        assertEquals("INVALID   ", classify("HC1:abc"));
        assertEquals("INVALID   ", classify("HC1:" + base45(new byte[4]) + "0"));
        assertEquals("INVALID   ", classify("HC1::::"));
        // base45 but no zlib; zlib cut short; a whole envelope without a certificate group
        assertEquals("INVALID   ", classify("HC1:" + base45(new byte[60])));
        String whole = certificate("v", "dt", TODAY.toString());
        assertEquals("INVALID   ", classify(whole.substring(0, whole.length() - 30)));
        assertEquals("INVALID   ", classify(certificate("x", "dt", TODAY.toString())));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(new byte[] {(byte) 0x84, 0x40, (byte) 0xA0, 0x40, 0x40});
        }
        assertEquals("INVALID   ", classify("HC1:" + base45(zipped.toByteArray())));
    }

    private static String classify(String text) {
        CovidPassResponse r = Covid.checkTypeOfQrCode(text);
        return r.getCovidStatus() + " " + r.getFullName() + " " + r.getValidFromToString() + " " + r.getValidToString();
    }

    private static String dmyHm(Instant i) {
        return DMY_HM.format(i.atZone(ZoneId.systemDefault()));
    }
}
