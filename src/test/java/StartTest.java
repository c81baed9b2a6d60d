/*
 * Starts the MIDlet from the project's JAD and checks start-up, the main menu's wrapping
 * selection, a pause and resume, Exit, and the high-score table kept through ScoreStore. Every
 * test starts its own MIDlet and waits on game fields for each state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start, Exit and the saved high scores, through the MIDlet as MicroEmulator runs it.
 */
public class StartTest {

    /**
     * A path relative to the working directory. PlayTest and RulesTest also start from this JAD.
     */
    static final String JAD = "HandyRider_M2.jad";

    @Test
    public void startShowsLoadingIntroAndTheMainMenuAfterTheJoystick() throws Exception {
        HandyRider_M2 game = Phone.start(JAD);
        // The start ad hands back to startApp, whose second call starts the loading screen.
        assertTrue(HandyRider_M2.isStartInstanceRunning);
        // Screen 1 with transitionReady 5 is the intro, ready for the joystick.
        Phone.waitFor("the intro", () -> game.screen == 1 && game.transitionReady == 5);
        assertNotNull("loading ends by loading the menu", game.menuImages[13]);

        int frame = game.frameCounter;
        Phone.waitFor("ticks on the intro", () -> game.frameCounter > frame + 20);
        assertEquals("the intro waits for the joystick", 1, game.screen);

        Phone.press(Phone.FIRE);
        Phone.waitForMenu(game);
        // The selection starts on item 1 and wraps between 1 and 7 both ways.
        assertEquals(1, game.selectedItem);
        Phone.press(Phone.UP);
        Phone.waitFor("the selection to wrap to Exit", () -> game.selectedItem == 7);
        Phone.press(Phone.DOWN);
        Phone.waitFor("the selection to wrap to the first item", () -> game.selectedItem == 1);
    }

    /**
     * Counts threads whose names start with "Timer-", the default name of a java.util.Timer
     * thread.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aResumeGoesOnWhereTheGameWasOnTheTimerItHas() throws Exception {
        HandyRider_M2 game = Phone.startAtMenu(JAD);
        int timers = timerThreads();
        // An equal count after pauseApp and startApp shows the resume added no timer thread. The
        // frames that follow show the menu still ticking on screen 2.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(timers, timerThreads());
        int frame = game.frameCounter;
        Phone.waitFor("ticks after the resume", () -> game.frameCounter > frame + 20);
        assertEquals(2, game.screen);
    }

    @Test
    public void exitOnTheMainMenuEndsTheMidlet() throws Exception {
        HandyRider_M2 game = Phone.startAtMenu(JAD);
        // Item 7 is Exit, and the MIDlet has ended once the bridge no longer returns it as
        // current.
        Phone.open(game, 7);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void aNameEnteredAfterAGameIsSavedAndShownInTopScores() throws Exception {
        HandyRider_M2 game = Phone.startAtMenu(JAD);
        Phone.play(game);
        // Three correct messages finish level 0 for 600 points, and the last Phone.next presses
        // the joystick on its banner to open level 1.
        for (int i = 0; i < 3; i++) {
            Phone.sendCorrect(game);
            Phone.next(game);
        }
        Phone.waitFor("level 1", () -> game.level == 1);
        Phone.loseToTheSubmitOffer(game);
        // '#' on the offer opens the name form, and OK there saves the score and returns to the
        // main menu.
        Phone.press(Phone.POUND);
        Phone.waitFor("the name form", () -> Phone.showing(game.nameForm));
        game.nameField.setString("Zed");
        Phone.command("OK");
        Phone.waitForMenu(game);

        // What the next start reads, and Top scores then shows: the new name first, then the
        // default names that it pushed down.
        game.names = new String[6];
        game.scores = new int[6];
        game.parseSettings(ScoreStore.readSettings());
        Phone.open(game, 4);
        Phone.waitFor("Top scores", () -> game.screen == 5);
        // Zed's 600 takes the top, and the default names move down one place each.
        assertArrayEquals(new String[]{"Zed", "Allen", "Weaver", "Sachs", "Rickman ", "Enrico"}, game.names);
        assertArrayEquals(new int[]{600, 0, 0, 0, 0, 0}, game.scores);
    }
}
