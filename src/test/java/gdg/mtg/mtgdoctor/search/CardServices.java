package gdg.mtg.mtgdoctor.search;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import standin.CardServicesServer;

/**
 * Starts the card services stand-in for a test class (as a rule, or through start and stop), and waits for the
 * app's background work.
 */
public final class CardServices extends ExternalResource {

    public CardServicesServer server;

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        stop(server);
    }

    /** The stand-in on this machine; the online card parse reads the page with the platform's XML parser. */
    public static CardServicesServer start() throws Exception {
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
        return new CardServicesServer(new File("src/main/data/mtg_doctor_db.sql"));
    }

    public static void stop(CardServicesServer server) {
        System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds (at most a minute: the first card database open is slow). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
