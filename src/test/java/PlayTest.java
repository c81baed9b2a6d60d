/*
 * Plays the MIDlet through Phone with the project's JAD and checks its state by reading the game's
 * fields after each key. Most tests start a game from the main menu and cover typing with
 * multi-tap keys and deletion, a crash on a wrong message, a whole game over four levels, the
 * cursor's stop at the last slot, pausing with '#', and the in-game menu. The last test turns the
 * text pages from the main menu instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Play, pause, the in-game menu and the text pages, through the MIDlet as MicroEmulator runs it.
 */
public class PlayTest {

    private static HandyRider_M2 startGame() throws Exception {
        HandyRider_M2 game = Phone.startAtMenu(StartTest.JAD);
        Phone.play(game);
        return game;
    }

    // Lets a few frames pass, so that a jump started by a key press would show.
    private static void frames(HandyRider_M2 game) {
        // Waits until the counter is more than 5 past the value seen, for example from 100 to 106,
        // or has dropped below it because the counter started over.
        int frame = game.frameCounter;
        Phone.waitFor("frames", () -> game.frameCounter > frame + 5 || game.frameCounter < frame);
    }

    @Test
    public void theShownMessageTypedOnTheKeypadAndSentLands() throws Exception {
        HandyRider_M2 game = startGame();
        Phone.waitForMessage(game);
        String message = Phone.expected(game);
        // A stray letter deleted with key 1 leaves the message as it was.
        Phone.type(game, message.substring(0, 2) + "w");
        // After the stray 'w', key 1 (code 49) takes one place back. The wait needs both the
        // cursor one lower and the delete finished, so that typing goes on from the right slot.
        int cursor = game.cursor;
        Phone.press(49);
        Phone.waitFor("the delete", () -> game.cursor == cursor - 1 && !game.deleting);
        Phone.type(game, message.substring(2));
        // Phone.type sends lowercase letters, so the typed slots are compared against the
        // lowercased message over its length only.
        assertEquals(message.toLowerCase(), new String(game.typed, 0, message.length()));

        // Scene 7 is the landing after a matching message.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the landing", () -> game.scene == 7);
        assertTrue(game.messageValid);
        assertEquals(1, game.correctCount);
    }

    @Test
    public void aWrongMessageCrashesAndTheJoystickOnTheCommentaryMovesOnWithoutAJump() throws Exception {
        HandyRider_M2 game = startGame();
        Phone.waitForMessage(game);
        // "x" matches no message, so sending it crashes into one of scenes 4 to 6.
        Phone.type(game, "x");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the crash", () -> game.scene >= 4 && game.scene <= 6);
        assertFalse(game.messageValid);
        assertEquals(0, game.correctCount);

        Phone.waitFor("the commentary", () -> game.showCommentary);
        // The joystick press that leaves the commentary must not also start a jump, so jumpState
        // is checked after a few frames.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the next round", () -> game.messagesSent == 1);
        frames(game);
        assertEquals("no jump without a message", 0, game.jumpState);
        Phone.waitForMessage(game);
    }

    @Test
    public void aWholeGameCompletesEachLevelAndTheQuizWinsIt() throws Exception {
        HandyRider_M2 game = startGame();
        // Correct messages each level needs, and the running score expected once each level is
        // done: 600 after level 0, 1800 after level 1, and so on up to 5000 when the game is won.
        int[] needed = {3, 4, 4, 5};
        int[] scores = {600, 1800, 3000, 5000};
        for (int level = 0; level < 4; level++) {
            for (int i = 0; i < needed[level]; i++) {
                Phone.sendCorrect(game);
                // The last correct landing of a level leads to the level's banner, not to
                // commentary, so Phone.next is skipped there and the banner is handled below.
                if (i < needed[level] - 1) {
                    Phone.next(game);
                }
            }
            // The fourth level (index 3) has no banner, because winning it ends the game with
            // gameEnd 1.
            if (level < 3) {
                Phone.waitFor("the level's banner", () -> game.levelComplete);
                assertEquals(scores[level], game.score);
                Phone.press(Phone.FIRE);
                int next = level + 1;
                Phone.waitFor("the next level", () -> game.level == next);
                frames(game);
                // A new level starts with no jump and with its correct count back at 0.
                assertEquals("no jump on a new level", 0, game.jumpState);
                assertEquals(0, game.correctCount);
            }
        }
        Phone.waitFor("the won banner", () -> game.gameEnd == 1);
        assertEquals(scores[3], game.score);
        Phone.waitFor("the game-over screen", () -> game.screen == 11 && Phone.showing(game.menuCanvas));
    }

    @Test
    public void spacesAndLettersStopAtTheLastSlotOfTheTypedText() throws Exception {
        HandyRider_M2 game = startGame();
        Phone.waitForMessage(game);
        // '0' (code 48) types a space, and it is pressed ten times more than there are slots, so
        // the cursor must stop at the last slot instead of running past the array.
        int last = game.typed.length - 1;
        for (int i = 0; i < last + 10; i++) {
            Phone.press(48);
        }
        Phone.waitFor("the cursor at the last slot", () -> game.cursor == last);
        // Key 2 (code 50) gives 'a'. pendingKey 0 shows the multi-tap letter has been taken, and
        // the cursor still stays at the last slot.
        Phone.press(50);
        Phone.waitFor("'a' in the last slot", () -> game.typed[last] == 'a' && game.pendingKey == 0);
        frames(game);
        assertEquals(last, game.cursor);
    }

    @Test
    public void hashPausesTheCountdownAndResumesIt() throws Exception {
        HandyRider_M2 game = startGame();
        Phone.waitForMessage(game);
        Phone.press(Phone.POUND);
        Phone.waitFor("the pause", () -> game.paused);
        int timeLeft = game.timeLeft;
        int frame = game.frameCounter;
        // With the frame counter running on 20 ms timers, 50 frames are about a second, while
        // timeLeft must not move.
        Phone.waitFor("a second of frames", () -> game.frameCounter > frame + 50);
        assertEquals("the countdown stops", timeLeft, game.timeLeft);
        Phone.press(50);
        frames(game);
        // press2 stays 0, so a key pressed during the pause is not taken.
        assertEquals("keys are not taken while paused", 0, game.press2);

        Phone.press(Phone.POUND);
        Phone.waitFor("the countdown to go on", () -> !game.paused && game.timeLeft < timeLeft);
    }

    @Test
    public void theInGameMenuContinuesStartsANewGameOrLeavesToTheMainMenu() throws Exception {
        HandyRider_M2 game = startGame();
        // One correct message first gives Continue some state to keep.
        Phone.sendCorrect(game);
        Phone.next(game);
        Phone.waitForMessage(game);
        int index = game.messageIndex;

        Phone.press(Phone.STAR);
        Phone.waitFor("the in-game menu", () -> game.screen == 9 && Phone.showing(game.menuCanvas));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game to continue", () -> Phone.showing(game.gameCanvas));
        assertEquals(1, game.correctCount);
        assertEquals(1, game.messagesSent);
        assertEquals(index, game.messageIndex);

        Phone.press(Phone.STAR);
        Phone.waitFor("the in-game menu", () -> game.screen == 9);
        // DOWN picks the second entry, the new game, which resets level, counts and score. In
        // usedMessages, -1 marks a free slot, so only the message now shown is marked.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the new game", () -> Phone.showing(game.gameCanvas));
        Phone.waitForMessage(game);
        assertEquals(0, game.level);
        assertEquals(0, game.correctCount);
        assertEquals(0, game.messagesSent);
        assertEquals(0, game.score);
        int used = 0;
        for (int i = 0; i < game.usedMessages.length; i++) {
            if (game.usedMessages[i] != -1) {
                used++;
            }
        }
        assertEquals("only the new message is used", 1, used);

        Phone.press(Phone.STAR);
        Phone.waitFor("the in-game menu", () -> game.screen == 9);
        // UP and FIRE pick the entry that leaves to the main menu.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(game);
    }

    @Test
    public void textPagesTurnWithUpAndDown() throws Exception {
        // Each pair gives the menu item that opens the page and the screen number it shows.
        HandyRider_M2 game = Phone.startAtMenu(StartTest.JAD);
        // Story, How to play and About, by menu item and screen.
        int[][] pages = {{2, 3}, {3, 4}, {6, 7}};
        for (int[] page : pages) {
            Phone.open(game, page[0]);
            // wrapResult is nonzero once the page is drawn, and its values are those of
            // drawWrappedText: 1 when all lines fit, 2 at the top, 8 when the last line is shown.
            Phone.waitFor("the text page", () -> game.screen == page[1] && game.wrapResult != 0);
            if (page[1] == 7) {
                assertEquals("About fits on one page", 1, game.wrapResult);
                Phone.press(Phone.DOWN);
                frames(game);
                assertEquals(0, game.scrollY);
            } else {
                assertEquals("the first page", 2, game.wrapResult);
                // Each DOWN moves the page by 8 until the last line shows, and each UP moves it
                // back by 8 until the top, where scrollY is 0 again.
                while (game.wrapResult != 8) {
                    int scroll = game.scrollY;
                    Phone.press(Phone.DOWN);
                    Phone.waitFor("the next page", () -> game.scrollY == scroll + 8);
                    frames(game);
                }
                while (game.wrapResult != 2) {
                    int scroll = game.scrollY;
                    Phone.press(Phone.UP);
                    Phone.waitFor("the page before", () -> game.scrollY == scroll - 8);
                    frames(game);
                }
                assertEquals(0, game.scrollY);
            }
            Phone.press(Phone.FIRE);
            Phone.waitForMenu(game);
        }
    }
}
