/*
 * Stand-in for the maker's library gr.lanlaza.greenPass, which can't be had here. It classifies a
 * scanned text:
 * - an EU digital COVID certificate ("HC1:", then base45, zlib, a COSE_Sign1 and a CBOR payload
 *   holding the certificate under -260 / 1) is read and judged: a vaccination by its doses, a
 *   test by its result and sample time, a recovery by its dates;
 * - a declaration link is INVALID, as checking it needs the government's server;
 * - any other text is a TICKET.
 * It checks no signature: the trust list of signing keys comes from a server that can't be had.
 */
package gr.lanlaza.greenPass;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.cbor.databind.CBORMapper;

import gr.lanlaza.greenPass.dto.CovidPassResponse;
import gr.lanlaza.greenPass.enums.CovidStatusEnum;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Covid {
    private static final String BASE45 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
    private static final int TEST_VALID_HOURS = 72;
    private static final String NOT_DETECTED = "260415000";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    public static CovidPassResponse checkTypeOfQrCode(String text) {
        String code = text == null ? "" : text.trim();
        if (code.startsWith("https://dilosi.services.gov.gr/show")) {
            return new CovidPassResponse(CovidStatusEnum.INVALID, "", "", "");
        }
        if (!code.startsWith("HC1:")) {
            return new CovidPassResponse(CovidStatusEnum.TICKET, "", "", "");
        }
        try {
            return judge(certificate(code.substring(4)));
        } catch (Exception e) {
            return new CovidPassResponse(CovidStatusEnum.INVALID, "", "", "");
        }
    }

    /**
     * A vaccination is GREEN once its dose number reaches the series' doses; a test is valid when
     * not detected, for 72 hours from its sample; a recovery from df to du.
     */
    private static CovidPassResponse judge(JsonNode cert) {
        JsonNode nam = cert.path("nam");
        String fullName = (nam.path("gn").asText() + " " + nam.path("fn").asText()).trim();
        if (cert.has("v")) {
            JsonNode v = cert.get("v").get(0);
            LocalDate dt = LocalDate.parse(v.get("dt").asText());
            boolean complete = v.get("dn").asInt() >= v.get("sd").asInt();
            return new CovidPassResponse(complete ? CovidStatusEnum.GREEN : CovidStatusEnum.RED, fullName, DATE.format(dt), "");
        }
        if (cert.has("t")) {
            JsonNode t = cert.get("t").get(0);
            Instant from = OffsetDateTime.parse(t.get("sc").asText()).toInstant();
            Instant to = from.plus(TEST_VALID_HOURS, ChronoUnit.HOURS);
            Instant now = Instant.now();
            boolean valid = !now.isBefore(from) && now.isBefore(to) && NOT_DETECTED.equals(t.get("tr").asText());
            return new CovidPassResponse(valid ? CovidStatusEnum.YELLOW : CovidStatusEnum.RED, fullName,
                    DATE_TIME.format(from.atZone(ZoneId.systemDefault())), DATE_TIME.format(to.atZone(ZoneId.systemDefault())));
        }
        JsonNode r = cert.get("r").get(0);
        LocalDate from = LocalDate.parse(r.get("df").asText());
        LocalDate to = LocalDate.parse(r.get("du").asText());
        LocalDate today = LocalDate.now();
        boolean valid = !today.isBefore(from) && !today.isAfter(to);
        return new CovidPassResponse(valid ? CovidStatusEnum.YELLOW : CovidStatusEnum.RED, fullName,
                DATE.format(from), DATE.format(to));
    }

    /** base45, zlib, then the COSE_Sign1 array [protected, unprotected, payload, signature]. */
    private static JsonNode certificate(String base45) throws Exception {
        CBORMapper cbor = new CBORMapper();
        JsonNode cose = cbor.readTree(inflate(decodeBase45(base45)));
        JsonNode claims = cbor.readTree(cose.get(2).binaryValue());
        return claims.get("-260").get("1");
    }

    private static byte[] decodeBase45(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i += 3) {
            int chars = Math.min(3, text.length() - i);
            if (chars < 2) {
                throw new IllegalArgumentException("base45: a lone character at the end");
            }
            int n = 0;
            for (int j = chars - 1; j >= 0; j--) {
                int digit = BASE45.indexOf(text.charAt(i + j));
                if (digit < 0) {
                    throw new IllegalArgumentException("base45: not a base45 character");
                }
                n = n * 45 + digit;
            }
            if (n > (chars == 3 ? 0xFFFF : 0xFF)) {
                throw new IllegalArgumentException("base45: value out of range");
            }
            if (chars == 3) {
                out.write(n >> 8);
            }
            out.write(n & 0xFF);
        }
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("zlib: data ends early");
                }
                out.write(buffer, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
