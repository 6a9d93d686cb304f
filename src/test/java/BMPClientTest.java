/*
 * Starts an OpenEJB server as a separate process on the test classpath, waits for its log to
 * contain "Ready!", then runs BMPClient.main with redirected standard streams and checks the
 * captured text with regular expressions. The server is started once for the class and destroyed
 * afterwards, so the tests share it and rows created by earlier runs remain.
 */
import static org.junit.Assert.assertTrue;

import java.io.*;
import java.nio.file.Files;
import java.util.regex.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs BMPClient against an OpenEJB server in its own JVM.
 */
public class BMPClientTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        File log = new File("target/server.log");
        server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Dopenejb.home=target/classes", "org.apache.openejb.cli.Bootstrap", "start")
                .redirectErrorStream(true).redirectOutput(log).start();
        // The loop also ends if the server process exits, so a failed start does not block the
        // tests.
        while (server.isAlive() && !new String(Files.readAllBytes(log.toPath())).contains("Ready!")) {
            Thread.sleep(200);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * stderr goes to the same buffer as stdout, and input feeds any prompt; the original streams
     * are restored afterwards.
     */
    private static String run(String input, String... args) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        System.setErr(System.out);
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        BMPClient.main(args);
        System.setOut(out);
        System.setErr(err);
        return buffer.toString();
    }

    @Test
    public void createsFourAndFindsAllInIdOrder() {
        String output = run("");
        Matcher found = Pattern.compile("found (\\d+) BMPs").matcher(output);
        assertTrue(output, found.find());
        for (int i = 0; i < Integer.parseInt(found.group(1)); i++) {
            // Each client run adds four rows in order, so for example i=5 expects "row-5 6 bmp2
            // 400".
            int n = i % 4 + 1;
            assertTrue(output, output.contains("row-" + i + " " + (i + 1) + " bmp" + n + " " + n * 200));
        }
    }

    @Test
    public void serTestCopiesFourthEntity() {
        String output = run("", "serTest");
        // Captures the id printed before the bmp4 line that is followed by "*", then requires the
        // serialized copy to have the same id.
        Matcher row = Pattern.compile("(\\d+) bmp4 800.0\n\\*").matcher(output);
        assertTrue(output, row.find() && output.contains("copy " + row.group(1) + " bmp4 800.0\n"));
    }

    @Test
    public void failoverReadsRowAroundPause() {
        // The input "x" answers the continue prompt between the two reads.
        String output = run("x", "failover");
        assertTrue(output, output.matches("(?s).*failover1: bmp4 800.0 .*continue...\nfailover2: bmp4 800.0 .*"));
    }

    @Test
    public void reportsMissingServer() {
        // Points the client at a port with no server; the property is cleared afterwards so the
        // tests that follow reach the real server.
        System.setProperty("java.naming.provider.url", "ejbd://localhost:4299");
        String output = run("");
        System.clearProperty("java.naming.provider.url");
        assertTrue(output, output.contains("Communication error: "));
    }
}
