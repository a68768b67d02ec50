package com.letv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.letv.interactprogram.v1.InteractProgram;
import com.letv.interactprogram.v1.InteractProgramClient4J;
import com.letv.interactprogram.v1.InteractProgramSession;
import com.letv.interactprogram.v1.ProgramListReq;
import com.letv.programs.LetvProgramClient4J;
import com.letv.programs.LetvProgramListEntry;
import com.letv.programs.LetvProgramListReq;
import com.letv.programs.OnResponseLetvProgramList;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The live-TV web API requests: the signed interact program request and a playbill fetch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // web API clients only, no app start
public class LiveWebApiTest {

    private static String header(List<NameValuePair> headers, String name) {
        for (NameValuePair h : headers) {
            if (h.getName().equals(name)) return h.getValue();
        }
        return null;
    }

    @Test
    public void interactRequestCarriesHttpDateAndHmacOverPathDateAndSortedForm() throws Exception {
        Date day = new GregorianCalendar(2024, 4, 1).getTime();
        InteractProgramSession session = new InteractProgramSession(ProgramListReq.apiUrl,
                new ProgramListReq(Arrays.asList("CCTV-1", "BTV"), day));
        session.sign();

        assertEquals(ProgramListReq.apiUrl + "?aliasNames=CCTV-1%2CBTV&source=2&date=2024-05-01",
                session.queryEncodedURL());
        String date = header(session.request.getHeaders(), "Date");
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        assertTrue(Math.abs(rfc1123.parse(date).getTime() - System.currentTimeMillis()) < 5000);
        assertTrue(date, date.endsWith(" GMT"));

        String toSign = "GET\n/api/v1/InteractProgram/tvBatchProgramList\n\n" + date
                + "\naliasNames=CCTV-1,BTV&date=2024-05-01&source=2";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(InteractProgram.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        assertEquals("LETV " + InteractProgram.accessKey + " " + hex,
                header(session.request.getHeaders(), "Authorization"));
    }

    @Test
    public void playbillOfADayIsFetchedAndParsed() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/playbill/wholeday/1014/", ex -> {
            asked.set(ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] body = "{\"rows\":[{\"title\":\"News\",\"playTime\":\"2024-05-01 19:00:00\",\"duration\":\"1800\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        String apiUrl = LetvProgramListReq.apiUrl;
        LetvProgramListReq.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/playbill/wholeday/1014/";
        try {
            AtomicReference<List<LetvProgramListEntry>> got = new AtomicReference<>();
            new LetvProgramClient4J().requestLetvProgramList(101, new GregorianCalendar(2024, 4, 1).getTime(), false,
                    new OnResponseLetvProgramList() {
                        @Override
                        public void onResponseLetvProgramList(Exception e, List<LetvProgramListEntry> list) {
                            got.set(list);
                        }
                    });
            for (int i = 0; i < 500 && got.get() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("GET /v1/playbill/wholeday/1014/101?date=2024-05-01", asked.get());
            assertNotNull(got.get());
            assertEquals("News", got.get().get(0).getTitle());
        } finally {
            LetvProgramListReq.apiUrl = apiUrl;
            server.stop(0);
        }
    }

    @Test
    public void aFailedInteractProgramListReachesTheCallback() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        String apiUrl = ProgramListReq.apiUrl;
        ProgramListReq.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/InteractProgram/tvBatchProgramList";
        try {
            AtomicReference<Exception> got = new AtomicReference<>();
            new InteractProgramClient4J().requestProgramList(Arrays.asList("CCTV-1"), new GregorianCalendar(2024, 4, 1).getTime(),
                    (e, list) -> got.set(e));
            for (int i = 0; i < 500 && got.get() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(got.get());
        } finally {
            ProgramListReq.apiUrl = apiUrl;
            server.stop(0);
        }
    }
}
