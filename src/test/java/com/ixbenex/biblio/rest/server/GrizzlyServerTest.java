/*
 * Drives GrizzlyServer.main end to end. Each test writes or reuses a configuration file and runs
 * main on its own thread, then calls it over HTTP or HTTPS with RestClientLib clients. It shuts
 * the server down by writing the stop file. start polls the port until main is listening, and stop
 * keeps writing the stop file until main returns. Refusal cases instead call main on the test
 * thread and read what it printed to standard error.
 */
package com.ixbenex.biblio.rest.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenex.biblio.rest.client.RestClientLib;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrizzlyServerTest {

    /**
     * Also used by the refusal test, which removes its port element or swaps its application
     * class.
     */
    private static final Path EXAMPLE = Path.of("src/test/resources/example/server.xml");
    // The test stores' password, changeit, encrypted with the built-in key, and with SECRET (README)
    private static final String ENCRYPTED = "3Dpm9OAZbJPjhpjXqiyHIQ==";
    /**
     * Base64 of the raw AES key: decoded into SECRET_KEY for the client builders, and written as
     * is into the server's secret element.
     */
    private static final String SECRET = "ASEYA6bcke7FP7FimvwO8e==";
    private static final String ENCRYPTED_WITH_SECRET = "WAIKPpWPvsn/mtWDg8ljHQ==";
    private static final byte[] SECRET_KEY = Base64.getDecoder().decode(SECRET);
    /**
     * A key store whose password is ciphertext under the built-in key, with encrypted set to Yes;
     * the other tests derive variants from it by string replacement.
     */
    private static final String KEY_STORE = "<keyStore><location>src/test/resources/server.jks</location><password>" + ENCRYPTED + "</password><encrypted>Yes</encrypted></keyStore>";

    @TempDir
    Path folder;

    @Test
    void servesTheExampleWithItsPoolsUntilTheStopFileIsUpdated() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Registered so the test can check that stopping the server also shut this executor down.
        ExecutorServiceCleanupListener.addService(executor);
        Thread server = start(EXAMPLE.toString(), 8089);
        Client client = RestClientLib.buildClient();
        assertEquals("Hello", get(client, "http://localhost:8089/hello"));
        // application.wadl is not one of the example resources; its listing database/{dbName}
        // shows that the server describes the loaded application's resources.
        assertTrue(get(client, "http://localhost:8089/application.wadl").contains("database/{dbName}"));
        // These succeed only if pools named books and loans were bound from the example's database
        // connections.
        assertEquals("BOOKS", get(client, "http://localhost:8089/database/books"));
        assertEquals("LOANS", get(client, "http://localhost:8089/database/loans"));
        // The example configuration keeps its stop file under target, not in the temporary folder.
        stop(server, Path.of("target/example.stop"));
        assertTrue(executor.isShutdown());
    }

    @Test
    void refusesAnIncompleteConfiguration() throws Exception {
        String example = Files.readString(EXAMPLE);
        // With no argument, main prints this message and returns, which is why refusal can run it
        // on the test thread.
        assertEquals("Required one argument: configuration file", refusal());
        // replaceAll takes a regex, so .* removes the whole port element whatever its value.
        assertEquals("Configuration provided must include port", refusal(write(example.replaceAll("<port>.*</port>", ""))));
        // java.lang.String loads without error but is no JAX-RS Application, so this exercises the
        // type check and not a missing class.
        assertEquals("Application class provided is not valid", refusal(write(example.replace("com.ixbenex.biblio.rest.example.ExampleApplication", "java.lang.String"))));
    }

    @Test
    void servesHttpsWithThePasswordEncryptedWithTheBuiltInKeyOrASecretOrPlain() throws Exception {
        // Three key store forms in order: ciphertext under the built-in key; ciphertext under
        // SECRET, with a secret element added after encrypted; and the plain password with no
        // encrypted element.
        List<String> keyStores = List.of(KEY_STORE, KEY_STORE.replace(ENCRYPTED, ENCRYPTED_WITH_SECRET).replace("</encrypted>", "</encrypted><secret>" + SECRET + "</secret>"),
                "<keyStore><location>src/test/resources/server.jks</location><password>changeit</password></keyStore>");
        // Port and list index move together: port 8090 uses keyStores[0], 8091 uses [1] and 8092
        // uses [2].
        for (int port = 8090; port < 8093; port++) {
            String uri = "https://localhost:" + port + "/hello";
            Thread server = start(config(port, "<sslProperties>" + keyStores.get(port - 8090) + "</sslProperties>"), port);
            assertEquals("Hello", get(RestClientLib.buildClientIgnoreCerts(), uri));
            // The client trusts the server through trust.jks, whose password is given as
            // ciphertext, first under the built-in key and then under SECRET_KEY.
            assertEquals("Hello", get(RestClientLib.buildSecuredClient(resource("trust.jks"), ENCRYPTED), uri));
            assertEquals("Hello", get(RestClientLib.buildSecuredClient(resource("trust.jks"), ENCRYPTED_WITH_SECRET, SECRET_KEY), uri));
            // A plain client without trust.jks cannot complete the handshake, and the call throws
            // ProcessingException.
            assertThrows(ProcessingException.class, () -> get(RestClientLib.buildClient(), uri));
            // All three rounds share the stop file in folder, so each server must be gone before
            // the next one starts.
            stop(server, folder.resolve("stop"));
        }
    }

    @Test
    void requiresAClientCertificateWhenConfigured() throws Exception {
        String uri = "https://localhost:8093/hello";
        // Requiring client authorization needs a trust store to check the client certificate
        // against; here its password is given in plain text.
        Thread server = start(config(8093, "<sslProperties>" + KEY_STORE + "<trustStore><location>src/test/resources/trust.jks</location><password>changeit</password></trustStore>"
                + "<requireClientAuthorization>Yes</requireClientAuthorization></sslProperties>"), 8093);
        // client.jks is the client's key store and trust.jks its trust store, both with encrypted
        // passwords.
        assertEquals("Hello", get(RestClientLib.buildSecuredClient(resource("client.jks"), ENCRYPTED, resource("trust.jks"), ENCRYPTED), uri));
        assertEquals("Hello", get(RestClientLib.buildSecuredClient(resource("client.jks"), ENCRYPTED_WITH_SECRET, SECRET_KEY, resource("trust.jks"), ENCRYPTED_WITH_SECRET, SECRET_KEY), uri));
        // Trusting the server is not enough: without a client certificate the server refuses the
        // connection.
        assertThrows(ProcessingException.class, () -> get(RestClientLib.buildSecuredClient(resource("trust.jks"), ENCRYPTED), uri));
        stop(server, folder.resolve("stop"));
    }

    @Test
    void refusesIncompleteSslProperties() throws Exception {
        // The port is never served in these cases; each one only needs main to print the message
        // for what is missing.
        assertEquals("Configuration specifies ssl but no keyStore or trustStore was provided.", refusal(config(8094, "<sslProperties/>")));
        assertEquals("Configuration specifies a keyStore but does not provide a location or password",
                refusal(config(8094, "<sslProperties><keyStore><location>src/test/resources/server.jks</location></keyStore></sslProperties>")));
        assertEquals("Configuration specifies a trustStore but does not provide a location or password",
                refusal(config(8094, "<sslProperties><trustStore><password>changeit</password></trustStore></sslProperties>")));
    }

    /**
     * Writes a minimal HTTPS configuration that hosts the example application with no database
     * connections and stops on folder/stop.
     */
    private String config(int port, String sslProperties) throws Exception {
        return write("<configuration><protocol>https://</protocol><hostname>localhost</hostname><port>" + port + "</port><stopFile>" + folder.resolve("stop")
                + "</stopFile><applicationClass>com.ixbenex.biblio.rest.example.ExampleApplication</applicationClass>" + sslProperties + "</configuration>");
    }

    private String write(String configuration) throws Exception {
        // Each call creates a new temporary file, so several configurations in one test never
        // overwrite each other.
        return Files.writeString(Files.createTempFile(folder, "server", ".xml"), configuration).toString();
    }

    private static InputStream resource(String name) {
        // The leading slash makes the name absolute on the test classpath instead of relative to
        // this class's package.
        return GrizzlyServerTest.class.getResourceAsStream("/" + name);
    }

    private static String get(Client client, String uri) {
        return client.target(uri).request().get(String.class);
    }

    private static String refusal(String... args) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.err points at a buffer only while main runs and is restored in finally even if
        // main throws, so later error output is not lost.
        System.setErr(new PrintStream(out, true));
        try {
            GrizzlyServer.main(args);
        } finally {
            System.setErr(err);
        }
        // trim drops surrounding whitespace such as the trailing line break.
        return out.toString().trim();
    }

    /** Runs GrizzlyServer.main as a user starts it, and waits until its port answers. */
    private static Thread start(String configuration, int port) throws Exception {
        Thread server = new Thread(() -> {
            try {
                GrizzlyServer.main(new String[]{configuration});
            } catch (Exception ex) {
                // Exceptions from main are rethrown unchecked; this ends the thread, so start's
                // isAlive check stops waiting early.
                throw new IllegalStateException(ex);
            }
        });
        server.start();
        // Up to 100 tries 100 ms apart, about ten seconds in all; if main dies first, the loop
        // ends and start throws.
        for (int i = 0; i < 100 && server.isAlive(); i++) {
            // A connection that succeeds is closed at once; it only proves that the port is
            // listening.
            try (Socket socket = new Socket("localhost", port)) {
                return server;
            } catch (IOException ex) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The server did not start");
    }

    /** Updates the stop file until main returns: the watch may begin a moment after the port answers. */
    private static void stop(Thread server, Path stopFile) throws Exception {
        // Up to 50 rounds of 200 ms each; writing an empty file creates or modifies it, and the
        // watch reports either event.
        for (int i = 0; i < 50 && server.isAlive(); i++) {
            Files.write(stopFile, new byte[0]);
            server.join(200);
        }
        // Fails the test if main is still running after the last round.
        assertFalse(server.isAlive());
    }
}
