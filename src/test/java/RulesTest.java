/*
 * Checks the game's rules by calling its methods and setting its fields directly on one MIDlet
 * started once at its main menu. Every test shares that instance and overwrites fields such as
 * names, scores, level, typed and screen, so each test sets whatever it reads. The tests cover
 * wrapText's break offsets, drawWrappedText's return codes and drawing positions, the order of
 * sortScores, matchesAnswer, and the end-of-level rule reached through a single paint.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that play and the menus rest on, on one MIDlet that waits on its main menu.
 */
public class RulesTest {

    private static HandyRider_M2 game;

    @BeforeClass
    public static void startAtTheMenu() throws Exception {
        game = Phone.startAtMenu(StartTest.JAD);
    }

    /**
     * wrapText fills the vector with the offset at which each line ends, each one past the space
     * that ends the line.
     */
    private static Vector wrap(String text, int lineWidth) {
        Vector breaks = new Vector();
        game.wrapText(text, breaks, lineWidth);
        return breaks;
    }

    /**
     * Boxes the offsets as Integer so they compare equal to the elements of Vector.toArray().
     */
    private static Object[] offsets(int... ends) {
        Object[] values = new Object[ends.length];
        for (int i = 0; i < ends.length; i++) {
            values[i] = Integer.valueOf(ends[i]);
        }
        return values;
    }

    @Test
    public void wrapTextBreaksAtTheLastSpaceThatFitsOrAtAHashMark() {
        // Each offset is the end of a line in the text: "hello |world |this is |a test |of it".
        assertArrayEquals(offsets(6, 12, 20, 27, 32), wrap("hello world this is a test of it", 8).toArray());
        // '#' ends its line early, and the offset counts past the marker and its space: "ab cd.# |ef gh".
        assertArrayEquals(offsets(8, 13), wrap("ab cd.# ef gh", 10).toArray());
    }

    @Test
    public void drawWrappedTextTellsWhetherItFitsOrIsAtTheTopTheEndOrBetween() {
        // The five lines of this text are asked for from a first line with a count: from 0 with
        // room for 8 all fit (1), from 0 showing 2 is the top (2), from 2 showing 2 is between
        // (0), and from 3 showing 2 reaches the last line (8).
        String text = "hello world this is a test of it";
        Vector breaks = wrap(text, 8);
        Graphics g = Image.createImage(176, 204).getGraphics();
        assertEquals("all lines fit", 1, WrappedTextRenderer.drawWrappedText(g, breaks, text, 176, 204, 0, 160, (byte) 20, 10, 28, 0, 8));
        assertEquals("at the top", 2, WrappedTextRenderer.drawWrappedText(g, breaks, text, 176, 204, 0, 160, (byte) 20, 10, 28, 0, 2));
        assertEquals("between", 0, WrappedTextRenderer.drawWrappedText(g, breaks, text, 176, 204, 0, 160, (byte) 20, 10, 28, 2, 2));
        assertEquals("the last line shown", 8, WrappedTextRenderer.drawWrappedText(g, breaks, text, 176, 204, 0, 160, (byte) 20, 10, 28, 3, 2));
    }

    @Test
    public void drawWrappedTextDrawsLinesThatAllFitFromYWhateverTheFirstLineAsked() {
        // Three lines in a vector with room for ten, asked for from line 2.
        String text = "hello world this is";
        Vector breaks = new Vector();
        breaks.addAll(wrap(text, 8));
        Vector rows = new Vector();
        // Records each drawn line with its y, so the test sees where lines land.
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                rows.addElement(s.trim() + "@" + y);
            }
        };
        assertEquals(1, WrappedTextRenderer.drawWrappedText(g, breaks, text, 176, 204, 0, 160, (byte) 20, 10, 28, 2, 8));
        assertArrayEquals(new Object[]{"hello@28", "world@48", "this is@68"}, rows.toArray());
    }

    @Test
    public void sortScoresPutsTheHighestFirstAndKeepsEqualScoresInOrder() {
        // b and d both have 30, and b stays ahead of d as in the input, so equal scores keep their
        // order.
        game.names = new String[]{"a", "b", "c", "d", "e", "f"};
        game.scores = new int[]{10, 30, 20, 30, 0, 40};
        game.sortScores();
        assertArrayEquals(new String[]{"f", "b", "d", "c", "a", "e"}, game.names);
        assertArrayEquals(new int[]{40, 30, 30, 20, 10, 0}, game.scores);
    }

    /**
     * Fills every slot of typed, padding past the string with spaces. Levels 0 to 2 are checked
     * against messages, and level 3 against answers.
     */
    private static boolean matches(int level, String typed, int index) {
        game.level = level;
        for (int i = 0; i < game.typed.length; i++) {
            game.typed[i] = i < typed.length() ? typed.charAt(i) : ' ';
        }
        return game.gameCanvas.matchesAnswer(level < 3 ? game.messages : game.answers, index);
    }

    @Test
    public void matchesAnswerTakesLowercaseForUppercaseAndChecksTheQuizAgainstItsAnswers() {
        // messages[0][0] is "Hi baby".
        assertTrue(matches(0, "hi baby", 0));
        // "hi" for "Hi" passes, while "HI" fails on its 'I', so only an uppercase letter in the
        // message accepts the lowercase one.
        assertTrue(matches(0, "Hi baby", 0));
        assertFalse("an uppercase letter for a lowercase one", matches(0, "HI baby", 0));
        assertFalse(matches(0, "hi bab", 0));
        // Level 3 reads answers[0]: "Seven" answers question 2, not question 3 ("Sun").
        assertTrue(matches(3, "seven", 2));
        assertFalse(matches(3, "seven", 3));
    }

    // Paints the game once at its landing, as the timer would, with this many correct messages.
    private static void land(int level, int correct, int sent) {
        // Screen 2 is set first, so a change to 11 after the paint shows the game ended. Scene 7
        // with sceneTicks 20 and jumpState 1 puts the paint at the check made on landing.
        game.screen = 2;
        game.showInstructions = false;
        game.level = level;
        game.correctCount = correct;
        game.messagesSent = sent;
        game.score = 0;
        game.levelComplete = false;
        game.jumpState = 1;
        game.scene = 7;
        game.sceneTicks = 20;
        game.gameCanvas.paint(Image.createImage(176, 204).getGraphics());
    }

    @Test
    public void aLevelEndsTheGameWhenItsMessagesRunOutWithTooFewCorrect() {
        // One short of the correct count the level needs: after 8 messages sent the game goes on
        // on screen 2, and after 9 it is over on screen 11, on every level. For example, level 0
        // with 2 correct ends only at the ninth message.
        int[] needed = {3, 4, 4, 5};
        for (int level = 0; level < 4; level++) {
            land(level, needed[level] - 1, 8);
            assertEquals("a message is left on level " + level, 2, game.screen);
            assertFalse(game.levelComplete);
            land(level, needed[level] - 1, 9);
            assertEquals("game over on level " + level, 11, game.screen);
            assertFalse(game.levelComplete);
        }
    }
}
