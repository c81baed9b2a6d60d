/*
 * Plays the hall of fame and score submission through Phone against a ScoreServer run in this JVM
 * on 127.0.0.1. A temporary JAD's Score-Server line carries that server's address. Scores are
 * seeded with plain HTTP GETs on SubmitScore.asp and read back from the game's hall-of-fame form
 * after '*' is pressed on menu item 5. A port from freePort with nothing started on it makes the
 * game's connection fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Hall of fame and score submission against the stand-in score server, which each test starts on
 * a free port of its own and names in the JAD's Score-Server.
 */
public class HallOfFameTest {

    /**
     * Null in a test that starts no server, which stopServer checks before stopping it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Port 0 lets the system pick a free port, and the socket is closed on return, so the number
     * is left for a later bind or a refused connection.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private String serverAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The name goes into the query unencoded, so callers pass names without spaces or '&'. Reading
     * the whole reply waits for the server, which answers only after it has stored the score.
     */
    private void submit(String name, int score) throws Exception {
        URL url = new URL(serverAddress() + "/wapsite/SubmitScore.asp?game=handyrider&name=" + name + "&score=" + score + "&series=60");
        try (InputStream in = url.openStream()) {
            in.readAllBytes();
        }
    }

    // Opens Hall of fame on the main menu and fetches the online scores with '*'.
    private static void openHallOfFame(HandyRider_M2 game) {
        Phone.open(game, 5);
        Phone.waitFor("the Hall of fame page", () -> game.screen == 6);
        Phone.press(Phone.STAR);
    }

    private static String topTen(HandyRider_M2 game) {
        // The fetch ends with pollTicks at 0, once every row is on the form.
        Phone.waitFor("the top ten", () -> Phone.showing(game.hallOfFame) && game.hallOfFame.pollTicks == 0
                && Phone.text(game.hallOfFame).startsWith("Top 10 scores"));
        return Phone.text(game.hallOfFame);
    }

    @Test
    public void hallOfFameShowsTheServersRowsHighestFirstAndBackReturnsToTheMenu() throws Exception {
        // Bob is submitted after Ann yet comes first, because the server inserts each score ahead
        // of every lower one.
        server = ScoreServer.start(0);
        submit("Ann", 50);
        submit("Bob", 70);
        HandyRider_M2 game = Phone.startAtMenu(Phone.jad(serverAddress()));
        openHallOfFame(game);
        assertEquals("Top 10 scores\n1. Bob - 70\n2. Ann - 50\n", topTen(game));
        Phone.command("Back");
        Phone.waitForMenu(game);
    }

    @Test
    public void hallOfFameWithNoServerShowsConnectionErrorAndReturnsToTheMenu() throws Exception {
        // Nothing listens on this port, so the fetch ends in the "Connection Error" alert, which
        // then leads back to the menu.
        HandyRider_M2 game = Phone.startAtMenu(Phone.jad("http://127.0.0.1:" + freePort()));
        openHallOfFame(game);
        Phone.waitFor("the error alert", () -> Phone.display().getCurrent() instanceof Alert);
        assertEquals("Connection Error", ((Alert) Phone.display().getCurrent()).getTitle());
        Phone.waitForMenu(game);
    }

    @Test
    public void submitPointsShowsConnectionFailedThenTryAgainSendsTheScoreToHallOfFame() throws Exception {
        // Taken before the MIDlet starts, so the JAD and the server started after the failure
        // share the same address.
        int port = freePort();
        HandyRider_M2 game = Phone.startAtMenu(Phone.jad("http://127.0.0.1:" + port));
        Phone.play(game);
        Phone.loseToTheSubmitOffer(game);
        Phone.press(Phone.STAR);
        Phone.waitFor("the name form", () -> Phone.showing(game.nameForm));
        game.nameField.setString("Ann Lee");
        Phone.command("OK");
        Phone.waitFor("Submit Points", () -> Phone.showing(game.submitForm));
        assertEquals("Name Ann Lee\nScore 0\n", Phone.text(game.submitForm));
        Phone.command("OK");
        Phone.waitFor("the failure", () -> Phone.text(game.submitForm).contains("Connection Failed"));

        server = ScoreServer.start(port);
        Phone.command("Try Again");
        Phone.waitForMenu(game);
        openHallOfFame(game);
        // The space in "Ann Lee" reaches the server as an underscore.
        assertEquals("Top 10 scores\n1. Ann_Lee - 0\n", topTen(game));
    }
}
