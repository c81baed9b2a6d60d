import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless host and uses it as a player would: keys, commands
 * and what the screens show. The game runs on real 20 ms timers, so every step waits for a state.
 */
final class Phone {

    /**
     * UP, DOWN and FIRE are negative key codes. STAR and POUND are the character codes of '*' and
     * '#'. Digit keys are pressed as 48 + digit, the codes of '0' to '9'.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, STAR = 42, POUND = 35;

    // Multi-tap keys: the letters, then the digit, reached by pressing the key once per place.
    private static final String[] KEYS = {"", "", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    // Starts the MIDlet with a JAD, as the host does.
    static HandyRider_M2 start(String jad) throws Exception {
        // The cast below only works when the MIDlet's class is the one the tests load themselves.
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad, "HandyRider_M2"});
        return (HandyRider_M2) MIDletBridge.getCurrentMIDlet();
    }

    // A copy of the project's JAD whose Score-Server points at this address.
    static String jad(String scoreServer) throws Exception {
        File jad = File.createTempFile("HandyRider_M2", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(new File("HandyRider_M2.jad").toPath())) {
            // Only a line starting "Score-Server:" is replaced. A JAD without one gives a copy
            // without one.
            text.append(line.startsWith("Score-Server:") ? "Score-Server: " + scoreServer : line).append('\n');
        }
        Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        return jad.getPath();
    }

    // Starts the MIDlet and moves on from the intro with the joystick to the main menu.
    static HandyRider_M2 startAtMenu(String jad) throws Exception {
        HandyRider_M2 game = start(jad);
        // The state is waited for first so that the joystick press lands on the intro.
        waitFor("the intro", () -> game.screen == 1 && game.transitionReady == 5);
        press(FIRE);
        waitForMenu(game);
        return game;
    }

    static void waitForMenu(HandyRider_M2 game) {
        // Screen 2 alone is not enough while the menu is still sliding or another displayable is
        // shown.
        waitFor("the main menu", () -> game.screen == 2 && !game.sliding && display().getCurrent() == game.menuCanvas);
    }

    // Moves the main menu selection to item (1-7) and opens it.
    static void open(HandyRider_M2 game, int item) {
        // item must be 1-7. The selection wraps, so any other value keeps this loop pressing
        // forever. Each press is awaited because the game takes keys on its timer.
        while (game.selectedItem != item) {
            int before = game.selectedItem;
            press(DOWN);
            waitFor("the selection to move", () -> game.selectedItem != before);
        }
        press(FIRE);
    }

    // Starts a game from the main menu.
    static void play(HandyRider_M2 game) {
        open(game, 1);
        waitFor("the game", () -> showing(game.gameCanvas));
    }

    // Sends wrong messages until the level is lost, then moves on from the game-over screen to the
    // offer to submit the score.
    static void loseToTheSubmitOffer(HandyRider_M2 game) {
        // Stops as soon as the game ends or leaves the game screen.
        while (game.gameEnd == 0 && game.screen == 10) {
            sendWrong(game);
        }
        waitFor("the game-over screen", () -> game.screen == 11 && showing(game.menuCanvas));
        press(FIRE);
        waitFor("the offer to submit", () -> game.screen == 14);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 60 s. The 10 ms poll is half a 20 ms game tick.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Fires the command with this label on the current screen, as its soft key would.
    static void command(String label) {
        // The command is looked up again once it is there, because commandAction needs the Command
        // object of the current screen.
        waitFor("the command " + label, () -> findCommand(label) != null);
        display().commandAction(findCommand(label), display().getCurrent());
    }

    private static Command findCommand(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            // The first command with this label wins.
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    // The text of a form's string items, one after another.
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Items other than StringItems, such as text fields, add nothing.
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    static boolean showing(Displayable displayable) {
        return display().getCurrent() == displayable;
    }

    // Waits until a message can be typed, then types it on the multi-tap keys.
    static void type(HandyRider_M2 game, String message) {
        waitForMessage(game);
        // Characters are typed in lowercase. Only the key whose letters hold c gets presses,
        // because indexOf gives -1 on the others. Any character that is neither a space nor on
        // keys 2-9 presses nothing, and the wait below times out.
        for (char c : message.toLowerCase().toCharArray()) {
            int cursor = game.cursor;
            if (c == ' ') {
                press(48);
            } else {
                for (int key = 2; key <= 9; key++) {
                    for (int i = 0; i <= KEYS[key].indexOf(c); i++) {
                        press(48 + key);
                    }
                }
            }
            // Waiting for the cursor to move means the next press on the same key starts a new
            // letter.
            waitFor("'" + c + "' to be typed", () -> game.cursor == cursor + 1);
        }
    }

    static void waitForMessage(HandyRider_M2 game) {
        waitFor("a message to type", () -> game.messageState == 0 && game.jumpState == 0 && !game.levelComplete
                && !game.showInstructions && !game.showingHint && !game.showCommentary && game.gameEnd == 0);
    }

    // The text the shown message asks for: the message itself, or on level 3 the quiz answer.
    static String expected(HandyRider_M2 game) {
        return game.level < 3 ? game.messages[game.level][game.messageIndex] : game.answers[0][game.messageIndex];
    }

    // Types the shown message, sends it with the joystick and waits for the landing.
    static void sendCorrect(HandyRider_M2 game) {
        waitForMessage(game);
        type(game, expected(game));
        int correct = game.correctCount;
        press(FIRE);
        waitFor("the message to count", () -> game.correctCount == correct + 1);
        waitFor("the landing", () -> game.scene == 7 || game.gameEnd != 0);
    }

    // Sends a wrong message and moves on from the crash commentary with the joystick.
    static void sendWrong(HandyRider_M2 game) {
        waitForMessage(game);
        // Nothing is typed before the send. Callers count on that being a wrong message.
        int sent = game.messagesSent;
        press(FIRE);
        waitFor("the crash", () -> game.scene >= 4 && game.scene <= 6);
        waitFor("the commentary or the end", () -> game.showCommentary || game.gameEnd != 0);
        // At the game's end there is no commentary to skip.
        if (game.gameEnd == 0) {
            press(FIRE);
            waitFor("the next message", () -> game.messagesSent == sent + 1);
        }
    }

    // Moves on after a correct landing: the joystick skips the commentary or opens the next level.
    static void next(HandyRider_M2 game) {
        waitFor("the commentary or the level's end", () -> game.showCommentary || game.levelComplete || game.gameEnd != 0);
        if (game.gameEnd == 0) {
            press(FIRE);
        }
    }
}
