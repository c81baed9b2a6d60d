/*
 * Runs a phone stunt game in which the rider must type a shown text message on the keypad,
 * multi-tap style, before each ramp jump, along with its menus and high-score screens. The MIDlet
 * keeps nearly all state in its own fields, which the inner MenuCanvas, GameCanvas and three forms
 * read and write directly. startMainApp starts a 20 ms Timer whose task calls tick() on whichever
 * object the screen byte selects. Each tick repaints, so the paint methods both draw and advance
 * the game, while GameCanvas also runs a thread that lowers timeLeft, the typing clock. startApp
 * must run twice: the first call shows a start ad and the second starts the game. Local high
 * scores live in one delimited string that parseSettings reads and NameEntryForm rebuilds and
 * saves through ScoreStore.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class HandyRider_M2 extends MIDlet {

    /**
     * Options handed to the ad manager on the first startApp call: where ads show, the app id and
     * whether viewing is required. MenuCanvas builds its own table for the exit ad.
     */
    static Hashtable configHashTable;
    /**
     * Static, so it survives across startApp calls. False means the start ad has not been
     * requested yet; once it is true, startApp goes straight to startMainApp or to a plain resume.
     */
    static boolean isStartInstanceRunning;
    /**
     * The 20 ms timer that startMainApp starts. A startApp call that finds it set is a resume.
     */
    Timer menuTimer;

    /**
     * Set at the end of constructorMainApp. Every screen change in this file goes through
     * display.setCurrent, while the timer only reaches the canvas or form that the screen byte
     * names.
     */
    Display display;
    MenuCanvas menuCanvas;
    GameCanvas gameCanvas;
    SubmitForm submitForm;
    /**
     * Rebuilt each time the hall of fame opens, so each visit starts with an empty form and
     * pollTicks at 1.
     */
    HallOfFameForm hallOfFame;
    /**
     * Replaced by a new form each time a name is asked for. The NameEntryForm constructor writes
     * nameField, so the field always belongs to the most recently built form, which is the one
     * commandAction reads.
     */
    public NameEntryForm nameForm;
    public TextField nameField;

    /**
     * Set to 0 on entering or restarting the game, then raised by each GameCanvas paint and held
     * at 2. The countdown thread lowers the clock only while this is above 0, and GameCanvas.tick
     * pauses a hidden canvas only at 2.
     */
    public volatile int readyState;
    /**
     * paused is toggled by the # key and set by GameCanvas.tick when the canvas is hidden; the
     * countdown thread exits as soon as it sees it. submitPending records that the player asked to
     * send the score online, so the name form's OK leads on to SubmitForm instead of the menu.
     */
    public volatile boolean paused, submitPending;
    /**
     * screen picks both what MenuCanvas paints and which tick the timer calls: 0 loading, 1 intro,
     * 2 main menu, 3 to 7 the text pages, 8 exit ad, 9 in-game menu, 10 game, 11 game over, 14
     * submit offer, 15 SubmitForm, 16 HallOfFameForm. MenuCanvas.tick acts on a key only once
     * transitionReady is 5. selectedItem counts menu rows from 1, and canResume with gameOver
     * decides whether Start resumes or restarts.
     */
    byte screen, loadFrames, transitionReady, canResume, selectedItem, gameOver;
    /**
     * Set to 1 by the fire, star or 1 key on the menu canvas and cleared by the tick that performs
     * the screen change, so one press causes one transition.
     */
    int actionPending;
    /**
     * settings holds the whole local score table as one string: six name and score pairs joined by
     * the separators parseSettings expects. playerName keeps the name as typed, before its
     * separators are blanked, and is what SubmitForm sends.
     */
    String settings, playerName;

    /**
     * Six local entries, highest first after sortScores. Slot 5 is the scratch slot: a new score
     * is written there before sorting, and the top-scores page shows only slots 0 to 4.
     */
    String names[];
    int scores[];

    /**
     * Layout of the text pages (header height, list top, scroll offset, page height) and the
     * running frame counter. frameCounter wraps to 0 past 1000 and drives blinking through the
     * frameCounter % 4 and % 3 tests.
     */
    int headerH, listTop, scrollY, pageHeight, listY, textX, lineWidth, scrollStep, screenWidth, screenHeight, frameCounter;
    /**
     * itemHeight is the text line height in pixels. wrapResult is the value WrappedTextRenderer
     * returned for the page on screen. The values 1, 2 and 8 block scrolling up or down in
     * keyPressed and hide arrows on the hall-of-fame page.
     */
    byte itemHeight, wrapResult;

    /**
     * pageCounts feeds the end-of-list test in moveList. selectedRow is (selectedItem - 1) * 2,
     * the even index of the selected row's image pair; the odd index next to it is drawn for the
     * selected row.
     */
    int pageCounts[];
    int selectedRow;

    /**
     * Seven page texts. A '#' marks a forced line break for wrapText, and initText turns every '#'
     * into a space after wrapping. Entries 2 and 3 are empty and are not wrapped.
     */
    public String[] helpTexts;
    /**
     * One vector per wrapped text. Each holds Integer offsets into its text where the lines end;
     * wrapText builds them and WrappedTextRenderer reads them.
     */
    public Vector helpBreaks, howToBreaks, aboutBreaks, topScoreBreaks, extraBreaks;
    /**
     * Toggled by key 0 on the menu canvas; while it is set, direction 1 of moveList leaves listY
     * alone.
     */
    boolean scrollLocked;
    /**
     * Set by the constructor and startNewGame, and cleared when the game-over screen paints.
     */
    public boolean needsReset;

    /**
     * Points for the current game. startNewGame and initText zero it, and each completed level
     * adds 200, 300 or 400 per correct message.
     */
    public int score;

    /**
     * startMainApp loads the scenery images; the bike, rider, tyre and vehicle images load on the
     * first game paint. An image stays null if its load fails, since the loaders catch all
     * exceptions.
     */
    Image skyImage, tree1, tree2, treeRoot, lamp, barricade, crowd, fence, footpath, road,
            platform1, platform2, frontBus, tyre1, tyre2, car, blueBus, gameOverImage, commentator;
    /**
     * Image arrays sized in constructorMainApp. Names ending in 90, 180 and 270 hold turned poses
     * used by the crash animations. The Fronts arrays hold a second half that is drawn beside the
     * matching image.
     */
    Image buildings[], houses[], bikeImages[], riderImages[], menuImages[], dialogImages[],
            handImages[], houseFronts[], bike90Images[], bike180Images[], rider90Images[],
            rider180Images[], rider270Images[], hand90Images[], hand180Images[], hand270Images[],
            buildingFronts[];
    /**
     * skyRotated fills the slide-in strip on the menu for some cursor values; the other three are
     * the front halves of the two ramp images and the front bus.
     */
    Image skyRotated, platform2Front, platform1Front, frontBusFront;

    /**
     * The typed message, one char per slot, where a space means an empty slot. Letters are
     * committed only into a slot holding a space, and matchesAnswer compares slots from index 0,
     * so every reset fills all 50 slots with spaces.
     */
    public char typed[];
    /**
     * Rows 0 to 2 of messages are the texts to copy at levels 0 to 2, and row 3 holds the level-3
     * questions. answers has one row: the reply expected for each level-3 question, at the same
     * index as the question.
     */
    public String[][] messages;
    public String[][] answers;
    /**
     * 0 while playing, 1 for the win panel, 2 for the failure panel. paint shows the panel for 200
     * frames and then calls showGameOver.
     */
    int gameEnd;
    /**
     * messageRng picks which message is shown. outcomeRng picks which of three failure animations
     * follows an invalid message.
     */
    Random messageRng;
    Random outcomeRng;

    /**
     * Scenery x positions. Scenery scrolls right by 5 or 10 pixels a frame, and any x that reaches
     * 330 wraps to -80, so negative starting values enter from the left later.
     */
    int houseXs[], tree2Xs[], tree1Xs[], frontBusXs[], blueBusXs[], buildingXs[], lampXs[],
            crowdXs[], fenceXs[], carXs[];

    /**
     * backY is the bottom line for houses and the back trees. buildingY is the top of the footpath
     * and road strip and the bottom line for buildings, lamps and crowd.
     */
    int backY, buildingY;

    /**
     * tyreFrame drives the two-image wheel animation. scene is the jump phase: 1 rides to the
     * ramp, 2 climbs, 3 is in the air and 7 has landed; 4, 5 and 6 are failure animations.
     * sceneTicks counts frames within a phase or a timed panel. jumpState is 0 while typing, 1
     * while the jump runs and 3 once the scene has stopped. correctCount counts valid messages
     * this level.
     */
    int tyreFrame, scene, sceneTicks, jumpState, correctCount, slideX, promptTicks, needRedrawText;
    /**
     * Multi-tap press counts for keys 2 to 9, raised on each press and cleared when the letter is
     * committed. The count picks the letter: 1 is the key's first letter, and the count one past
     * the last letter gives the digit.
     */
    int press2, press3, press4, press5, press6, press7, press8, press9;

    /**
     * Images for the loading, intro and joystick prompt screens. MenuCanvas drops loadingImage,
     * joystickImage and introImage once the screen that uses them has passed. sprite is the image
     * drawRotatedSprite draws.
     */
    public Image loadingImage, joystickImage, sprite, introImage;

    /**
     * Top-left positions of the wheels, bike body and rider; resetRound puts them back to the
     * riding pose.
     */
    int rearTyreX, frontTyreX, rearTyreY, frontTyreY, bikeX, bikeY, riderX, riderY;

    /**
     * Typing and display state. typeX is where the next committed letter is drawn, cursor is its
     * slot in typed, and textEnd tracks the furthest slot reached. wrapX, lineStartX and drawX
     * hold the x of the first letter once a long line has scrolled left. questionX is the x of a
     * scrolling message. timeLeft is the clock, shown as a dot at x = timeLeft. level runs 0 to 3.
     * messageState is 1 to pick a message, 0 while the message shows and 2 to show the result.
     * messagesSent counts rounds in the level.
     */
    int questionX, lineNumber, wrapX, slideTargetX, animFrame, lineStartX, typeX, typeY, drawX,
            keyTimer, pendingKey, cursorMode, cursor, timeLeft, savedCursor, redrawLine, level,
            messageIndex, outcome, messageState, messagesSent, savedDrawX;

    /**
     * Ramp x positions: 0 and 1 are the take-off ramp parts and 2 is the landing ramp.
     */
    int platformXs[];

    /**
     * frontBusHit limits landing detection in scene 3 to once per jump, and messageValid holds the
     * result of the last check. showingHint and showInstructions freeze the clock and block
     * typing. sliding is true while the menu items are still sliding in, and showCommentary shows
     * the commentator after a jump.
     */
    boolean frontBusHit, deleting, inserting, messageValid, levelComplete, movedUp, movedDown,
            sliding, showingHint, showCommentary, showInstructions;

    /**
     * Message indexes already used this level, filled from slot 0 with -1 in the free slots.
     * resetLevel and the GameCanvas constructor clear it, so no message repeats within a level.
     */
    int usedMessages[];

    /**
     * The default font, set in the GameCanvas constructor; its charWidth values position each
     * typed letter.
     */
    Font font;

    /**
     * Gets the scene ready for the next message of the same level. Unlike resetLevel, it keeps
     * correctCount and usedMessages and adds one to messagesSent. The end-of-jump checks compare
     * messagesSent with 9 and 10, which ends the level on its tenth round.
     */
    public final void resetRound() {
        screenHeight = 204;
        screenWidth = 176;
        backY = 140;
        buildingY = 137;
        needRedrawText = 1;
        typeX = 0;
        typeY = 182;
        // Every slot goes back to a space, because a letter is committed only into a space and
        // matchesAnswer reads the slots from 0.
        for (int i = 0; i < typed.length; i++) {
            typed[i] = ' ';
        }
        // At levels 2 and 3 the scrolling message starts at the right edge.
        questionX = screenWidth;
        lineNumber = 1;
        wrapX = 0;
        drawX = 0;
        lineStartX = 0;
        frontTyreX = 65;
        rearTyreX = 95;
        frontTyreY = 155;
        rearTyreY = 155;
        bikeX = 66;
        bikeY = 142;
        riderX = 78;
        riderY = 132;
        scene = 1;
        jumpState = 0;

        platformXs[0] = -82;
        platformXs[1] = -200;
        platformXs[2] = -250;

        sceneTicks = 0;
        frontBusHit = false;
        deleting = false;
        inserting = false;
        messageValid = false;
        // 1 makes the next paint pick a new random message.
        messageState = 1;
        tyreFrame = 1;

        frontBusXs[0] = -256;
        frontBusXs[1] = -303;
        frontBusXs[2] = -354;
        frontBusXs[3] = -401;
        frontBusXs[4] = -450;
        frontBusXs[5] = -499;
        frontBusXs[6] = -550;
        frontBusXs[7] = -597;
        frontBusXs[8] = -644;
        frontBusXs[9] = -691;

        carXs[0] = -272;
        carXs[1] = -352;
        carXs[2] = -431;
        carXs[3] = -521;
        carXs[4] = -591;
        carXs[5] = -681;

        blueBusXs[0] = -359;
        blueBusXs[1] = -529;
        blueBusXs[2] = -706;

        levelComplete = false;
        textEnd = 0;
        cursor = 0;
        // The clock restarts at 170, the dot's rightmost x; the countdown thread stops lowering it
        // at 35.
        timeLeft = 170;
        // Counts this round as done. Starting from 0 at the beginning of a level, the value is 9
        // during the tenth round.
        messagesSent++;
    }

    /**
     * Raised by addChar to the cursor's furthest slot and lowered by a delete; the redraw loops
     * draw slots up to it.
     */
    int textEnd;

    /**
     * Starts a level from scratch: the same scene reset as resetRound, plus correctCount set back
     * to 0 and usedMessages emptied. It leaves messagesSent alone, and the callers that start a
     * level set it to 0 themselves.
     */
    public final void resetLevel() {
        screenHeight = 204;
        screenWidth = 176;
        backY = 140;
        buildingY = 137;
        needRedrawText = 1;
        typeX = 0;
        typeY = 182;
        for (int i = 0; i < typed.length; i++) {
            typed[i] = ' ';
        }
        questionX = screenWidth;
        lineNumber = 1;
        wrapX = 0;
        drawX = 0;
        lineStartX = 0;
        frontTyreX = 65;
        rearTyreX = 95;
        frontTyreY = 155;
        rearTyreY = 155;
        bikeX = 66;
        bikeY = 142;
        riderX = 78;
        riderY = 132;
        scene = 1;
        jumpState = 0;

        platformXs[0] = -82;
        platformXs[1] = -200;
        platformXs[2] = -250;

        sceneTicks = 0;
        frontBusHit = false;
        deleting = false;
        inserting = false;
        messageValid = false;
        messageState = 1;

        frontBusXs[0] = -256;
        frontBusXs[1] = -303;
        frontBusXs[2] = -354;
        frontBusXs[3] = -401;
        frontBusXs[4] = -450;
        frontBusXs[5] = -499;
        frontBusXs[6] = -550;
        frontBusXs[7] = -597;
        frontBusXs[8] = -644;
        frontBusXs[9] = -691;

        blueBusXs[0] = -359;
        blueBusXs[1] = -529;
        blueBusXs[2] = -706;

        carXs[0] = -272;
        carXs[1] = -352;
        carXs[2] = -431;
        carXs[3] = -521;
        carXs[4] = -591;
        carXs[5] = -681;

        tyreFrame = 1;
        levelComplete = false;
        correctCount = 0;
        textEnd = 0;
        cursor = 0;
        timeLeft = 170;

        // -1 marks a free slot for the message picker in paint.
        for (int i = 0; i < usedMessages.length; i++) {
            usedMessages[i] = -1;
        }
    }

    /**
     * Ends the game from inside a jump and shows the game-over picture. canResume 0 and gameOver 1
     * make the menu's Start begin a new game, and since screen is no longer 10 the timer ticks
     * MenuCanvas again.
     */
    public final void showGameOver() {
        gameOver = 1;
        canResume = 0;
        screen = 11;
        display.setCurrent(menuCanvas);
    }

    /**
     * Second stage of start-up, run once. It loads the scenery images that both the menu backdrop
     * and the game draw, reads the saved score table, then starts the 20 ms timer and shows the
     * menu canvas on its loading screen. All the loads share one try, so a failed image leaves
     * every image after it in the list unloaded and null.
     */
    public final void startMainApp() {
        try {
            skyImage = Image.createImage("/sky.png");
            skyRotated = Image.createImage("/sky_270.png");
            tree1 = Image.createImage("/tree1.png");
            tree2 = Image.createImage("/tree2.png");
            treeRoot = Image.createImage("/treeroot.png");
            for (int i = 0; i < buildings.length; i++) {
                buildings[i] = Image.createImage("/bldg" + (i + 1) + ".png");
            }
            buildingFronts[0] = Image.createImage("/bldg1_f.png");
            buildingFronts[1] = Image.createImage("/bldg2_f.png");
            buildingFronts[2] = Image.createImage("/bldg3_f.png");
            for (int i = 0; i < houses.length; i++) {
                houses[i] = Image.createImage("/house" + (i + 1) + ".png");
            }
            houseFronts[2] = Image.createImage("/house3_f.png");
            lamp = Image.createImage("/lamp.png");
            footpath = Image.createImage("/footpath.png");
            fence = Image.createImage("/fence.png");
            crowd = Image.createImage("/crowd.png");
            road = Image.createImage("/road.png");
            barricade = Image.createImage("/barric.png");
            platform1 = Image.createImage("/platform1.png");
            platform2 = Image.createImage("/platform2.png");
            frontBus = Image.createImage("/frontbus.png");
            platform1Front = Image.createImage("/platform1_f.png");
            platform2Front = Image.createImage("/platform2_f.png");
            frontBusFront = Image.createImage("/frontbus_f.png");
            gameOverImage = Image.createImage("/gameover.png");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to create loading " + e);
        }
        // screen 0 is the loading bar, and selectedItem 1 puts the menu highlight on the first
        // row.
        screen = 0;
        loadFrames = 0;
        actionPending = 0;
        selectedItem = 1;
        // parseSettings catches its own errors, so a missing or malformed string keeps the default
        // names and zero scores, apart from any entries read before the error.
        settings = ScoreStore.readSettings();
        parseSettings(settings);
        // Runs on the timer thread every 20 ms and sends the tick to the object that owns the
        // current screen: 10 the game, 15 the submit form, 16 the hall of fame, anything else the
        // menu canvas. Changing screen is therefore what redirects the ticks.
        TimerTask menuTask = new TimerTask() {
            public final void run() {
                if (screen == 10) {
                    gameCanvas.tick();
                } else if (screen == 15) {
                    submitForm.tick();
                } else if (screen == 16) {
                    hallOfFame.tick();
                } else {
                    menuCanvas.tick();
                }
            }
        };
        // startApp tests this field for null to tell a first start from a resume, so it is set
        // here, after the loads.
        menuTimer = new Timer();
        menuTimer.schedule(menuTask, 0L, 20L);
        display.setCurrent(menuCanvas);
    }

    /**
     * Nothing is saved here. The game pauses itself when GameCanvas.tick finds that the canvas is
     * no longer shown.
     */
    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    // Breaks the string so it fits a specific number of characters and puts the break positions into a Vector
    public final void wrapText(String s, Vector breaks, int lineWidth) {
        // Works on a shrinking copy of s. Each pass looks back from index lineWidth for a '#' and,
        // if none is found, for a space. It cuts the text after that point and records the cut as
        // an offset into the full text by adding the previous offset. Example: with lineWidth 10
        // and s "aaaa bbbb cccc", the first pass finds no '#', stops at the space at 9 and records
        // 10. The rest, "cccc ", fits and records 10 + 5 - 1 = 14, the text's length.
        int count = 0;
        boolean split = false;
        // atHash is true while the pass is still looking for a '#'; it is set back to true at the
        // end of each pass.
        boolean atHash = true;
        int savedx = 0;

        while (!split) {
            if (s.length() > lineWidth) {
                int pos = lineWidth;
                if (count != 0) {
                    savedx = ((Integer) breaks.elementAt(count - 1)).intValue();
                }
                // If no '#' is found before index 0, the search restarts at lineWidth and looks
                // for spaces instead.
                while (s.charAt(pos) != '#' && atHash) {
                    if (--pos <= 0) {
                        pos = lineWidth;
                        atHash = false;
                    }
                }
                // A line with no space within reach is cut at lineWidth itself.
                while (s.charAt(pos) != ' ' && !atHash) {
                    if (--pos <= 0) {
                        pos = lineWidth;
                        break;
                    }
                }
                s = s.substring(pos + 1, s.length());
                // A cut at '#' counts 2 characters: the '#' and the space that follows it in the
                // page texts, which trim then removes from the remainder. A cut at a space counts
                // 1.
                if (count == 0) {
                    if (atHash) {
                        breaks.addElement(new Integer(pos + 2));
                    } else {
                        breaks.addElement(new Integer(pos + 1));
                    }
                } else if (atHash) {
                    breaks.addElement(new Integer(savedx + pos + 2));
                } else {
                    breaks.addElement(new Integer(savedx + pos + 1));
                }
            } else {
                // The last piece carries the space appended by the previous pass, hence the - 1.
                // This branch reads the previous offset, so the first pass must take the long
                // branch: the texts passed in are longer than one line.
                savedx = ((Integer) breaks.elementAt(count - 1)).intValue();
                breaks.addElement(new Integer(savedx + s.length() - 1));
                split = true;
                breaks.trimToSize();
            }
            // trim removes the leading space left at the cut, then one space is appended, which
            // the final branch's - 1 accounts for.
            s = s.trim().concat(" ");
            count++;
            atHash = true;
        }
    }

    // Reads the six name/score pairs from the stored settings string
    final void parseSettings(String s) {
        // Splits on the first occurrence of each separator, in the order @ / * ~ ^ ( ) ! # % &:
        // name, @, score, /, name, *, score and so on, with the last score running to the end.
        // Example: "X@900/Y*600~..." gives names[0] "X", scores[0] 900, names[1] "Y" and scores[1]
        // 600. Only first occurrences are found, so NameEntryForm blanks separators in names. On
        // any exception the entries read so far stay and the rest keep their old values.
        try {
            names[0] = s.substring(0, s.indexOf('@'));
            scores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
            names[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
            scores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
            names[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
            scores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
            names[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
            scores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
            names[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
            scores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
            names[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
            scores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length()));
        } catch (Exception e) {
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }

    public final void sortScores() {
        // Bubble sort into descending order, moving each name with its score. Each pass carries
        // the lowest remaining score to the end, and a pass with no swap returns early. Equal
        // scores are not swapped, so the earlier entry stays ahead. Example: {50, 0, 0, 0, 0, 70}
        // becomes {50, 0, 0, 0, 70, 0} after one pass; 70 then moves one place left per pass until
        // it is first.
        for (int i = 0; i < scores.length; i++) {
            int swapCount = 0;
            for (int j = 0; j < scores.length - i - 1; j++) {
                if (scores[j] < scores[j + 1]) {
                    int tmpScore = scores[j];
                    String tmpName = names[j];
                    scores[j] = scores[j + 1];
                    names[j] = names[j + 1];
                    scores[j + 1] = tmpScore;
                    names[j + 1] = tmpName;
                    swapCount++;
                }
            }
            if (swapCount == 0) {
                return;
            }
        }
    }

    /**
     * Marks a fresh game: score 0, loading counter 0, and readyState 0 so the clock waits for the
     * first game paint.
     */
    public final void startNewGame() {
        needsReset = true;
        readyState = 0;
        loadFrames = 0;
        score = 0;
    }

    /**
     * Fixes the text-page layout and wraps the page texts; pageHeight comes to 20 * 8 = 160
     * pixels. Wrapping must come before the '#' replacement because wrapText looks for '#' to
     * force breaks; afterwards the renderer draws spaces there. Runs when the loading bar
     * completes.
     */
    public final void initText() {
        headerH = 25;
        itemHeight = 20;
        listTop = headerH + 3;
        scrollY = 0;
        wrapResult = 0;
        textX = 10;
        listY = listTop;
        lineWidth = 27;
        scrollStep = 8;
        pageHeight = itemHeight * scrollStep;

        score = 0;

        wrapText(helpTexts[0], helpBreaks, lineWidth);
        wrapText(helpTexts[1], howToBreaks, lineWidth);
        wrapText(helpTexts[4], topScoreBreaks, lineWidth);
        wrapText(helpTexts[5], aboutBreaks, lineWidth);
        wrapText(helpTexts[6], extraBreaks, lineWidth);

        for (int i = 0; i < helpTexts.length; i++) {
            helpTexts[i] = helpTexts[i].replace('#', ' ');
        }
    }

    // Scrolls the text of a list
    public final void moveList(int direction, int pixels) {
        // Direction 1 shifts the page origin listY by pixels unless scrollLocked is set, and moves
        // it back to screenHeight - 30 = 174 once the page has risen to a fixed point. Direction 2
        // changes scrollY, the offset the renderer applies; the up and down keys use it with
        // 8-pixel steps. With every pageCounts entry at 1, 1 / 27 is 0 in integer division, so the
        // test reduces to listY + 10 == 25 + 20 + 5, that is listY == 40. screen must be 3 to 8 so
        // that screen - 3 indexes pageCounts.
        switch (direction) {
            case 1:
                if (!scrollLocked) {
                    listY += pixels;
                    if (screen != 6) {
                        if (listY + pageCounts[screen - 3] / lineWidth * itemHeight + 10 == headerH + itemHeight + 5) {
                            listY = screenHeight - 30;
                            return;
                        }
                        break;
                    }
                    if (listY + pageCounts[2] / lineWidth * itemHeight + 10 == headerH + itemHeight + 5) {
                        listY = screenHeight - 30;
                        return;
                    }
                }
                break;
            case 2:
                scrollY += pixels;
                break;
            default:
                break;
        }
    }

    /**
     * Draws sprite with its top-left corner (anchor 20, TOP|LEFT) at a point shifted by the angle.
     * For 0 and 180 the image moves down by half of height, for 270 it moves left by half, and 90
     * uses the point as given. Any other angle draws nothing. The hall-of-fame page passes height
     * 6, so 270 draws at (x - 3, y).
     */
    public final void drawRotatedSprite(Graphics g, int x, int y, int height, int degrees) {
        switch (degrees) {
            case 0:
                g.drawImage(sprite, x, y + height / 2, 20);
                return;
            case 90:
                g.drawImage(sprite, x, y, 20);
                return;
            case 180:
                g.drawImage(sprite, x, y + height / 2, 20);
                break;
            case 270:
                g.drawImage(sprite, x - height / 2, y, 20);
                return;
            default:
                break;
        }
    }

    // The host creates the MIDlet with this constructor and then calls startApp.
    public HandyRider_M2() {
        constructorMainApp();
    }

    /**
     * Builds every array, text table and canvas before startApp runs.
     */
    public void constructorMainApp() {
        // Default names and zero scores, shown until parseSettings overwrites them from the stored
        // string.
        names = new String[]{"Allen", "Weaver", "Sachs", "Rickman ", "Enrico", "Fern"};
        scores = new int[]{0, 0, 0, 0, 0, 0};
        // A name form and its text field exist from the start; a new form is built each time a
        // name is asked for.
        nameForm = new NameEntryForm();
        pageCounts = new int[]{1, 1, 1, 1, 1, 1};
        // Texts for the pages: 0 for the start-game page, 1 how to play, 4 the hall-of-fame note,
        // 5 about, and 6 a shorter variant of the how-to text; 2 and 3 are empty. A '#' followed
        // by a space marks a forced line break for wrapText.
        helpTexts = new String[]{"Handy Rider is like any other stuntman you've seen in the business.He gets on his bike,hits the ramp and jumps over obstacles.So whats new? Apart from living on the edge he's got another very nagging habit,messaging his girlfriend,while he's on the job! So before making each jump he pulls out his phone and sends her an SMS! Will it ever spell Disaster? Find out...in Handy Rider.",
                "Help Handy Rider type the message appearing in the text box before hitting the ramp. Type exactly how you would type an SMS(text message) and if the message is complete Handy Rider makes the jump! Complete the minimum points required to clear each level.#"
                        + " Press 0 for space.#"
                        + " Press key 1 to delete a typed letter.#"
                        + " Press Joystick to send the message.#"
                        + " Message with appropriate spacing and correct spellings for a perfect jump.",
                "", "",
                "List of top 10 players and their score. Downloading data may take some time.# This functionality is available only with compatible handsets & operator networks.",
                "Copyright \u00a9 Brightplay Ltd. For any enquiries,send an email to #"
                        + " games@brightplay.example  #"
                        + " Visit us at #"
                        + " www.brightplay.example",
                "Type exactly how you would type an SMS(text message).#"
                        + " Press 0 for space.#"
                        + " Press Clear(C) key to delete a typed letter.#"
                        + " Press Joystick to send the message.#"
                        + " Message with appropriate spacing and correct spellings for a perfect jump."};

        // initText fills these through wrapText, and each vector must start empty because wrapText
        // only appends.
        helpBreaks = new Vector();
        howToBreaks = new Vector();
        aboutBreaks = new Vector();
        topScoreBreaks = new Vector();
        extraBreaks = new Vector();

        needsReset = true;

        buildings = new Image[3];
        houses = new Image[4];
        bikeImages = new Image[5];
        riderImages = new Image[4];
        menuImages = new Image[20];
        dialogImages = new Image[6];
        handImages = new Image[5];
        houseFronts = new Image[4];
        bike90Images = new Image[5];
        bike180Images = new Image[5];
        rider90Images = new Image[4];
        rider180Images = new Image[4];
        rider270Images = new Image[4];
        hand90Images = new Image[5];
        hand180Images = new Image[5];
        hand270Images = new Image[5];
        buildingFronts = new Image[3];

        // 50 slots bound the typed message; addChar stops advancing at slot 49.
        typed = new char[50];
        // Messages are picked by index 0 to 9, so only the first ten entries of a row are ever
        // shown. Levels 0 to 2 read the row that matches the level; level 3 shows row 3 and checks
        // the reply against answers[0].
        messages = new String[][]{{"Hi baby", "Hey darl", "Hi love", "Sweets", "Sexy", "Kitty", "Angel", "Lovebun", "Mrs handy", "Hotcup", "Lovebun", "Delicious"},
                {"See u 2nite", "Lets do dinner", "Meet at moes", "Comin home", "Missing u", "Still at work", "Good crowd 2nite", "Need a drink", "Ur super hot", "Wat u wearin"},
                {"Dinner at harrys club", "Meet me by 8", "U n me will grab a drink 2nite", "Let there just b 2 of us 2nite", "I wish u were here", "Wondering about r date 2nite", "The crowd is cheering my name", "Feel like having 2 stiff shots", "Waiting to be with u 2nite", "I hope u have my fav dress on"},
                {"Honey,was wondering where are the shock absorbers placed on the bike? A)Next to the wheels. B) Behind the wheels. C) In front of the wheels.", "Sweetie,knock knock A) When there B) Who's there C) Why he's there.", "Honey,how many seven wonders are there in the world? A)Five B) Seven C)Eight", "Cutie,which is the nearest star? A)Sun B)Moon C) Hollywood", "Hubby,which sport is played at the wimbledon A)Tennis B)Babes hockey C)Cricket,", "Honey,in which country will the 2008 olympic games be held? A)China B)Germany C)India", "Mr handy which instrument is often used in jazz music? A)Saxophone B)Tuba C)Guitar", "Baby,in the medical journal they asking which chemical element is represented by the symbol N? A)Neon B)Nitrogen C)Nike", "Sweetster,what country does the football player romario come from? A)Brazil B)India C)Manchester", "Honey,which famous golf players mother comes from thailand? A)Tigerwoods B)Greg norman C)Vijay singh"}};
        // One row of replies for level 3, matched to row 3 of messages by index. matchesAnswer
        // accepts a reply typed in lower case where the text has capitals.
        answers = new String[][]{{"Next to the wheels", "Whos there", "Seven", "Sun", "Tennis", "China", "Saxophone", "Nitrogen", "Brazil", "Tigerwoods"}};
        gameEnd = 0;
        messageRng = new Random();
        outcomeRng = new Random();

        // Starting scenery positions; values below 0 are off to the left and scroll in as the
        // rider moves.
        houseXs = new int[]{139, -242, -275, -656, 39, -375, -80, -494, -207, -154, -621, -568};
        tree2Xs = new int[]{93, 6, -11, -131, -241, -210, 30, -60, -160};
        tree1Xs = new int[]{-30, -112, -242, 106, -167, 123};
        // Vehicle positions start far to the left. They move right 10 pixels a frame only during a
        // jump, and a failed jump waits for the last one to pass x 60.
        frontBusXs = new int[]{-256, -303, -354, -401, -450, -499, -550, -597, -644, -691};
        blueBusXs = new int[]{-359, -529, -706};
        buildingXs = new int[]{95, 118, -107, -81, -13, 18, -240, -210};
        lampXs = new int[]{164, 74, -36, -129};
        crowdXs = new int[]{105, -51, -115, -215};
        fenceXs = new int[]{-139, -166, 129, -15, -95};
        carXs = new int[]{-276, -356, -435, -516, -600, -681};
        buildingY = 137;
        jumpState = 0;
        // cursorMode 1 shows the underline cursor at typeX.
        cursorMode = 1;
        cursor = 0;

        platformXs = new int[]{-82, -200, -250};
        frontBusHit = false;
        deleting = false;
        messageValid = false;
        // The first visit to the main menu slides the items in; later returns set sliding to false
        // to skip that.
        sliding = true;
        showingHint = false;
        showCommentary = false;
        // The first game paints show the instruction page, which blocks the clock and typing.
        showInstructions = true;

        // Must exist before new GameCanvas(), whose constructor fills it with -1, just as it fills
        // typed with spaces.
        usedMessages = new int[10];

        // The MenuCanvas constructor loads the loading, intro and joystick images. The GameCanvas
        // constructor starts the countdown thread, which does not lower the clock until readyState
        // rises.
        menuCanvas = new MenuCanvas();
        gameCanvas = new GameCanvas();
        menuCanvas.setFullScreenMode(true);
        gameCanvas.setFullScreenMode(true);
        // The display is fetched last; nothing in the constructors above switches screens.
        display = Display.getDisplay(this);
    }

    /**
     * The first call shows the start ad and sets the flag. After that, the ad code is expected to
     * call startApp again, and that second call starts the game itself. A later call resumes the
     * game, whose timer still runs.
     */
    protected void startApp() {
        if (isStartInstanceRunning) {
            // Only startMainApp sets menuTimer, so the game start runs once and every later call
            // is treated as a resume.
            if (menuTimer == null) {
                startMainApp();
            }
            return;
        }
        isStartInstanceRunning = true;
        // The ad manager is given this MIDlet and these options: ads at both start and end, the
        // app id, and a mandatory view.
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId", "YOUR_VSERV_APP_ID");
        configHashTable.put("viewMandatory", "true");
        new VservManager(this, configHashTable).showAtStart();
    }

    /**
     * The game screen. Each 20 ms timer tick repaints it, and paint both draws the frame and moves
     * the game on: scenery scroll, jump phases, message picking and committing typed letters. The
     * key handlers set counters and flags that paint then acts on; the one exception is the
     * message check, which runs in keyPressed.
     */
    public final class GameCanvas extends Canvas implements Runnable {
        /**
         * The countdown thread that run checks itself against. Unpausing starts a new thread and
         * overwrites this field, which ends the old thread's loop.
         */
        Thread thread;

        /**
         * At levels 0 to 2 this compares typed slot by slot with answers[level][messageIndex],
         * where callers pass messages as answers; at level 3 it compares with
         * answers[0][messageIndex]. A slot matches if it equals the target char or is 32 higher,
         * the gap between a lower-case letter and its capital, so "hi baby" matches "Hi baby".
         * Only as many slots as the target has are compared; slots after it are not looked at.
         */
        final boolean matchesAnswer(String[][] answers, int messageIndex) {
            if (level < 3) {
                for (int i = 0; i < answers[level][messageIndex].length(); i++) {
                    if (typed[i] != answers[level][messageIndex].charAt(i) && typed[i] - 32 != answers[level][messageIndex].charAt(i)) {
                        return false;
                    }
                }
            } else {
                for (int i = 0; i < answers[0][messageIndex].length(); i++) {
                    if (typed[i] != answers[0][messageIndex].charAt(i) && typed[i] - 32 != answers[0][messageIndex].charAt(i)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Sets up the first round and starts the countdown thread at once. The thread runs before
         * font is set, but the thread itself never reads font.
         */
        public GameCanvas() {
            thread = null;
            needsReset = true;
            screenHeight = 204;
            screenWidth = 176;
            backY = 140;
            buildingY = 137;
            canResume = 1;
            typeX = 0;
            typeY = 183;
            for (int i = 0; i < typed.length; i++) {
                typed[i] = ' ';
            }
            for (int i = 0; i < usedMessages.length; i++) {
                usedMessages[i] = -1;
            }
            questionX = screenWidth;
            lineNumber = 1;
            wrapX = 0;
            lineStartX = 0;
            level = 0;
            frontTyreX = 65;
            rearTyreX = 95;
            frontTyreY = 155;
            rearTyreY = 155;
            bikeX = 66;
            bikeY = 142;
            riderX = 78;
            riderY = 132;
            scene = 1;
            messageState = 1;
            correctCount = 0;
            needRedrawText = 1;
            levelComplete = false;
            timeLeft = 170;

            thread = new Thread(this);
            thread.start();

            font = Font.getDefaultFont();
        }

        /**
         * Lowers timeLeft until it reaches 35, and only while the game is visible and no hint or
         * instruction screen is up. From 170, level 0-1 takes 68 steps of 300 ms (about 20 s),
         * level 2 takes 135 steps of 250 ms, and level 3 takes 45 steps of 500 ms. A thread that
         * an unpause has replaced with a new one ends when it wakes.
         */
        public final void run() {
            while (!paused && thread == Thread.currentThread()) {
                if (timeLeft > 35 && readyState > 0 && !showingHint && !showInstructions) {
                    if (level <= 1) {
                        timeLeft -= 2;
                    } else if (level == 3) {
                        timeLeft -= 3;
                    } else if (level == 2) {
                        timeLeft--;
                    }
                }
                try {
                    if (level < 2) {
                        Thread.sleep(300L);
                    } else if (level == 2) {
                        Thread.sleep(250L);
                    } else if (level == 3) {
                        Thread.sleep(500L);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Draws one frame and advances the game by one step, without waiting on anything. The
         * paint order is: lazy image loads, the instructions or the scene layers, vehicles, end
         * and level panels, the bike for the current phase, commentary, scenery scroll, message
         * pick, message text, letter commits, cursor, and the delete and line redraws. While
         * paused, only a banner is drawn over the last frame.
         */
        public final void paint(Graphics g) {
            if (!paused) {
                // The bike, rider and vehicle images load on the first game paint, and the loads
                // repeat only while bikeImages[0] is still missing. Errors are dropped and leave
                // the image null.
                if (bikeImages[0] == null) {
                    try {
                        bikeImages[0] = Image.createImage("/bike1.png");
                        bikeImages[1] = Image.createImage("/bike2.png");
                        bikeImages[2] = Image.createImage("/bike3.png");
                        bikeImages[3] = Image.createImage("/bike4.png");
                        bike90Images[3] = Image.createImage("/bike3_90.png");
                        bike180Images[3] = Image.createImage("/bike3_180.png");
                        bike180Images[4] = Image.createImage("/bike4_180.png");
                        bikeImages[4] = Image.createImage("/bikleft.png");
                        riderImages[0] = Image.createImage("/rider1.png");
                        riderImages[1] = Image.createImage("/rider2.png");
                        riderImages[2] = Image.createImage("/rider3.png");
                        riderImages[3] = Image.createImage("/rider4.png");
                        rider90Images[2] = Image.createImage("/rider2_90.png");
                        rider90Images[3] = Image.createImage("/rider3_90.png");
                        rider180Images[2] = Image.createImage("/rider2_180.png");
                        rider270Images[2] = Image.createImage("/rider3_270.png");
                        rider270Images[3] = Image.createImage("/rider4_270.png");
                        handImages[0] = Image.createImage("/riderhand1.png");
                        handImages[1] = Image.createImage("/riderhand2.png");
                        handImages[2] = Image.createImage("/riderhand3.png");
                        handImages[3] = Image.createImage("/riderhand4.png");
                        handImages[4] = Image.createImage("/riderhand5.png");
                        hand90Images[1] = Image.createImage("/riderhand1_90.png");
                        hand180Images[1] = Image.createImage("/riderhand1_180.png");
                        hand270Images[2] = Image.createImage("/riderhand2_270.png");
                        tyre1 = Image.createImage("/tyre1.png");
                        tyre2 = Image.createImage("/tyre2.png");
                        commentator = Image.createImage("/commentator.png");
                        car = Image.createImage("/car.png");
                        blueBus = Image.createImage("/bluebus.png");
                        Image.createImage("/frontbus2.png");
                    } catch (Exception e) {
                    }
                }

                // Counts game paints up to 2. The countdown thread needs at least 1, and the
                // auto-pause in tick on a hidden canvas waits for 2.
                readyState++;
                if (readyState >= 2) {
                    readyState = 2;
                }

                // The instruction page stays for 200 paints, about 4 seconds at the 20 ms tick.
                // sceneTicks is zeroed afterwards because scene 1 also counts with it.
                if (showInstructions) {
                    sceneTicks++;
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawLine(0, headerH - 1, screenWidth, headerH - 1);
                    g.drawString("INSTRUCTIONS", screenWidth - 132, headerH - 20, 20);
                    g.drawString("Type exactly how you would", 10, 26, 20);
                    g.drawString("type an SMS(text message)", 10, 44, 20);
                    g.drawString("Press 0 for space.", 10, 60, 20);
                    g.drawString("Press key 1 to ", 10, 77, 20);
                    g.drawString("delete a typed letter.", 10, 94, 20);
                    g.drawString("Press Joystick to send ", 10, 111, 20);
                    g.drawString("the Message with ", 10, 128, 20);
                    g.drawString("appropriate spacing and ", 10, 145, 20);
                    g.drawString("correct spellings for a ", 10, 161, 20);
                    g.drawString("perfect jump.", 10, 178, 20);

                    if (sceneTicks >= 200) {
                        sceneTicks = 0;
                        showInstructions = false;
                        return;
                    }
                } else {
                    // The resets set this flag so the typed row is redrawn once: the row is
                    // blacked out and the slots below textEnd are drawn from typeX. The loop
                    // advances typeX, so it ends where the next letter goes.
                    if (needRedrawText == 1) {
                        needRedrawText = 0;
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 184, screenWidth, screenHeight);
                        g.setColor(255, 255, 255);
                        for (int i = 0; i < textEnd; i++) {
                            g.drawString(" " + typed[i], typeX, typeY, 20);
                            typeX += font.charWidth(typed[i]);
                        }
                    }

                    // Layers are drawn back to front over the whole screen, so every later draw
                    // covers earlier ones. The anchors are Graphics constants: 20 is TOP|LEFT, 36
                    // BOTTOM|LEFT, 40 BOTTOM|RIGHT, 17 TOP|HCENTER, 33 BOTTOM|HCENTER and 24
                    // TOP|RIGHT.
                    g.setColor(255, 126, 0);
                    g.fillRect(0, 0, screenWidth, 41);

                    g.setColor(255, 221, 63);
                    g.fillRect(0, 112, screenWidth, 72);

                    // The 32-pixel sky tile is drawn seven times, at x 0 to 192, which covers the
                    // 176-pixel width.
                    g.drawImage(skyImage, 0, 38, 20);
                    g.drawImage(skyImage, 32, 38, 20);
                    g.drawImage(skyImage, 64, 38, 20);
                    g.drawImage(skyImage, 96, 38, 20);
                    g.drawImage(skyImage, 128, 38, 20);
                    g.drawImage(skyImage, 160, 38, 20);
                    g.drawImage(skyImage, 192, 38, 20);

                    g.setColor(253, 253, 112);
                    g.fillArc(82, 38, 75, 75, 0, 360);

                    g.drawImage(tree2, tree2Xs[0], backY, 36);
                    g.drawImage(tree2, tree2Xs[1], backY, 36);
                    g.drawImage(tree1, tree1Xs[0], 96, 36);
                    g.drawImage(treeRoot, tree1Xs[0] + 20, 96, 20);
                    g.drawImage(tree1, tree1Xs[1], 96, 36);
                    g.drawImage(treeRoot, tree1Xs[1] + 20, 96, 20);
                    g.drawImage(tree1, tree1Xs[2], 96, 36);
                    g.drawImage(treeRoot, tree1Xs[2] + 20, 96, 20);
                    g.drawImage(houses[3], houseXs[0], backY, 36);
                    g.drawImage(houses[3], houseXs[1], backY, 36);
                    g.drawImage(houses[2], houseXs[8], backY, 36);
                    g.drawImage(houseFronts[2], houseXs[9], backY, 36);
                    g.drawImage(tree2, tree2Xs[2], backY, 36);
                    g.drawImage(houses[2], houseXs[10], backY, 36);
                    g.drawImage(houseFronts[2], houseXs[11], backY, 36);
                    g.drawImage(houses[0], houseXs[4], backY, 36);
                    g.drawImage(houses[1], houseXs[6], backY, 36);
                    g.drawImage(tree1, tree1Xs[3], 96, 36);
                    g.drawImage(treeRoot, tree1Xs[3] + 20, 96, 20);
                    g.drawImage(tree2, tree2Xs[3], backY, 36);
                    g.drawImage(tree2, tree2Xs[4], backY, 36);
                    // Footpath and road tiles run left from x 176 in 32-pixel steps down to -224,
                    // 13 columns in all; the tiles left of 0 are clipped.
                    for (int i = screenWidth; i > -240; i -= 32) {
                        g.drawImage(footpath, i, buildingY + 5, 20);
                        g.drawImage(footpath, i, buildingY, 20);
                        g.drawImage(road, i, buildingY + 10, 20);
                    }

                    g.drawImage(buildings[1], buildingXs[0], buildingY, 36);
                    g.drawImage(buildingFronts[1], buildingXs[1], buildingY, 36);
                    g.drawImage(buildings[0], buildingXs[4], buildingY, 36);
                    g.drawImage(buildingFronts[0], buildingXs[5], buildingY, 36);
                    g.drawImage(buildings[1], buildingXs[2], buildingY, 36);
                    g.drawImage(buildingFronts[1], buildingXs[3], buildingY, 36);

                    g.drawImage(tree1, tree1Xs[3], 30, 20);
                    g.drawImage(treeRoot, tree1Xs[3] + 20, 92, 20);
                    g.drawImage(tree2, tree2Xs[5], 96, 20);
                    g.drawImage(lamp, lampXs[0], buildingY, 36);
                    g.drawImage(tree2, tree2Xs[6], 96, 20);
                    g.drawImage(tree2, tree2Xs[7], 96, 20);
                    g.drawImage(tree2, tree2Xs[8], 96, 20);
                    g.drawImage(buildings[2], buildingXs[6], buildingY, 36);
                    g.drawImage(buildingFronts[2], buildingXs[7], buildingY, 36);
                    g.drawImage(crowd, crowdXs[0], buildingY + 4, 36);
                    g.drawImage(lamp, lampXs[1], buildingY, 36);
                    g.drawImage(lamp, lampXs[2], buildingY, 36);
                    g.drawImage(crowd, crowdXs[1], buildingY + 4, 36);
                    g.drawImage(crowd, crowdXs[2], buildingY + 4, 36);
                    g.drawImage(lamp, lampXs[3], buildingY, 36);

                    g.drawImage(fence, fenceXs[0], buildingY + 4, 36);
                    g.drawImage(fence, fenceXs[1], buildingY + 4, 36);
                    g.drawImage(barricade, fenceXs[2], buildingY + 7, 36);
                    g.drawImage(barricade, fenceXs[3], buildingY + 7, 36);
                    g.drawImage(barricade, fenceXs[4], buildingY + 7, 36);
                    g.drawImage(crowd, crowdXs[3], buildingY + 4, 36);

                    // The take-off ramp appears once a jump starts, either by key or because the
                    // clock ran out.
                    if (jumpState == 1 || timeLeft <= 35) {
                        g.drawImage(platform2Front, platformXs[1], 179, 36);
                        g.drawImage(platform1Front, platformXs[0], 179, 36);
                    }
                    // the landing ramp moves in before the jump
                    if (scene >= 3) {
                        // platform1 hangs BOTTOM|RIGHT and platform2 BOTTOM|LEFT from the same x,
                        // so the two halves of the landing ramp meet at platformXs[2].
                        g.drawImage(platform1, platformXs[2], 179, 40);
                        g.drawImage(platform2, platformXs[2], 179, 36);

                        // During the ride, climb, flight and landing phases the landing ramp moves
                        // right 10 pixels a frame. In scene 4 it stops at the first value at or
                        // past -59, which in steps of 10 from -250 is -50, and the scene is marked
                        // stopped. Scene 5 places the ramp itself and counts as stopped once it
                        // reaches 110.
                        if (jumpState == 1 && (scene <= 3 || scene == 7)) {
                            platformXs[2] += 10;
                        } else if (scene == 4) {
                            if (platformXs[2] >= -59) {
                                jumpState = 3;
                            } else {
                                platformXs[2] += 10;
                            }
                        } else if (scene == 5 && platformXs[2] >= 110) {
                            jumpState = 3;
                        }
                    }

                    // Only the current level's vehicles are drawn: front buses at level 3, blue
                    // buses at levels 0 and 1, cars at level 2. A front bus is two images, with
                    // the front half 20 pixels to the right.
                    if (level == 3) {
                        for (int i = 0; i < frontBusXs.length; i++) {
                            g.drawImage(frontBus, frontBusXs[i], 179, 36);
                            g.drawImage(frontBusFront, frontBusXs[i] + 20, 179, 36);
                        }
                    } else if (level == 0 || level == 1) {
                        for (int i = 0; i < blueBusXs.length; i++) {
                            g.drawImage(blueBus, blueBusXs[i], 179, 36);
                        }
                    } else if (level == 2) {
                        for (int i = 0; i < carXs.length; i++) {
                            g.drawImage(car, carXs[i], 179, 36);
                        }
                    }

                    // Timed end panels: 1 after the last level is won, 2 after the last round of a
                    // level fails. Each counts paints in sceneTicks and hands over to showGameOver
                    // after 200.
                    if (gameEnd == 1) {
                        sceneTicks++;
                        g.setColor(255, 237, 89);
                        g.fillRoundRect(10, 19, 155, 116, 10, 10);
                        g.setColor(255, 255, 255);
                        g.drawRoundRect(10, 19, 155, 116, 10, 10);
                        g.setColor(0, 0, 0);
                        g.drawString("GAME OVER", 90, 24, 17);
                        g.drawLine(10, 44, 165, 44);
                        g.drawString("Good Job!!!", 90, 47, 17);
                        g.drawString("Exceptional jumps and", 90, 64, 17);
                        g.drawString("accurate messaging.", 90, 81, 17);
                        g.drawString("Both, your fans and your", 90, 98, 17);
                        g.drawString("wife are in High spirits.", 90, 115, 17);
                        if (sceneTicks > 200) {
                            sceneTicks = 0;
                            gameEnd = 0;
                            showGameOver();
                        }
                    } else if (gameEnd == 2) {
                        sceneTicks++;
                        g.setColor(255, 237, 89);
                        g.fillRoundRect(10, 19, 155, 116, 10, 10);
                        g.setColor(255, 255, 255);
                        g.drawRoundRect(10, 19, 155, 116, 10, 10);
                        g.setColor(0, 0, 0);
                        g.drawString("GAME OVER", 90, 24, 17);
                        g.drawLine(10, 44, 165, 44);
                        g.drawString("Is messaging so time", 90, 53, 17);
                        g.drawString("consuming?", 90, 70, 17);
                        g.drawString("Need you to get faster ", 90, 87, 17);
                        g.drawString("on those fingers!", 90, 104, 17);
                        if (sceneTicks > 200) {
                            sceneTicks = 0;
                            gameEnd = 0;
                            showGameOver();
                        }
                    }

                    // When the clock reaches 35 the jump starts anyway and the result line is
                    // shown. No check runs in this case, so messageValid keeps the false set by
                    // the reset, and the failure animation is the one left in outcome by the last
                    // invalid message, or 0 if there was none.
                    if (timeLeft <= 35) {
                        jumpState = 1;
                        messageState = 2;
                    }
                    // The level-complete panel replaces the bike and jump phases for as long as
                    // levelComplete holds. Setting messageState to 2 every frame keeps the score
                    // and the continue prompt drawn at the bottom until keyPressed moves on to the
                    // next level.
                    if (levelComplete) {
                        messageState = 2;
                        g.setColor(255, 237, 89);
                        g.fillRoundRect(10, 19, 155, 110, 10, 10);
                        g.setColor(255, 255, 255);
                        g.drawRoundRect(10, 19, 155, 110, 10, 10);
                        g.drawImage(platform2, -92, 179, 36);
                        g.drawImage(platform2Front, 145, 179, 36);
                        g.drawImage(frontBus, 33, 179, 36);
                        g.drawImage(frontBusFront, 53, 179, 36);
                        g.drawImage(frontBus, 91, 179, 36);
                        g.drawImage(frontBusFront, 111, 179, 36);
                        g.setColor(0, 0, 0);
                        if (level == 0) {
                            g.drawString("Nothing daring in ", 90, 28, 17);
                            g.drawString("messaging only 1 word.", 90, 45, 17);
                            g.drawString("Attempt to message ", 90, 52, 17);
                            g.drawString("atleast 2 words prior", 90, 69, 17);
                            g.drawString("to the Jump.", 90, 87, 17);
                        } else if (level == 1) {
                            g.drawString("The 2 word challenge", 90, 23, 17);
                            g.drawString("didn't unnerve u at all.", 90, 40, 17);
                            g.drawString("The bar has been raised.", 90, 57, 17);
                            g.drawString("Attempt to message not ", 90, 74, 17);
                            g.drawString("just words but entire ", 90, 91, 17);
                            g.drawString("sentences.", 90, 108, 17);
                        } else if (level == 2) {
                            g.drawString("Words or sentences....", 90, 23, 17);
                            g.drawString("both no challenge for ", 90, 40, 17);
                            g.drawString("your messaging skills.", 90, 57, 17);
                            g.drawString("Time to test your", 90, 74, 17);
                            g.drawString("knowledge and how ", 90, 91, 17);
                            g.drawString("quickly you reply!", 90, 108, 17);
                        }
                    } else if (jumpState == 0) {
                        // Typing phase. While the hint or the instructions are up, the wheels show
                        // tyre1. Otherwise tyreFrame goes to 2, then to 3, which resets it to 1,
                        // so the two tyre images alternate on every paint.
                        if (!showingHint && !showInstructions) {
                            tyreFrame++;
                            if (tyreFrame >= 1 && tyreFrame < 2) {
                                g.drawImage(tyre1, rearTyreX, rearTyreY, 20);
                                g.drawImage(tyre1, frontTyreX, frontTyreY, 20);
                            } else if (tyreFrame >= 2 && tyreFrame < 3) {
                                g.drawImage(tyre2, rearTyreX, rearTyreY, 20);
                                g.drawImage(tyre2, frontTyreX, frontTyreY, 20);
                            } else if (tyreFrame >= 3 && tyreFrame < 4) {
                                tyreFrame = 1;
                                g.drawImage(tyre1, rearTyreX, rearTyreY, 20);
                                g.drawImage(tyre1, frontTyreX, frontTyreY, 20);
                            }
                        } else {
                            g.drawImage(tyre1, rearTyreX, rearTyreY, 20);
                            g.drawImage(tyre1, frontTyreX, frontTyreY, 20);
                        }
                        g.drawImage(bikeImages[0], bikeX, bikeY, 20);
                        g.drawImage(handImages[3], riderX + 5, riderY - 1, 20);
                        g.drawImage(riderImages[0], riderX, riderY, 20);

                        // The brown top bar holds the message text, and the strip at y 172 to 177
                        // is the clock track. The white dot is drawn at x = timeLeft, so it moves
                        // left from 170 toward the marker lines at x 34 and 35. At 50 or below it
                        // is drawn only when frameCounter % 3 is 0, so it blinks.
                        g.setColor(139, 80, 38);
                        g.fillRect(0, 10, 175, 18);
                        g.fillRect(0, 172, screenWidth, 5);
                        g.setColor(254, 203, 41);
                        g.drawRect(0, 10, screenWidth, 18);
                        g.drawLine(35, 172, 35, 177);
                        g.drawLine(34, 172, 34, 177);
                        g.drawLine(11, 0, 11, 10);
                        g.drawLine(14, 0, 14, 10);
                        g.drawLine(156, 0, 156, 10);
                        g.drawLine(159, 0, 159, 10);

                        g.setColor(255, 255, 255);
                        if (timeLeft <= 50) {
                            if (frameCounter % 3 == 0) {
                                g.fillArc(timeLeft, 174, 2, 2, 0, 360);
                            }
                        } else {
                            g.fillArc(timeLeft, 174, 2, 2, 0, 360);
                        }
                    } else if (jumpState == 1 || jumpState == 3) {
                        // Jump phases. Scenes 5 and 6 are scripted crashes that place their own
                        // wheels. In every other scene tyreFrame cycles through 1 to 6, so each
                        // tyre image shows for three paints.
                        if (scene != 5 && scene != 6) {
                            tyreFrame++;
                            if (tyreFrame <= 3) {
                                g.drawImage(tyre1, rearTyreX, rearTyreY, 20);
                                g.drawImage(tyre1, frontTyreX, frontTyreY, 20);
                            } else if (tyreFrame <= 6) {
                                g.drawImage(tyre2, rearTyreX, rearTyreY, 20);
                                g.drawImage(tyre2, frontTyreX, frontTyreY, 20);
                            } else if (tyreFrame > 6) {
                                tyreFrame = 1;
                                g.drawImage(tyre1, rearTyreX, rearTyreY, 20);
                                g.drawImage(tyre1, frontTyreX, frontTyreY, 20);
                            }
                        }

                        // Ride to the ramp. The take-off ramp moves right 10 pixels a paint
                        // further down in paint, so on the nth paint it reads -82 + 10(n - 1). The
                        // one-time 3-pixel lift comes when rearTyreX 95 equals ramp + 117, on the
                        // 7th paint at -22. The switch to the climb pose comes when the ramp
                        // reaches frontTyreX 65, on the 16th paint at 68.
                        if (scene == 1) {
                            sceneTicks++;
                            g.drawImage(bikeImages[0], bikeX, bikeY, 20);
                            g.drawImage(riderImages[0], riderX, riderY, 20);

                            // jump up
                            if (rearTyreX == platformXs[0] + 117) {
                                frontTyreY -= 3;
                                rearTyreY -= 3;
                                bikeY -= 3;
                                riderY -= 3;
                            }
                            // reached the ramp
                            if (frontTyreX <= platformXs[0]) {
                                frontTyreX = 66;
                                frontTyreY = 141;
                                rearTyreX = 94;
                                rearTyreY = 150;
                                riderX = 89;
                                riderY = 124;
                                bikeX = 69;
                                bikeY = 131;
                                // sceneTicks is not zeroed here and carries on from the ride (16
                                // with the numbers above), so the climb below lasts 34 paints, up
                                // to 50.
                                scene = 2;
                            }
                        } else if (scene == 2) {
                            sceneTicks++;
                            // incline
                            if (sceneTicks <= 50) {
                                g.drawImage(bikeImages[2], bikeX, bikeY, 20);
                                g.drawImage(riderImages[1], riderX, riderY, 20);
                                g.drawImage(handImages[2], riderX - 3, riderY + 9, 20);

                                // The climb raises everything 3 pixels a paint. From riderY 124,
                                // 34 steps bring the rider to 22, which is below 30, so the flight
                                // starts once sceneTicks passes 60; after 50 the riderY >= 50 test
                                // lifts nothing more.
                                rearTyreY -= 3;
                                bikeY -= 3;
                                riderY -= 3;
                                frontTyreY -= 3;
                                // At 50 the wheels shift to the tilted pose used with the later
                                // bike image.
                                if (sceneTicks == 50) {
                                    frontTyreX -= 3;
                                    frontTyreY -= 3;
                                    rearTyreX -= 5;
                                    rearTyreY += 3;
                                }
                            } else if (sceneTicks > 50) {
                                g.drawImage(bikeImages[3], bikeX, bikeY, 20);
                                g.drawImage(riderImages[3], bikeX + 20, bikeY - 8, 20);
                                g.drawImage(handImages[0], riderX - 3, riderY + 9, 20);
                                if (riderY >= 50) {
                                    rearTyreY -= 3;
                                    bikeY -= 3;
                                    riderY -= 3;
                                    frontTyreY -= 3;
                                }
                            }
                            // actionPending and sceneTicks are cleared on entering the flight,
                            // which counts from 1 again.
                            if (riderY < 30 && sceneTicks > 60) {
                                actionPending = 0;
                                sceneTicks = 0;
                                scene = 3;
                            }
                        } else if (scene == 3) {
                            // Flight. sceneTicks 1 to 60 is the first half. After a valid message
                            // the bike sinks 3 pixels a paint until it nears the landing ramp;
                            // then sceneTicks jumps to 57, and at 60 the landing pose is set.
                            // After an invalid message a failure scene is picked on the first
                            // paint.
                            sceneTicks++;
                            if (sceneTicks <= 60) {
                                g.drawImage(bikeImages[3], bikeX, bikeY, 20);
                                g.drawImage(riderImages[3], riderX, riderY, 20);
                                g.drawImage(handImages[0], riderX - 3, riderY + 9, 20);

                                if (messageValid) {
                                    if (sceneTicks < 57) {
                                        rearTyreY += 3;
                                        frontTyreY += 3;
                                        riderY += 3;
                                        bikeY += 3;
                                    }
                                    // detect reaching the landing ramp
                                    if (rearTyreX <= platformXs[2] + 117 && !frontBusHit) {
                                        // With rearTyreX at 89 after the climb, the test holds
                                        // once the ramp reaches -28. Moving from -250 in steps of
                                        // 10, that happens on the 23rd paint, at -20; frontBusHit
                                        // keeps the test from firing again.
                                        sceneTicks = 57;
                                        frontBusHit = true;
                                    }
                                }

                                // At 60 the landing pose is set and sceneTicks jumps to 61, so the
                                // second half starts on the next paint.
                                if (sceneTicks == 60 && messageValid) {
                                    frontTyreX = 67;
                                    frontTyreY = 122;
                                    rearTyreX = 96;
                                    rearTyreY = 114;
                                    bikeX = 65;
                                    bikeY = 107;
                                    riderX = 76;
                                    riderY = 94;
                                    sceneTicks = 61;
                                }

                                // Failure. Outcome 0 goes straight to the short fall of scene 4.
                                // Outcomes 1 and 2 wait in scene 3, with sceneTicks set back to 0
                                // on each paint, until the current level's last vehicle has passed
                                // x 60. The other levels' arrays stay at their negative reset
                                // values, so only the current level's vehicles can pass the test.
                                if (!messageValid) {
                                    if (outcome == 1) {
                                        if (blueBusXs[2] > 60 || frontBusXs[9] > 60 || carXs[5] > 60) {
                                            scene = 5;
                                        }
                                    } else if (outcome == 2) {
                                        if (blueBusXs[2] > 60 || frontBusXs[9] > 60 || carXs[5] > 60) {
                                            scene = 6;
                                        }
                                    } else if (outcome == 0) {
                                        scene = 4;
                                    }
                                    sceneTicks = 0;
                                }
                            } else if (sceneTicks > 60 && messageValid) {
                                // second half of the jump
                                g.drawImage(bikeImages[1], bikeX, bikeY, 20);
                                g.drawImage(riderImages[0], riderX, riderY, 20);

                                // The landing pose sinks 3 pixels a paint until rearTyreY reaches
                                // 147, which from 114 takes 11 paints. The riding pose is then
                                // restored and scene 7 begins.
                                if (sceneTicks <= 105) {
                                    rearTyreY += 3;
                                    frontTyreY += 3;
                                    bikeY += 3;
                                    riderY += 3;

                                    if (rearTyreY >= 147) {
                                        frontTyreX = 65;
                                        frontTyreY = 152;
                                        rearTyreX = 95;
                                        rearTyreY = 152;
                                        bikeX = 66;
                                        bikeY = 139;
                                        riderX = 79;
                                        riderY = 129;
                                        scene = 7;
                                        sceneTicks = 0;
                                    }
                                }
                            }
                        } else if (scene == 7) {
                            // Landed. After 20 paints the scene is marked stopped and the level
                            // rules run on each paint. The level passes once correctCount reaches
                            // 3 at level 0, 4 at levels 1 and 2, or 5 at level 3. Otherwise the
                            // commentator shows from paint 41 to 120 and then resetRound starts
                            // the next round. The tenth round (messagesSent 9) without enough
                            // correct messages ends the game from paint 21 instead.
                            sceneTicks++;
                            g.drawImage(bikeImages[0], bikeX, bikeY, 20);
                            g.drawImage(riderImages[0], riderX, riderY, 20);

                            if (sceneTicks > 20) {
                                jumpState = 3;

                                if (level == 0) {
                                    if (sceneTicks > 40 && correctCount < 3 && messagesSent < 10) {
                                        if (sceneTicks <= 120) {
                                            showCommentary = true;
                                        } else {
                                            showCommentary = false;
                                            resetRound();
                                        }
                                    } else if (correctCount < 3 && messagesSent >= 9) {
                                        showGameOver();
                                    } else if (correctCount >= 3) {
                                        // levelComplete makes the next paint take the panel branch
                                        // instead of this scene, so the points (here 200 per
                                        // correct message) are added only once.
                                        levelComplete = true;
                                        score = score + correctCount * 200;
                                    }
                                }
                                if (level == 1 || level == 2) {
                                    if (sceneTicks > 40 && correctCount <= 4 && messagesSent < 10) {
                                        if (sceneTicks <= 120) {
                                            showCommentary = true;
                                        } else {
                                            showCommentary = false;
                                            resetRound();
                                        }
                                    } else if (correctCount < 4 && messagesSent >= 9) {
                                        showGameOver();
                                    } else if (correctCount >= 4) {
                                        levelComplete = true;
                                        score = score + correctCount * 300;
                                    }
                                }
                                if (level == 3) {
                                    if (sceneTicks > 40 && correctCount <= 5 && messagesSent < 10) {
                                        if (sceneTicks <= 120) {
                                            showCommentary = true;
                                        } else {
                                            showCommentary = false;
                                            resetRound();
                                        }
                                    } else if (correctCount < 5 && messagesSent >= 9) {
                                        showGameOver();
                                    } else if (correctCount >= 5) {
                                        levelComplete = true;
                                        score = score + correctCount * 400;
                                        // Reaching 5 correct at level 3 also starts the win panel
                                        // that ends the game.
                                        if (correctCount == 5) {
                                            gameEnd = 1;
                                        }
                                    }
                                }
                            }
                        } else if (scene == 4) {
                            // falls short of the ramp
                            if (bikeY <= 105) {
                                // The bike drifts 1 pixel left and 3 down per paint until bikeY
                                // passes 105. After that sceneTicks rises by 2 a paint, so only
                                // the even steps 2, 4, 6 and 8 of the tumble below are shown
                                // before the final pose.
                                g.drawImage(bikeImages[3], bikeX--, bikeY, 20);
                                g.drawImage(riderImages[3], riderX--, riderY, 20);
                                g.drawImage(handImages[0], riderX - 3, riderY + 9, 20);
                                rearTyreX--;
                                frontTyreX--;
                                rearTyreY += 3;
                                frontTyreY += 3;
                                riderY += 3;
                                bikeY += 3;
                            } else if (bikeY > 105) {
                                sceneTicks += 2;
                                g.drawImage(bikeImages[3], bikeX, bikeY, 20);
                                if (sceneTicks >= 1 && sceneTicks < 2) {
                                    g.drawImage(riderImages[3], riderX, riderY, 20);
                                    g.drawImage(handImages[0], riderX - 3, riderY + 9, 20);
                                } else if (sceneTicks >= 2 && sceneTicks < 3) {
                                    jumpState = 3;
                                    riderX = 111;
                                    riderY = 84;
                                    g.drawImage(riderImages[3], riderX, riderY, 20);
                                    g.drawImage(handImages[0], riderX - 3, riderY + 9, 20);
                                } else if (sceneTicks >= 3 && sceneTicks < 4) {
                                    jumpState = 3;
                                    g.drawImage(riderImages[2], 119, 101, 20);
                                    g.drawImage(handImages[0], 121, 109, 20);
                                } else if (sceneTicks >= 4 && sceneTicks < 5) {
                                    jumpState = 3;
                                    g.drawImage(rider270Images[2], 130, 132, 20);
                                    g.drawImage(handImages[3], 147, 133, 20);
                                } else if (sceneTicks >= 5 && sceneTicks < 6) {
                                    jumpState = 3;
                                    g.drawImage(rider270Images[2], 134, 142, 20);
                                    g.drawImage(handImages[3], 151, 143, 20);
                                } else if (sceneTicks >= 6 && sceneTicks < 7) {
                                    jumpState = 3;
                                    g.drawImage(rider270Images[2], 138, 152, 20);
                                    g.drawImage(handImages[3], 155, 153, 20);
                                } else if (sceneTicks >= 7 && sceneTicks < 8) {
                                    jumpState = 3;
                                    g.drawImage(rider270Images[2], 142, 162, 20);
                                    g.drawImage(handImages[3], 159, 163, 20);
                                } else if (sceneTicks >= 8) {
                                    jumpState = 3;
                                    g.drawImage(rider270Images[3], 141, 170, 20);
                                    g.drawImage(handImages[1], 153, 176, 20);

                                    // From sceneTicks 30, 11 paints after the final pose, the
                                    // round ends. The middle test is the negation of the failure
                                    // case for levels 1 and 2. On the tenth round of a level with
                                    // too few correct messages (3 at level 0, 4 at levels 1 and 2,
                                    // 5 at level 3), the failure panel starts. Otherwise the
                                    // commentator shows until sceneTicks 120, and then resetRound
                                    // begins the next round.
                                    if (sceneTicks >= 30) {
                                        if (level == 0 && correctCount < 3 && messagesSent >= 9) {
                                            gameEnd = 2;
                                        } else if (level != 1 && level != 2 || correctCount >= 4 || messagesSent < 9) {
                                            if (level == 3 && correctCount < 5 && messagesSent >= 9) {
                                                gameEnd = 2;
                                            } else if (sceneTicks <= 120) {
                                                showCommentary = true;
                                            } else {
                                                showCommentary = false;
                                                resetRound();
                                            }
                                        } else {
                                            gameEnd = 2;
                                        }
                                    }
                                }
                            }
                        } else if (scene == 5) {
                            // A scripted crash. Each of the first 12 paints puts the wheels, bike
                            // and rider at fixed points and the landing ramp at a fixed x, and the
                            // scene counts as stopped from paint 12. Until then the scenery,
                            // take-off ramp and vehicles further down in paint keep moving.
                            sceneTicks++;
                            if (sceneTicks >= 1 && sceneTicks < 2) {
                                g.drawImage(tyre1, 60, 60, 20);
                                g.drawImage(tyre1, 84, 75, 20);
                                g.drawImage(bikeImages[3], 65, 54, 20);
                                g.drawImage(riderImages[3], 95, 31, 20);
                                g.drawImage(handImages[0], 92, 40, 20);
                                platformXs[2] = -86;
                            } else if (sceneTicks >= 2 && sceneTicks < 3) {
                                g.drawImage(tyre1, 46, 77, 20);
                                g.drawImage(tyre1, 70, 92, 20);
                                g.drawImage(bikeImages[3], 51, 71, 20);
                                g.drawImage(riderImages[3], 95, 48, 20);
                                g.drawImage(handImages[0], 92, 57, 20);
                                platformXs[2] = -66;
                            } else if (sceneTicks >= 3 && sceneTicks < 4) {
                                g.drawImage(tyre1, 43, 97, 20);
                                g.drawImage(tyre1, 67, 112, 20);
                                g.drawImage(bikeImages[3], 48, 91, 20);
                                g.drawImage(rider90Images[2], 89, 63, 20);
                                g.drawImage(hand90Images[1], 98, 67, 20);
                                platformXs[2] = -46;
                            } else if (sceneTicks >= 4 && sceneTicks < 5) {
                                g.drawImage(tyre1, 33, 97, 20);
                                g.drawImage(tyre1, 57, 112, 20);
                                g.drawImage(bikeImages[3], 38, 91, 20);
                                g.drawImage(rider90Images[2], 89, 63, 20);
                                g.drawImage(hand90Images[1], 98, 67, 20);
                                platformXs[2] = -26;
                            } else if (sceneTicks >= 5 && sceneTicks < 6) {
                                g.drawImage(tyre1, 41, 97, 20);
                                g.drawImage(tyre1, 56, 73, 20);
                                g.drawImage(bike90Images[3], 35, 68, 20);
                                g.drawImage(rider90Images[2], 89, 76, 20);
                                g.drawImage(hand90Images[1], 98, 81, 20);
                                platformXs[2] = -6;
                            } else if (sceneTicks >= 6 && sceneTicks < 7) {
                                g.drawImage(tyre1, 41, 97, 20);
                                g.drawImage(tyre1, 56, 73, 20);
                                g.drawImage(bike90Images[3], 35, 68, 20);
                                g.drawImage(rider90Images[2], 89, 82, 20);
                                g.drawImage(hand90Images[1], 98, 87, 20);
                                g.drawImage(tyre1, 41, 97, 20);
                                g.drawImage(tyre1, 56, 73, 20);
                                platformXs[2] = 28;
                            } else if (sceneTicks >= 7 && sceneTicks < 8) {
                                g.drawImage(tyre1, 18, 93, 20);
                                g.drawImage(tyre1, 42, 108, 20);
                                g.drawImage(bikeImages[4], 13, 97, 20);
                                g.drawImage(rider180Images[2], 95, 79, 20);
                                g.drawImage(hand180Images[1], 98, 84, 20);
                                platformXs[2] = 33;
                            } else if (sceneTicks >= 8 && sceneTicks < 9) {
                                g.drawImage(tyre1, 18, 123, 20);
                                g.drawImage(tyre1, 42, 138, 20);
                                g.drawImage(bikeImages[4], 13, 127, 20);
                                g.drawImage(rider180Images[2], 95, 109, 20);
                                g.drawImage(hand180Images[1], 92, 114, 20);
                                platformXs[2] = 41;
                            } else if (sceneTicks >= 9 && sceneTicks < 10) {
                                g.drawImage(bikeImages[4], -11, 156, 20);
                                g.drawImage(rider180Images[2], 95, 119, 20);
                                g.drawImage(hand180Images[1], 99, 135, 20);
                                platformXs[2] = 61;
                            } else if (sceneTicks >= 10 && sceneTicks < 11) {
                                g.drawImage(bikeImages[4], -11, 156, 20);
                                g.drawImage(rider270Images[2], 69, 144, 20);
                                g.drawImage(handImages[3], 85, 144, 20);
                                platformXs[2] = 81;
                            } else if (sceneTicks >= 11 && sceneTicks < 12) {
                                g.drawImage(bikeImages[4], -11, 156, 20);
                                g.drawImage(rider270Images[3], 69, 158, 20);
                                g.drawImage(handImages[1], 80, 163, 20);
                                platformXs[2] = 100;
                            } else if (sceneTicks >= 12 && sceneTicks < 13) {
                                g.drawImage(bikeImages[4], -11, 156, 20);
                                g.drawImage(riderImages[3], 61, 158, 20);
                                g.drawImage(handImages[1], 73, 164, 20);
                                platformXs[2] = 120;
                                jumpState = 3;
                            } else if (sceneTicks >= 13) {
                                jumpState = 3;
                                g.drawImage(bikeImages[4], -11, 156, 20);
                                g.drawImage(rider270Images[3], 61, 158, 20);
                                g.drawImage(handImages[1], 73, 164, 20);
                                platformXs[2] = 149;

                                // The same end-of-round rule as in scene 4 applies here, from
                                // paint 31.
                                if (sceneTicks > 30) {
                                    if (level == 0 && correctCount < 3 && messagesSent >= 9) {
                                        gameEnd = 2;
                                    } else if (level != 1 && level != 2 || correctCount >= 4 || messagesSent < 9) {
                                        if (level == 3 && correctCount < 5 && messagesSent >= 9) {
                                            gameEnd = 2;
                                        } else if (sceneTicks <= 120) {
                                            showCommentary = true;
                                        } else {
                                            showCommentary = false;
                                            resetRound();
                                        }
                                    } else {
                                        gameEnd = 2;
                                    }
                                }
                            }
                        } else if (scene == 6) {
                            // A second crash, marked stopped from its first paint, so the scenery,
                            // ramps and vehicles stand still. The poses run over 8 paints, and the
                            // end-of-round rule applies from paint 31.
                            sceneTicks++;
                            jumpState = 3;
                            if (sceneTicks >= 1 && sceneTicks < 2) {
                                jumpState = 3;
                                g.drawImage(tyre1, 60, 60, 20);
                                g.drawImage(tyre1, 84, 75, 20);
                                g.drawImage(bikeImages[3], 65, 54, 20);
                                g.drawImage(riderImages[2], 86, 41, 20);
                                g.drawImage(handImages[3], 94, 37, 20);
                            } else if (sceneTicks >= 2 && sceneTicks < 3) {
                                g.drawImage(tyre1, 46, 77, 20);
                                g.drawImage(tyre1, 70, 92, 20);
                                g.drawImage(bikeImages[3], 51, 71, 20);
                                g.drawImage(riderImages[2], 86, 49, 20);
                                g.drawImage(handImages[3], 94, 45, 20);
                            } else if (sceneTicks >= 3 && sceneTicks < 4) {
                                g.drawImage(tyre1, 43, 97, 20);
                                g.drawImage(tyre1, 67, 112, 20);
                                g.drawImage(bikeImages[3], 48, 91, 20);
                                g.drawImage(riderImages[2], 86, 66, 20);
                                g.drawImage(handImages[3], 94, 62, 20);
                            } else if (sceneTicks >= 4 && sceneTicks < 5) {
                                g.drawImage(tyre1, 33, 97, 20);
                                g.drawImage(tyre1, 57, 112, 20);
                                g.drawImage(bikeImages[3], 38, 91, 20);
                                g.drawImage(rider90Images[2], 79, 87, 20);
                                g.drawImage(handImages[1], 75, 91, 20);
                            } else if (sceneTicks >= 5 && sceneTicks < 6) {
                                g.drawImage(tyre1, 41, 97, 20);
                                g.drawImage(tyre1, 56, 73, 20);
                                g.drawImage(bike90Images[3], 35, 68, 20);
                                g.drawImage(rider90Images[2], 72, 114, 20);
                                g.drawImage(handImages[1], 68, 118, 20);
                            } else if (sceneTicks >= 6 && sceneTicks < 7) {
                                jumpState = 3;
                                g.drawImage(tyre1, 22, 113, 20);
                                g.drawImage(tyre1, 37, 89, 20);
                                g.drawImage(bike90Images[3], 16, 84, 20);
                                g.drawImage(riderImages[2], 98, 97, 20);
                                g.drawImage(handImages[1], 68, 118, 20);
                            } else if (sceneTicks >= 7 && sceneTicks < 8) {
                                jumpState = 3;
                                g.drawImage(rider270Images[2], 142, 162, 20);
                                g.drawImage(handImages[3], 159, 163, 20);
                            } else if (sceneTicks >= 8) {
                                jumpState = 3;
                                g.drawImage(rider270Images[3], 141, 170, 20);
                                g.drawImage(handImages[1], 153, 176, 20);

                                if (sceneTicks > 30) {
                                    if (level == 0 && correctCount < 3 && messagesSent >= 9) {
                                        gameEnd = 2;
                                    } else if (level != 1 && level != 2 || correctCount >= 4 || messagesSent < 9) {
                                        if (level == 3 && correctCount < 5 && messagesSent >= 9) {
                                            gameEnd = 2;
                                        } else if (sceneTicks <= 120) {
                                            showCommentary = true;
                                        } else {
                                            showCommentary = false;
                                            resetRound();
                                        }
                                    } else {
                                        gameEnd = 2;
                                    }
                                }
                            }
                        }
                    }

                    // The commentator is anchored at the bottom-right corner. After a failed jump
                    // the line depends on outcome; after a good one it depends on messageIndex: 0
                    // to 2, 3 to 5, or 6 and up.
                    if (showCommentary) {
                        g.setColor(0, 0, 0);
                        g.drawImage(commentator, screenWidth, screenHeight, 40);

                        if (!messageValid) {
                            if (outcome == 0) {
                                g.drawString("Oohh! That would have hurt.", 90, 38, 17);
                                g.drawString("He landed a few feet short", 90, 55, 17);
                                g.drawString("off the ramp.", 90, 72, 17);
                            } else if (outcome == 1) {
                                g.drawString("The crowd stares in shock. ", 90, 27, 17);
                                g.drawString("Praying for him..but wait..", 90, 44, 17);
                                g.drawString("he appears to be all right.", 90, 61, 17);
                                g.drawString("The crowd cheers him on.", 90, 78, 17);
                            } else if (outcome == 2) {
                                g.drawString("Damn! He failed to make a", 90, 27, 17);
                                g.drawString("secure landing..but he", 90, 44, 17);
                                g.drawString("emerged unscratched from ", 90, 61, 17);
                                g.drawString("the crash..", 90, 78, 17);
                            }
                        } else if (messageValid) {
                            if (messageIndex >= 0 && messageIndex <= 2) {
                                g.drawString("WOW! An astonishing leap", 90, 40, 17);
                                g.drawString("over the vehicles below.", 90, 57, 17);
                                g.drawString("Crowd is cheering him on.", 90, 73, 17);
                            } else if (messageIndex >= 3 && messageIndex <= 5) {
                                g.drawString("Kava-Bunga! He smoothly", 90, 27, 17);
                                g.drawString("glided across.The frantic ", 90, 44, 17);
                                g.drawString("fans breathed a sigh of.", 90, 61, 17);
                                g.drawString("relief...", 90, 78, 17);
                            } else if (messageIndex >= 6) {
                                g.drawString("The jump stunned the", 90, 27, 17);
                                g.drawString("gathered crowd.The loud ", 90, 44, 17);
                                g.drawString("cheers broke the ", 90, 61, 17);
                                g.drawString("momentary silence.", 90, 78, 17);
                            }
                        }
                    }

                    // Scenery scrolls whenever the bike is moving, including the typing phase, so
                    // the bike appears to ride while the message is typed. It stops in scene 6,
                    // once a scene has stopped, and during the hint, the instructions or the level
                    // panel. Buildings, lamps, crowd and fences move 10 pixels a paint; houses,
                    // the first four tree1 entries and the first five tree2 entries move 5; the
                    // other trees move 10. A lamp at 325 moves to 335 and is put straight back at
                    // -80.
                    if (scene != 6 && jumpState != 3 && !showingHint && !levelComplete && !showInstructions) {
                        for (int i = 0; i < buildingXs.length; i++) {
                            buildingXs[i] += 10;
                            if (buildingXs[i] >= 330) {
                                buildingXs[i] = -80;
                            }
                        }

                        for (int i = 0; i < tree1Xs.length; i++) {
                            if (i <= 3) {
                                tree1Xs[i] += 5;
                            } else {
                                tree1Xs[i] += 10;
                            }
                            if (tree1Xs[i] >= 330) {
                                tree1Xs[i] = -80;
                            }
                        }

                        for (int i = 0; i < tree2Xs.length; i++) {
                            if (i <= 4) {
                                tree2Xs[i] += 5;
                            } else {
                                tree2Xs[i] += 10;
                            }
                            if (tree2Xs[i] >= 330) {
                                tree2Xs[i] = -80;
                            }
                        }

                        for (int i = 0; i < lampXs.length; i++) {
                            lampXs[i] += 10;
                            if (lampXs[i] >= 330) {
                                lampXs[i] = -80;
                            }
                        }

                        for (int i = 0; i < crowdXs.length; i++) {
                            crowdXs[i] += 10;
                            if (crowdXs[i] >= 330) {
                                crowdXs[i] = -80;
                            }
                        }

                        for (int i = 0; i < fenceXs.length; i++) {
                            fenceXs[i] += 10;
                            if (fenceXs[i] >= 330) {
                                fenceXs[i] = -80;
                            }
                        }

                        for (int i = 0; i < houseXs.length; i++) {
                            houseXs[i] += 5;
                            if (houseXs[i] >= 330) {
                                houseXs[i] = -80;
                            }
                        }
                    }

                    // The ramps and the current level's vehicles move right 10 pixels a paint
                    // while a jump runs and no level panel is up. && binds tighter than ||, so the
                    // timeLeft <= 20 clause moves them on its own.
                    if (jumpState == 1 && jumpState != 3 && !levelComplete || timeLeft <= 20) {
                        platformXs[0] += 10;
                        platformXs[1] += 10;
                        if (level == 3) {
                            for (int i = 0; i < frontBusXs.length; i++) {
                                frontBusXs[i] += 10;
                            }
                        }
                        if (level == 0 || level == 1) {
                            for (int i = 0; i < blueBusXs.length; i++) {
                                if (scene == 6 && blueBusXs[2] <= 60) {
                                    blueBusXs[i] += 10;
                                } else {
                                    blueBusXs[i] += 10;
                                }
                            }
                        }
                        if (level == 2) {
                            for (int i = 0; i < carXs.length; i++) {
                                carXs[i] += 10;
                            }
                        }
                    }

                    // While messageState is 1, and for ten rounds at most, this picks the round's
                    // message: a random index 0 to 9, the abs of a remainder in -9..9. Used
                    // indexes sit at the front of usedMessages with -1 after them, so the scan
                    // meets a duplicate before any free slot. A duplicate leaves messageState at
                    // 1, and the next paint tries again. Example: with {3, 7, -1, ...}, a 7 is
                    // rejected and a 5 is stored in slot 2 and shown.
                    g.setColor(0, 0, 0);
                    if (messageState == 1 && messagesSent <= 9) {
                        messageIndex = Math.abs(messageRng.nextInt() % 10);
                        for (int i = 0; i < usedMessages.length; i++) {
                            if (usedMessages[i] == messageIndex) {
                                break;
                            } else if (usedMessages[i] == -1) {
                                usedMessages[i] = messageIndex;
                                messageState = 0;
                                break;
                            }
                        }
                    } else if (messageState == 2) {
                        // The result line is shown once per send. The typing row is blacked out
                        // and MESSAGE SENT, INVALID MESSAGE or the score with the continue prompt
                        // is drawn, and typeX and drawX go back to 0 for the next message. While
                        // the commentary is up, the line is skipped. The level panel sets
                        // messageState to 2 on every paint, so the score stays drawn.
                        messageState = 0;
                        if (!showCommentary) {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, typeY, screenWidth, screenHeight);
                            g.setColor(255, 255, 255);
                            if (messageValid && !levelComplete) {
                                g.drawString("MESSAGE SENT", screenWidth / 2, screenHeight - 2, 33);
                            } else if (!messageValid && !levelComplete) {
                                g.drawString("INVALID MESSAGE", screenWidth / 2, screenHeight - 2, 33);
                            } else if (levelComplete) {
                                g.setColor(255, 255, 255);
                                g.drawString("Score: " + score, screenWidth / 2, screenHeight - 20, 33);
                                g.drawString("Press Joystick", screenWidth / 2, screenHeight - 4, 33);
                            }
                            typeX = 0;
                            drawX = 0;
                        }
                    }

                    // At levels 2 and 3 the message scrolls left 5 pixels a paint; questionX is
                    // decremented inside the drawString call. It restarts at the right edge once
                    // it passes -175 at level 2, or -800 at level 3, whose questions are longer.
                    // Level 3 first shows a hint box for 50 paints with showingHint set.
                    // promptTicks then sticks at 81, and neither reset method clears it, so the
                    // hint appears only once while the app runs.
                    if (level >= 2) {
                        g.setColor(255, 255, 255);
                        if (jumpState == 0) {
                            if (level == 3) {
                                promptTicks++;
                                if (promptTicks <= 50) {
                                    showingHint = true;
                                    g.setColor(254, 203, 41);
                                    g.fillRect(20, 30, 129, 123);
                                    g.setColor(0, 0, 0);
                                    g.drawString("Time to reply to", 40, 33, 20);
                                    g.drawString("messages.", 60, 50, 20);
                                    g.drawString("Message only the ", 40, 67, 20);
                                    g.drawString("correct answer and ", 30, 84, 20);
                                    g.drawString("make an ideal Jump.", 30, 101, 20);
                                } else if (promptTicks > 50) {
                                    promptTicks = 81;
                                    showingHint = false;
                                    if (messageState == 0 && !levelComplete) {
                                        g.drawString(" " + messages[level][messageIndex], questionX -= 5, 10, 20);
                                    }
                                }
                            } else if (messageState == 0 && !levelComplete) {
                                g.drawString(" " + messages[level][messageIndex], questionX -= 5, 10, 20);
                            }
                        }

                        if (level == 2 && questionX < -175) {
                            questionX = screenWidth + 10;
                        } else if (level == 3 && questionX < -800) {
                            questionX = screenWidth + 20;
                        }
                    } else {
                        g.setColor(255, 255, 255);
                        // Levels 0 and 1 show the message fixed and centred in the top bar, and
                        // only while typing.
                        if (jumpState == 0 && messageState == 0 && !levelComplete) {
                            g.drawString(" " + messages[level][messageIndex], screenWidth / 2, 10, 17);
                        }
                    }

                    // multi-tap input: commit the letter once the key has been released long enough
                    if (pendingKey == 2) {
                        // Commit for key 2. keyReleased sets pendingKey, and after 12 paints (11
                        // for the other keys) the press count picks the letter. The letter is
                        // written only into an empty slot and drawn at typeX, then addChar moves
                        // on. pendingKey is zeroed first because addChar moves the cursor only
                        // when no key is pending. Example: three presses of 2 give press2 3, so
                        // 'c' is committed about 240 ms after the release.
                        keyTimer++;
                        if (keyTimer >= 12) {
                            pendingKey = 0;
                            keyTimer = 0;
                            // If the slot under the cursor is not a space, nothing is written and
                            // press2 keeps its count for the next release.
                            if (press2 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 'a';
                                g.drawString("a", typeX, typeY, 20);
                                press2 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press2 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'b';
                                g.drawString("b", typeX, typeY, 20);
                                press2 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press2 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'c';
                                g.drawString("c", typeX, typeY, 20);
                                press2 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press2 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = '2';
                                g.drawString("2", typeX, typeY, 20);
                                press2 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    // Keys 3 to 9 repeat the key-2 commit with an 11-paint wait and their own
                    // letters.
                    if (pendingKey == 3) {
                        keyTimer++;
                        if (keyTimer >= 11) {
                            pendingKey = 0;
                            keyTimer = 0;
                            if (press3 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 'd';
                                g.drawString("d", typeX, typeY, 20);
                                press3 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press3 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'e';
                                g.drawString("e", typeX, typeY, 20);
                                press3 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press3 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'f';
                                g.drawString("f", typeX, typeY, 20);
                                press3 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press3 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = '3';
                                g.drawString("3", typeX, typeY, 20);
                                press3 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    if (pendingKey == 4) {
                        keyTimer++;
                        if (keyTimer >= 11) {
                            pendingKey = 0;
                            keyTimer = 0;
                            if (press4 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 'g';
                                g.drawString("g", typeX, typeY, 20);
                                press4 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press4 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'h';
                                g.drawString("h", typeX, typeY, 20);
                                press4 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press4 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'i';
                                g.drawString("i", typeX, typeY, 20);
                                press4 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press4 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = '4';
                                g.drawString("4", typeX, typeY, 20);
                                press4 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    if (pendingKey == 5) {
                        keyTimer++;
                        if (keyTimer >= 11) {
                            pendingKey = 0;
                            keyTimer = 0;
                            if (press5 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 'j';
                                g.drawString("j", typeX, typeY, 20);
                                press5 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press5 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'k';
                                g.drawString("k", typeX, typeY, 20);
                                press5 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press5 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'l';
                                g.drawString("l", typeX, typeY, 20);
                                press5 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press5 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = '5';
                                g.drawString("5", typeX, typeY, 20);
                                press5 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    if (pendingKey == 6) {
                        keyTimer++;
                        if (keyTimer >= 11) {
                            pendingKey = 0;
                            keyTimer = 0;
                            if (press6 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 'm';
                                g.drawString("m", typeX, typeY, 20);
                                press6 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press6 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'n';
                                g.drawString("n", typeX, typeY, 20);
                                press6 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press6 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'o';
                                g.drawString("o", typeX, typeY, 20);
                                press6 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press6 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = '6';
                                g.drawString("6", typeX, typeY, 20);
                                press6 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    // Keys 7 and 9 carry four letters, so their digit takes five presses.
                    if (pendingKey == 7) {
                        keyTimer++;
                        if (keyTimer >= 11) {
                            pendingKey = 0;
                            keyTimer = 0;
                            if (press7 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 'p';
                                g.drawString("p", typeX, typeY, 20);
                                press7 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press7 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'q';
                                g.drawString("q", typeX, typeY, 20);
                                press7 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press7 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'r';
                                g.drawString("r", typeX, typeY, 20);
                                press7 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press7 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = 's';
                                g.drawString("s", typeX, typeY, 20);
                                press7 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press7 == 5 && typed[cursor] == ' ') {
                                typed[cursor] = '7';
                                g.drawString("7", typeX, typeY, 20);
                                press7 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    if (pendingKey == 8) {
                        keyTimer++;
                        if (keyTimer >= 11) {
                            pendingKey = 0;
                            keyTimer = 0;
                            if (press8 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 't';
                                g.drawString("t", typeX, typeY, 20);
                                press8 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press8 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'u';
                                g.drawString("u", typeX, typeY, 20);
                                press8 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press8 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'v';
                                g.drawString("v", typeX, typeY, 20);
                                press8 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press8 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = '8';
                                g.drawString("8", typeX, typeY, 20);
                                press8 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    if (pendingKey == 9) {
                        keyTimer++;
                        if (keyTimer >= 11) {
                            pendingKey = 0;
                            keyTimer = 0;
                            if (press9 == 1 && typed[cursor] == ' ') {
                                typed[cursor] = 'w';
                                g.drawString("w", typeX, typeY, 20);
                                press9 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press9 == 2 && typed[cursor] == ' ') {
                                typed[cursor] = 'x';
                                g.drawString("x", typeX, typeY, 20);
                                press9 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press9 == 3 && typed[cursor] == ' ') {
                                typed[cursor] = 'y';
                                g.drawString("y", typeX, typeY, 20);
                                press9 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press9 == 4 && typed[cursor] == ' ') {
                                typed[cursor] = 'z';
                                g.drawString("z", typeX, typeY, 20);
                                press9 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            } else if (press9 == 5 && typed[cursor] == ' ') {
                                typed[cursor] = '9';
                                g.drawString("9", typeX, typeY, 20);
                                press9 = 0;
                                cursorMode = 0;
                                pendingKey = 0;
                                textEnd++;
                                addChar();
                            }
                        }
                    }

                    // Both cursor modes draw the same 6-pixel underline at typeX on the bottom two
                    // rows: mode 1 after a commit or a finished delete, mode 2 while a delete is
                    // pending.
                    if (cursorMode == 1 && !levelComplete && !showCommentary) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, screenHeight - 2, screenWidth, screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawLine(typeX, screenHeight - 2, typeX + 6, screenHeight - 2);
                    }

                    if (cursorMode == 2 && !levelComplete && !showCommentary) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, screenHeight - 2, screenWidth, screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawLine(typeX, screenHeight - 2, typeX + 6, screenHeight - 2);
                    }

                    // savedCursor follows the cursor before any delete or insert below.
                    savedCursor = cursor;
                    // Delete. If a letter sits under the cursor, textEnd drops by one. Slots from
                    // the cursor to textEnd shift left, textEnd gets a space, and the row is
                    // redrawn from drawX, which is then restored. Example: for "cat", deleteChar
                    // leaves the cursor at 2 and textEnd at 3. 't' is not a space, so textEnd
                    // becomes 2, slot 2 gets a space, and "ca" is redrawn.
                    if (deleting) {
                        if (typed[savedCursor] != ' ') {
                            textEnd--;
                        }

                        g.setColor(0, 0, 0);
                        g.fillRect(0, typeY, screenWidth, 20);
                        g.setColor(255, 255, 255);

                        for (int i = savedCursor; i <= textEnd; i++) {
                            if (i != textEnd) {
                                typed[i] = typed[i + 1];
                            } else if (i == textEnd) {
                                typed[i] = ' ';
                            }
                        }

                        for (int i = 0; i <= textEnd; i++) {
                            g.drawString("" + typed[i], drawX, typeY, 20);
                            drawX += font.charWidth(typed[i]);
                            if (i == textEnd) {
                                deleting = false;
                                cursorMode = 1;
                                typed[textEnd + 1] = ' ';
                                drawX = savedDrawX;
                            }
                        }
                    }
                    if (inserting) {
                        textEnd++;
                        for (int i = textEnd; i >= savedCursor; i--) {
                            typed[i + 1] = typed[i];
                            g.setColor(0, 0, 0);
                            g.fillRect(0, typeY, screenWidth, 20);
                            g.setColor(255, 255, 255);
                        }
                        typed[savedCursor] = ' ';
                        for (int i = 0; i <= textEnd + 1; i++) {
                            g.drawString("" + typed[i], drawX, typeY, 20);
                            drawX += font.charWidth(typed[i]);
                            if (i == textEnd + 1) {
                                inserting = false;
                                drawX = savedDrawX;
                            }
                        }
                    }

                    // addChar sets this flag when the line is full. The whole message is redrawn
                    // starting at wrapX, which addChar has moved one letter width left, so the
                    // text scrolls left. The loop advances wrapX past the text, which is why
                    // addChar recomputes it from lineStartX.
                    if (redrawLine == 1) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, typeY, screenWidth, 20);
                        g.setColor(255, 255, 255);
                        for (int i = 0; i <= textEnd; i++) {
                            g.drawString("" + typed[i], wrapX, typeY, 20);
                            wrapX += font.charWidth(typed[i]);
                        }
                        redrawLine = 0;
                        lineNumber++;
                        return;
                    }
                }
            } else if (paused) {
                // While paused, the last frame is kept and only the banner is drawn over it.
                g.setColor(255, 255, 255);
                g.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                g.setColor(0, 0, 0);
                g.drawString("PAUSED(Press #)", screenWidth / 2, screenHeight / 2 - 8, 17);
            }
        }

        /**
         * Moves the cursor back one slot and arms the delete that the next paint carries out.
         * typeX steps back by the width of the letter before the cursor, and cursorMode 2 marks
         * the delete as pending. If textEnd is at or past the new cursor, or is 0, drawX is saved
         * and deleting is set. Works only while typing (jumpState 0); keyPressed also requires
         * typeX above 0.
         */
        public final void deleteChar() {
            if (!paused) {
                if (typeX > 0 && jumpState == 0) {
                    if (cursor != 0) {
                        typeX -= font.charWidth(typed[cursor - 1]);
                    }
                    cursorMode = 2;
                    savedCursor = cursor;
                    cursor--;
                }
                if ((textEnd >= cursor || textEnd == 0) && jumpState == 0) {
                    savedDrawX = drawX;
                    if (cursor != 0) {
                        wrapX -= font.charWidth(typed[cursor]);
                    }
                    deleting = true;
                }
                savedCursor = cursor;
            }
        }

        /**
         * Moves the cursor past the character just committed. Past x 152 the line scrolls left by
         * one character width instead of moving the cursor, and x stays at 160. At the last slot of
         * typed the cursor stays.
         */
        public final void addChar() {
            if (jumpState == 0 && cursor < typed.length - 1) {
                cursorMode = 1;
                // A key still waiting to commit blocks the move, so a space from key 0 pressed
                // during the commit wait is ignored.
                if (pendingKey == 0) {
                    if (typeX <= 152) {
                        typeX += font.charWidth(typed[cursor]);
                    } else {
                        // Example: with lineStartX 0 and a 6-pixel letter, wrapX and lineStartX
                        // become -6. The next paint redraws the text from -6, one letter further
                        // left, and the cursor stays at 160.
                        wrapX = lineStartX - font.charWidth(typed[cursor]);
                        typeX = 160;
                        lineStartX = wrapX;
                        redrawLine = 1;
                        drawX = wrapX;
                    }
                    savedCursor = cursor;
                    cursor++;
                    // textEnd follows the furthest slot the cursor has reached.
                    if (textEnd <= cursor) {
                        textEnd = cursor;
                    }
                }
            }
        }

        /**
         * Fire sends the message, whether it comes as the -5 code or the FIRE game action. Key 5
         * is excluded because its game action can be FIRE, but here it is a letter key. While
         * typing with a message shown, the check runs against messages at levels 0 to 2 and
         * against answers at level 3. Then the result line is shown and the jump starts, unless
         * the instructions or the hint are up.
         */
        public final void keyPressed(int keyCode) {
            if ((keyCode == -5 || getGameAction(keyCode) == Canvas.FIRE) && keyCode != Canvas.KEY_NUM5 && !paused && gameEnd == 0) {
                if (messageState == 0 && jumpState == 0) {
                    if (level <= 2) {
                        messageValid = matchesAnswer(messages, messageIndex);
                    } else {
                        messageValid = matchesAnswer(answers, messageIndex);
                    }
                    if (messageValid) {
                        // A valid message empties typed and puts the cursor back at slot 0. typeX
                        // returns to 0 when paint shows the result line.
                        correctCount++;
                        for (int i = 0; i < typed.length; i++) {
                            typed[i] = ' ';
                        }
                        textEnd = 0;
                        savedCursor = 0;
                        cursor = 0;
                    } else if (!messageValid) {
                        // Picks the failure animation: 0 leads to the short fall of scene 4, 1 and
                        // 2 to the crashes of scenes 5 and 6.
                        outcome = Math.abs(outcomeRng.nextInt() % 3);
                    }
                }
                if (!showInstructions) {
                    messageState = 2;
                }
                if (!showingHint && !showInstructions) {
                    jumpState = 1;
                }
                // Fire during the commentary cuts it short and starts the next round.
                if (showCommentary) {
                    showCommentary = false;
                    resetRound();
                }
                // On the level panel, levels 0 to 2 go up by one and resetLevel starts the new
                // level; after level 3 the win panel follows.
                if (levelComplete) {
                    levelComplete = false;
                    if (level <= 2) {
                        level = level + 1;
                        resetLevel();
                    } else {
                        gameEnd = 1;
                    }
                    // messagesSent goes back to 0 for the new level, after resetLevel has run.
                    messagesSent = 0;
                    messageIndex = 0;
                }
                return;
            }

            // keyCode 20 gets the same send logic as the branch above; the other keys are handled
            // by code.
            switch (keyCode) {
                case -5:
                case 20:
                    if (!paused && gameEnd == 0) {
                        if (messageState == 0 && jumpState == 0) {
                            if (level <= 2) {
                                messageValid = matchesAnswer(messages, messageIndex);
                            } else {
                                messageValid = matchesAnswer(answers, messageIndex);
                            }
                            if (messageValid) {
                                correctCount++;
                                for (int i = 0; i < typed.length; i++) {
                                    typed[i] = ' ';
                                }
                                textEnd = 0;
                                savedCursor = 0;
                                cursor = 0;
                            } else if (!messageValid) {
                                outcome = Math.abs(outcomeRng.nextInt() % 3);
                            }
                        }
                        if (!showInstructions) {
                            messageState = 2;
                        }
                        if (!showingHint && !showInstructions) {
                            jumpState = 1;
                        }
                        if (showCommentary) {
                            showCommentary = false;
                            resetRound();
                        }
                        if (levelComplete) {
                            levelComplete = false;
                            if (level <= 2) {
                                level = level + 1;
                                resetLevel();
                            } else {
                                gameEnd = 1;
                            }
                            messagesSent = 0;
                            messageIndex = 0;
                            return;
                        }
                    }
                    break;
                // # toggles pause. The old countdown thread ends once it sees paused, so unpausing
                // starts a new one, and repaint shows or clears the banner.
                case Canvas.KEY_POUND:
                    paused = !paused;
                    if (!paused) {
                        thread = new Thread(this);
                        thread.start();
                    }
                    repaint();
                    break;
                // * opens the in-game menu. screen 9 moves the timer ticks to MenuCanvas, and
                // readyState 0 stops the clock until the game paints again. typeX goes back to the
                // line start, and sliding false shows the menu without the slide-in.
                case Canvas.KEY_STAR:
                    readyState = 0;
                    screen = 9;
                    if (wrapX > 0) {
                        typeX = lineStartX;
                    } else {
                        typeX = 0;
                    }
                    sliding = false;
                    display.setCurrent(menuCanvas);
                    return;
                // Key 0 inserts a space: addChar moves the cursor forward one place over the empty
                // slot, up to the last slot of typed.
                case Canvas.KEY_NUM0:
                    if (!paused) {
                        addChar();
                    }
                    break;
                // 1 deletes, but only when something is on the line (typeX above 0) and no hint or
                // instruction page is up.
                case Canvas.KEY_NUM1:
                    if (!paused && !showingHint && !showInstructions && typeX > 0) {
                        deleteChar();
                        return;
                    }
                    break;
                // Each press raises the key's count: up to 4 for keys with three letters and a
                // digit, up to 5 for keys 7 and 9. Later presses are ignored. Presses count only
                // while typing with no panel up, and paint commits the letter after the key is
                // released.
                case Canvas.KEY_NUM2:
                    if (!paused && press2 <= 3 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press2++;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM3:
                    if (!paused && press3 <= 3 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press3++;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM4:
                    if (!paused && press4 <= 3 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press4++;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM5:
                    if (!paused && press5 <= 3 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press5++;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    if (!paused && press6 <= 3 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press6++;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM7:
                    if (!paused && press7 <= 4 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press7++;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    if (!paused && press8 <= 3 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press8++;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM9:
                    if (!paused && press9 <= 4 && jumpState == 0 && !showingHint && !showInstructions && !showCommentary) {
                        press9++;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * A release starts the commit wait: pendingKey names the key, and paint commits its letter
         * after 11 or 12 paints. The bounds match the press caps in keyPressed, so every count
         * that can occur is accepted.
         */
        public final void keyReleased(int keyCode) {
            switch (keyCode) {
                case -4:
                    if (!paused) {
                        return;
                    }
                    break;
                case Canvas.KEY_NUM2:
                    if (!paused && press2 <= 4) {
                        pendingKey = 2;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM3:
                    if (!paused && press3 <= 4) {
                        pendingKey = 3;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM4:
                    if (!paused && press4 <= 4) {
                        pendingKey = 4;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM5:
                    if (!paused && press5 <= 4) {
                        pendingKey = 5;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    if (!paused && press6 <= 4) {
                        pendingKey = 6;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM7:
                    if (!paused && press7 <= 5) {
                        pendingKey = 7;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    if (!paused && press8 <= 4) {
                        pendingKey = 8;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM9:
                    if (!paused && press9 <= 5) {
                        pendingKey = 9;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Called every 20 ms while screen is 10. If the game is running and the canvas is no
         * longer shown, it sets paused, which ends the countdown thread, and skips the repaint.
         * Otherwise it advances frameCounter, wrapping it past 1000, and repaints the whole
         * screen.
         */
        public final void tick() {
            if (!gameCanvas.isShown() && readyState == 2) {
                paused = true;
                return;
            }
            frameCounter++;
            if (frameCounter > 1000) {
                frameCounter = 0;
            }
            repaint(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Paints and steps every screen except the game and the forms: loading, intro, main menu, text
     * pages, exit ad, in-game menu, game over and the submit offer, chosen by screen. keyPressed
     * moves the selection and sets actionPending, and tick then makes the change once
     * transitionReady is 5.
     */
    public final class MenuCanvas extends Canvas {

        /**
         * The outer MIDlet, handed to the ad manager for the exit ad.
         */
        private final HandyRider_M2 app;

        /**
         * Options for the exit ad. This field hides the static field of the same name.
         */
        Hashtable configHashTable;

        /**
         * Menu items slide in from x screenWidth (176) to slideTargetX (30). If the loading,
         * joystick or intro image fails to load, it is left null.
         */
        public MenuCanvas() {
            app = HandyRider_M2.this;
            slideTargetX = 30;
            screenWidth = 176;
            screenHeight = 204;
            movedUp = false;
            movedDown = false;
            slideX = screenWidth;

            try {
                loadingImage = Image.createImage("/loading.png");
                joystickImage = Image.createImage("/joystick.png");
                introImage = Image.createImage("/intro.png");
            } catch (Exception e) {
            }
        }

        public final void paint(Graphics g) {
            switch (screen) {
                // Loading bar: each paint widens the black bar by 5 pixels inside a 102-pixel
                // frame. On the 19th paint (loadFrames 19, 95 pixels) it resets the game state,
                // wraps the page texts, moves to the intro and loads the menu and dialog images.
                case 0: // loading
                    g.setColor(255, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    loadFrames++;
                    actionPending = 0;
                    g.drawImage(loadingImage, 0, 0, 20);
                    g.setColor(0, 0, 0);
                    g.fillRect(38, 194, loadFrames * 5, 8);
                    g.setColor(255, 255, 0);
                    g.drawRect(37, 193, 102, 9);

                    if (loadFrames > 18) {
                        startNewGame();
                        initText();
                        screen = 1;
                        loadFrames = 0;
                        // transitionReady 0 holds off key actions until the intro has been drawn
                        // once.
                        transitionReady = 0;
                        try {
                            // Each menu row has an image pair: the even index is drawn for
                            // unselected rows and the odd one (selectedRow + 1) for the selected
                            // row. The seven main-menu items use indexes 0, 2, ... 12, and the
                            // three dialog items use 0, 2 and 4.
                            menuImages[1] = Image.createImage("/start1.png");
                            menuImages[0] = Image.createImage("/start2.png");
                            menuImages[3] = Image.createImage("/game1.png");
                            menuImages[2] = Image.createImage("/game2.png");
                            menuImages[5] = Image.createImage("/how2play1.png");
                            menuImages[4] = Image.createImage("/how2play2.png");
                            menuImages[7] = Image.createImage("/topscore1.png");
                            menuImages[6] = Image.createImage("/topscore2.png");
                            menuImages[9] = Image.createImage("/halloffame1.png");
                            menuImages[8] = Image.createImage("/halloffame2.png");
                            menuImages[11] = Image.createImage("/about1.png");
                            menuImages[10] = Image.createImage("/about2.png");
                            menuImages[13] = Image.createImage("/exit1.png");
                            menuImages[12] = Image.createImage("/exit2.png");
                            dialogImages[1] = Image.createImage("/continue1.png");
                            dialogImages[0] = Image.createImage("/continue2.png");
                            dialogImages[3] = Image.createImage("/newgame1.png");
                            dialogImages[2] = Image.createImage("/newgame2.png");
                            dialogImages[5] = Image.createImage("/mainmenu1.png");
                            dialogImages[4] = Image.createImage("/mainmenu2.png");
                            menuImages[16] = Image.createImage("/playagain.png");
                            menuImages[17] = Image.createImage("/playagain1.png");
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    break;
                // Intro: the loading picture is released, and the joystick prompt blinks, drawn on
                // three paints out of four.
                case 1: // intro
                    g.drawImage(introImage, 0, 0, 20);
                    if (loadingImage != null) {
                        loadingImage = null;
                    }
                    if (frameCounter % 4 != 0) {
                        g.drawImage(joystickImage, screenWidth / 2, screenHeight - 15, 17);
                    }
                    transitionReady = 5;
                    return;
                // Main menu. The intro images are released here. The backdrop fill and sky strip
                // are drawn only when animFrame is 0 or 25: 0 on the first slide-in frame, and 25
                // whenever another screen has set it.
                case 2: // menu
                    if (joystickImage != null) {
                        joystickImage = null;
                    }
                    if (introImage != null) {
                        introImage = null;
                    }
                    if (animFrame == 0 || animFrame == 25) {
                        g.setColor(255, 126, 0);
                        g.fillRect(0, 0, screenWidth, 112);
                        for (int i = 0; i < screenWidth; i += 32) {
                            g.drawImage(skyImage, i, 190, 36);
                        }
                        g.setColor(255, 221, 63);
                        g.fillRect(0, 176, screenWidth, screenHeight);
                    }

                    g.setColor(253, 253, 112);
                    g.fillArc(113, 110, 64, 64, 0, 360);

                    g.drawImage(tree2, -25, 149, 20);
                    g.drawImage(tree2, 96, 165, 20);
                    g.drawImage(houses[2], -5, 167, 20);
                    g.drawImage(houseFronts[2], 48, 167, 20);
                    g.drawImage(buildings[0], 67, 132, 20);
                    g.drawImage(buildingFronts[0], 98, 132, 20);
                    g.drawImage(tree2, -29, 184, 20);
                    g.drawImage(lamp, 50, 189, 20);
                    g.drawImage(treeRoot, 74, 180, 20);
                    g.drawImage(tree1, 54, 121, 20);
                    g.drawImage(houses[2], 157, 175, 20);
                    g.drawImage(treeRoot, 146, 195, 20);
                    g.drawImage(tree1, 126, 136, 20);
                    g.drawImage(lamp, 133, 189, 20);

                    // menu items slide in one by one
                    if (animFrame <= 12 && sliding) {
                        // The item at animFrame moves in from x 176 by 13 pixels a paint and
                        // reaches 30 on the 12th paint (176 - 156 = 20). Its row is then drawn at
                        // x 30 and the next even item starts. Items sit 12 pixels apart, at y =
                        // animFrame * 6 + 6. Once animFrame passes 12, sliding ends and the
                        // unselected rows are drawn on each paint.
                        g.drawImage(menuImages[animFrame], slideX, animFrame * 6 + 6, 20);
                        slideX -= 13;

                        if (slideX <= slideTargetX) {
                            if (cursor <= 8) {
                                g.setColor(255, 126, 0);
                                g.fillRect(0, animFrame * 6 + 6, screenWidth, 10);
                            } else if (cursor == 10) {
                                for (int i = 0; i < screenWidth; i += 32) {
                                    g.setClip(0, cursor * 8 + 8, screenWidth, 10);
                                    g.drawImage(skyImage, i, cursor * 8 + 8, 20);
                                }
                            } else if (cursor > 10) {
                                for (int i = 0; i < screenWidth; i += 32) {
                                    g.setClip(0, cursor * 8 + 8, screenWidth, 10);
                                    g.drawImage(skyRotated, i, 88, 20);
                                }
                            }

                            if (animFrame > 0) {
                                g.drawImage(menuImages[animFrame], slideTargetX, animFrame * 6 + 6, 20);
                            } else {
                                // Item 0 lands with its odd image, so the first row appears
                                // selected.
                                g.drawImage(menuImages[1], slideTargetX, 6, 20);
                            }
                            slideX = screenWidth;
                            animFrame += 2;
                        }
                    } else {
                        sliding = false;
                        for (int i = 0; i <= 12; i += 2) {
                            if (i != selectedRow) {
                                g.drawImage(menuImages[i], slideTargetX, i * 6 + 6, 20);
                            }
                        }
                    }

                    // After an up or down key, the selected row is drawn with its odd image and
                    // the others with their even ones. After construction nothing in this class
                    // clears movedUp or movedDown, so once a key has been pressed this runs on
                    // every menu paint.
                    if (movedDown) {
                        g.drawImage(menuImages[selectedRow + 1], slideTargetX, selectedRow * 6 + 6, 20);
                        for (int i = 0; i <= 12; i += 2) {
                            if (i != selectedRow) {
                                g.drawImage(menuImages[i], slideTargetX, i * 6 + 6, 20);
                            }
                        }
                    }

                    if (movedUp) {
                        g.drawImage(menuImages[selectedRow + 1], slideTargetX, selectedRow * 6 + 6, 20);
                        for (int i = 0; i <= 12; i += 2) {
                            if (i != selectedRow) {
                                g.drawImage(menuImages[i], slideTargetX, i * 6 + 6, 20);
                            }
                        }
                    }
                    break;
                // Text pages 3, 4, 6 and 7 share one pattern: an orange fill, the header line and
                // title image, then WrappedTextRenderer draws the text from the page's break
                // vector at listY, shifted by scrollY. Its return value goes to wrapResult for the
                // scroll limits. The clip is reset to the full screen afterwards, and animFrame 25
                // makes the menu redraw its backdrop on return.
                case 3: // start game
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawLine(0, headerH, screenWidth, headerH);
                    g.drawImage(menuImages[3], screenWidth - 132, headerH - 20, 20);
                    wrapResult = WrappedTextRenderer.drawWrappedText(g, helpBreaks, helpTexts[0], screenWidth,
                            screenHeight, headerH + 5, pageHeight, itemHeight, textX, listY, scrollY, scrollStep);
                    g.drawString("\u00a9Brightplay", screenWidth / 2, screenHeight - 18, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    animFrame = 25;
                    return;
                case 4: // how to play
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawLine(0, headerH, screenWidth, headerH);
                    g.drawImage(menuImages[5], screenWidth - 132, headerH - 20, 20);
                    wrapResult = WrappedTextRenderer.drawWrappedText(g, howToBreaks, helpTexts[1], screenWidth,
                            screenHeight, headerH + 5, pageHeight, itemHeight, textX, listY, scrollY, scrollStep);
                    g.drawString("\u00a9Brightplay", screenWidth / 2, screenHeight - 18, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    animFrame = 25;
                    return;
                // Top scores: rows 1 to 5 come from slots 0 to 4, spaced 20 pixels apart from y
                // 80. Slot 5, the scratch slot, is left out.
                case 5: // top scores
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawLine(0, headerH, screenWidth, headerH);
                    g.drawImage(menuImages[7], screenWidth - 132, headerH - 20, 20);
                    g.drawString("Players", 33, 55, 20);
                    g.drawString("Points", 102, 55, 20);
                    g.drawString("\u00a9Brightplay", screenWidth / 2, screenHeight - 18, 17);
                    g.drawString("1", 3, 80, 20);
                    g.drawString("2", 3, 100, 20);
                    g.drawString("3", 3, 120, 20);
                    g.drawString("4", 3, 140, 20);
                    g.drawString("5", 3, 160, 20);

                    for (int i = 0; i < scores.length - 1; i++) {
                        g.drawString("" + names[i], 35, i * 20 + 80, 20);
                        g.drawString("" + scores[i], 110, i * 20 + 80, 20);
                    }
                    animFrame = 25;
                    return;
                // Hall-of-fame page: * or 1 fetches the online list, and # or 3 goes back. The
                // arrow near the top, drawn at 270, is hidden when wrapResult is 1 or 2; the one
                // near the bottom, drawn at 90, is hidden when it is 1 or 8.
                case 6: // hall of fame
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawLine(0, headerH, screenWidth, headerH);
                    g.drawImage(menuImages[9], screenWidth - 146, headerH - 20, 20);
                    wrapResult = WrappedTextRenderer.drawWrappedText(g, topScoreBreaks, helpTexts[4], screenWidth,
                            screenHeight, headerH, pageHeight, itemHeight, textX, listY + 10, scrollY, scrollStep);
                    g.setClip(0, 0, screenWidth, screenHeight);

                    if (wrapResult != 1) {
                        if (wrapResult != 2) {
                            drawRotatedSprite(g, screenWidth / 2, headerH + itemHeight + 3, 6, 270);
                        }
                        if (wrapResult != 8) {
                            drawRotatedSprite(g, screenWidth / 2, listTop + 2 * itemHeight + pageHeight - 20, 6, 90);
                        }
                    }

                    g.drawString("Back (#)", getWidth() - 3, getHeight() - 18, 24);
                    g.drawString("Continue (*)", 2, getHeight() - 18, 20);
                    animFrame = 25;
                    return;
                case 7: // about
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawLine(0, headerH, screenWidth, headerH);
                    g.drawImage(menuImages[11], screenWidth / 4 + 10, headerH - 20, 20);
                    g.drawString("\u00a9Brightplay", screenWidth / 2, screenHeight - 18, 17);
                    wrapResult = WrappedTextRenderer.drawWrappedText(g, aboutBreaks, helpTexts[5], screenWidth,
                            screenHeight, headerH, pageHeight, itemHeight, textX, listY, scrollY, scrollStep);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    animFrame = 25;
                    return;
                // Exit: the ad manager receives the end-ad options. tick does the same when Exit
                // is chosen.
                case 8: // ads on exit
                    configHashTable = new Hashtable();
                    configHashTable.put("showAt", "both");
                    configHashTable.put("appId", "YOUR_VSERV_APP_ID");
                    configHashTable.put("viewMandatory", "true");
                    new VservManager(app, configHashTable).showAtEnd();
                    return;
                // In-game menu: Continue, New game and Main menu rows at y 60, 90 and 120 (60 + i
                // * 15 for i 0, 2, 4); the selected row uses its odd image.
                case 9: // in-game menu
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawLine(0, 28, screenWidth, 28);
                    g.drawLine(0, 180, screenWidth, 180);

                    for (int i = 0; i < dialogImages.length; i += 2) {
                        if (i != selectedRow) {
                            g.drawImage(dialogImages[i], 30, 60 + i * 15, 20);
                        } else {
                            g.drawImage(dialogImages[selectedRow + 1], 30, 60 + i * 15, 20);
                        }
                    }
                    break;
                // Hands over to the game. readyState 0 holds the clock and the auto-pause until
                // the game has painted, and screen 10 already routes the timer to GameCanvas.
                case 10: // game commences
                    readyState = 0;
                    if (gameOver == 1) {
                        gameOver = 0;
                    }
                    display.setCurrent(gameCanvas);
                    return;
                // Game-over picture with a blinking prompt; fire leads on to the submit offer,
                // screen 14.
                case 11: // game over
                    if (needsReset) {
                        needsReset = false;
                    }
                    g.drawImage(gameOverImage, 0, 0, 20);
                    if (frameCounter % 4 != 0) {
                        g.setColor(255, 0, 0);
                        g.drawString("PRESS JOYSTICK", screenWidth / 2 + 3, screenHeight - 33, 17);
                        return;
                    }
                    break;
                // Submit offer: * or 1 sends the score online after a name is entered. # or 3
                // skips sending but still offers to save a local high score. Fire returns to the
                // menu.
                case 14: // offer to submit the score
                    g.setColor(224, 90, 9);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.drawString("Wanna compete with ", screenWidth / 2, 30, 17);
                    g.drawString("other gamers? Submit ", screenWidth / 2, 50, 17);
                    g.drawString("your score now...", screenWidth / 2, 70, 17);
                    g.drawString("(Note: This functionality is", screenWidth / 2, 90, 17);
                    g.drawString("available  only with", screenWidth / 2, 110, 17);
                    g.drawString("compatible handsets &", screenWidth / 2, 130, 17);
                    g.drawString("operator networks.)", screenWidth / 2, 150, 17);
                    g.drawString("Yes (*)", 11, screenHeight - 23, 20);
                    g.drawString("No (#)", screenWidth - 11, screenHeight - 23, 24);
                    animFrame = 25;
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs every 20 ms for the menu screens. A pending action is carried out only once the
         * intro has set transitionReady to 5, and each branch clears actionPending so that one key
         * press makes one change. The repaint at the end always runs.
         */
        public final void tick() {
            frameCounter++;
            if (frameCounter > 1000) {
                frameCounter = 0;
            }

            if (actionPending == 1 && transitionReady == 5) {
                switch (screen) {
                    case 1:
                        screen = 2;
                        actionPending = 0;
                        break;

                    // Main-menu choice. Start resumes the game when it is not over and canResume
                    // is 1; otherwise it resets to level 0, round count 0 and score 0. Items 2 to
                    // 6 open pages 3 to 7 with the list back at its top, and item 7 shows the exit
                    // ad.
                    case 2:
                        scrollLocked = false;
                        scrollY = 0;
                        wrapResult = 0;
                        switch (selectedItem) {
                            case 1:
                                if (gameOver != 1 && canResume == 1) {
                                    screen = 10;
                                    actionPending = 0;
                                    selectedItem = 1;
                                } else {
                                    resetLevel();
                                    level = 0;
                                    messagesSent = 0;
                                    screen = 10;
                                    actionPending = 0;
                                    selectedItem = 1;
                                    startNewGame();
                                }
                                listY = listTop;
                                break;
                            case 2:
                                screen = 3;
                                actionPending = 0;
                                listY = listTop;
                                break;
                            case 3:
                                screen = 4;
                                actionPending = 0;
                                listY = listTop;
                                break;
                            case 4:
                                screen = 5;
                                actionPending = 0;
                                listY = listTop;
                                break;
                            case 5:
                                screen = 6;
                                actionPending = 0;
                                listY = listTop;
                                break;
                            case 6:
                                screen = 7;
                                actionPending = 0;
                                listY = listTop;
                                break;
                            case 7:
                                screen = 8;
                                configHashTable = new Hashtable();
                                configHashTable.put("showAt", "both");
                                configHashTable.put("appId", "YOUR_VSERV_APP_ID");
                                configHashTable.put("viewMandatory", "true");
                                new VservManager(app, configHashTable).showAtEnd();
                                return;
                            default:
                                break;
                        }
                        break;

                    // In-game menu: Continue returns to the game as it was, New game resets to
                    // level 0 and plays at once, and Main menu leaves the game resumable from
                    // Start.
                    case 9:
                        switch (selectedItem) {
                            case 1: // continue
                                screen = 10;
                                actionPending = 0;
                                selectedItem = 1;
                                selectedRow = (selectedItem - 1) * 2;
                                canResume = 1;
                                gameOver = 0;
                                animFrame = 25;
                                break;
                            case 2: // new game
                                screen = 10;
                                actionPending = 0;
                                selectedItem = 1;
                                selectedRow = (selectedItem - 1) * 2;
                                canResume = 0;
                                gameOver = 1;
                                startNewGame();
                                animFrame = 25;
                                level = 0;
                                messagesSent = 0;
                                resetLevel();
                                break;
                            case 3: // main menu
                                screen = 2;
                                actionPending = 0;
                                canResume = 1;
                                selectedItem = 1;
                                selectedRow = (selectedItem - 1) * 2;
                                gameOver = 0;
                                sliding = false;
                                animFrame = 25;
                                break;
                            default:
                                break;
                        }
                        break;

                    case 11:
                        screen = 14;
                        actionPending = 0;
                        listY = listTop;
                        break;

                    // Any other screen, including the text pages and the submit offer, goes back
                    // to the main menu on fire.
                    default:
                        screen = 2;
                        actionPending = 0;
                        listY = listTop;
                        break;
                }
            }
            repaint(0, 0, screenWidth, screenHeight);
        }

        /**
         * Up and down move the selection, wrapping between first and last (7 main-menu rows, 3 in
         * the in-game menu), or scroll a text page 8 pixels unless wrapResult marks that end. They
         * are ignored while the items slide in. Fire sets actionPending (on the main menu only
         * after sliding is done) and clears gameEnd. The star, #, 0, 1 and 3 keys are handled by
         * key code below.
         */
        public final void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    if (!sliding) {
                        if (screen == 2) {
                            selectedItem--;
                            if (selectedItem <= 0) {
                                selectedItem = 7;
                            }
                            selectedRow = (selectedItem - 1) * 2;
                        } else if (screen == 9) {
                            selectedItem--;
                            if (selectedItem < 1) {
                                selectedItem = 3;
                            }
                            selectedRow = (selectedItem - 1) * 2;
                        }
                        if (screen > 2 && screen < 8 && wrapResult != 1 && wrapResult != 2) {
                            moveList(2, -scrollStep);
                        }
                        movedUp = true;
                        return;
                    }
                    break;
                case Canvas.LEFT:
                    return;
                case Canvas.RIGHT:
                    return;
                case Canvas.DOWN:
                    if (!sliding) {
                        if (screen > 2 && screen < 8 && wrapResult != 1 && wrapResult != 8) {
                            moveList(2, scrollStep);
                        }
                        if (screen == 2) {
                            selectedItem++;
                            if (selectedItem > 7) {
                                selectedItem = 1;
                            }
                            selectedRow = (selectedItem - 1) * 2;
                        } else if (screen == 9) {
                            selectedItem++;
                            if (selectedItem > 3) {
                                selectedItem = 1;
                            }
                            selectedRow = (selectedItem - 1) * 2;
                        }
                        movedDown = true;
                        return;
                    }
                    break;
                case Canvas.FIRE:
                    if (screen == 2 && actionPending == 0 && !sliding) {
                        actionPending = 1;
                    } else if (screen != 2 && actionPending == 0) {
                        actionPending = 1;
                    }
                    gameEnd = 0;
                    return;
                default:
                    // * and 1 act alike. On the hall-of-fame page they open HallOfFameForm and
                    // route the ticks to it through screen 16. On the submit offer they ask for a
                    // name with submitPending set, so the form goes on to SubmitForm. Anywhere
                    // else they act like fire.
                    if (keyCode == Canvas.KEY_STAR) {
                        if (screen == 6) {
                            hallOfFame = new HallOfFameForm();
                            hallOfFame.pollTicks = 1;
                            display.setCurrent(hallOfFame);
                            screen = 16;
                        }
                        if (screen == 14) {
                            nameForm = new NameEntryForm();
                            display.setCurrent(nameForm);
                            submitPending = true;
                            return;
                        }
                        if (actionPending == 0) {
                            actionPending = 1;
                            animFrame = 0;
                            return;
                        }
                        break;
                    }
                    // # and 3 act alike. On the hall-of-fame page they go back to the menu; on the
                    // submit offer they skip sending. The score goes into slot 5, and a name is
                    // asked for only if the score beats one of slots 0 to 4. Example: with top
                    // scores 900, 600, 400, 200 and 0, a score of 300 beats 200 and gets the name
                    // form, while 0 returns to the menu.
                    if (keyCode == Canvas.KEY_POUND) {
                        if (screen == 6) {
                            screen = 2;
                            animFrame = 25;
                            sliding = false;
                            canResume = 1;
                            actionPending = 0;
                            return;
                        }
                        if (screen == 14) {
                            submitPending = false;
                            scores[5] = score;
                            if (score <= scores[0] && score <= scores[1] && score <= scores[2] && score <= scores[3]
                                    && score <= scores[4]) {
                                screen = 2;
                                animFrame = 25;
                                sliding = false;
                                selectedRow = 1;
                                canResume = 1;
                                actionPending = 0;
                                display.setCurrent(menuCanvas);
                                return;
                            }
                            nameForm = new NameEntryForm();
                            display.setCurrent(nameForm);
                            return;
                        }
                        break;
                    }
                    // 0 toggles scrollLocked, which direction 1 of moveList checks.
                    if (keyCode == Canvas.KEY_NUM0) {
                        if (scrollLocked) {
                            scrollLocked = false;
                            return;
                        }
                        scrollLocked = true;
                        return;
                    }
                    if (keyCode == Canvas.KEY_NUM1) {
                        if (screen == 6) {
                            hallOfFame = new HallOfFameForm();
                            hallOfFame.pollTicks = 1;
                            display.setCurrent(hallOfFame);
                            screen = 16;
                        }
                        if (screen == 14) {
                            nameForm = new NameEntryForm();
                            display.setCurrent(nameForm);
                            submitPending = true;
                            return;
                        }
                        if (actionPending == 0) {
                            actionPending = 1;
                            return;
                        }
                        break;
                    }
                    if (keyCode == Canvas.KEY_NUM3) {
                        if (screen == 6) {
                            screen = 2;
                            animFrame = 25;
                            sliding = false;
                            selectedRow = 1;
                            canResume = 1;
                            actionPending = 0;
                            return;
                        }
                        if (screen == 14) {
                            submitPending = false;
                            scores[5] = score;
                            if (score <= scores[0] && score <= scores[1] && score <= scores[2] && score <= scores[3]
                                    && score <= scores[4]) {
                                screen = 2;
                                animFrame = 25;
                                sliding = false;
                                selectedRow = 1;
                                canResume = 1;
                                actionPending = 0;
                                display.setCurrent(menuCanvas);
                                break;
                            }
                            nameForm = new NameEntryForm();
                            display.setCurrent(nameForm);
                            return;
                        }
                    }
                    break;
            }
        }

        public final void keyReleased(int keyCode) {
            getGameAction(keyCode);
        }
    }

    /**
     * Shows the online top ten. Opening it sets pollTicks to 1. On tick 1 a wait line is added,
     * and on tick 10 the fetch runs, so the line is already on screen. The download runs on the
     * timer thread and holds up all ticks until it ends. Back or an error returns to the main
     * menu.
     */
    final class HallOfFameForm extends Form implements CommandListener {

        /**
         * Up to 11 rows of name and score text cut from the response.
         */
        private String scoreRows[][];
        private String responseText;
        private Command backCommand;
        private Alert errorAlert;
        int pollTicks;
        private final HandyRider_M2 game;

        HallOfFameForm() {
            super("Hall of fame");
            game = HandyRider_M2.this;
            backCommand = new Command("Back", Command.BACK, 1);

            errorAlert = new Alert("Connection Error");
            errorAlert.setString("Couldn't retrieve data from the server.");
            errorAlert.setType(AlertType.ERROR);
            // The error alert stays for 3000 ms, then the menu shows.
            errorAlert.setTimeout(3000);

            setCommandListener(this);
        }

        public final void tick() {
            if (pollTicks == 10) {
                fetchScores();
            }
            if (pollTicks == 1) {
                append("Please wait while retrieving online scores...");
            }
            if (pollTicks > 0) {
                pollTicks++;
            }
        }

        // Downloads the online scores; names and scores in the response are separated by "~~"
        public final void fetchScores() {
            // Builds the address from the Score-Server application property plus the show-score
            // page, asking for the top ten, reads the whole body and passes it to parseScores. A
            // known content length is read with one readFully; otherwise bytes are read until the
            // end of the stream. Each byte becomes one char directly, so only single-byte
            // characters come through unchanged. Any exception returns to the menu behind the
            // error alert and empties the form.
            try {
                scoreRows = null;
                scoreRows = new String[11][2];
                responseText = "";

                String url = game.getAppProperty("Score-Server") + "/wapsite/ShowScore.asp?game=handyrider&series=60&top=10";
                HttpConnection c = (HttpConnection) Connector.open(url);
                InputStream httpInStream = c.openInputStream();
                c.getType();
                int len = (int) c.getLength();
                c.getResponseCode();

                if (len > 0) {
                    byte[] data = new byte[len];
                    new DataInputStream(httpInStream).readFully(data);
                    for (int i = 0; i < data.length; i++) {
                        responseText += (char) data[i];
                    }
                } else {
                    int ch;
                    while ((ch = httpInStream.read()) != -1) {
                        responseText += (char) ch;
                    }
                }
                httpInStream.close();
                c.close();

                parseScores();
            } catch (Exception e) {
                game.screen = 2;
                game.animFrame = 25;
                game.sliding = false;
                game.selectedRow = (game.selectedItem - 1) * 2;
                game.canResume = 1;
                game.actionPending = 0;
                game.display.setCurrent(errorAlert, game.menuCanvas);

                while (size() > 0) {
                    delete(size() - 1);
                }
                e.printStackTrace();
            }
        }

        /**
         * Removes the wait line, then walks the text. "~~" ends a field, fields alternate between
         * name and score, and a score ends its row. Example: "X~~500~~Y~~300" gives the rows {X,
         * 500} and {Y, 300}. Adding Back and zeroing pollTicks ends the polling. An exception
         * while splitting leaves the form as it is.
         */
        private final void parseScores() {
            try {
                delete(0);
                int curRow = 0, curCol = 0;
                scoreRows[0][0] = "";
                for (int i = 0; i < responseText.length(); i++) {
                    if (responseText.charAt(i) == '~' && responseText.charAt(i + 1) == '~') {
                        if (curCol == 1) {
                            curRow++;
                            curCol = 0;
                        } else {
                            curCol++;
                        }
                        scoreRows[curRow][curCol] = "";
                        i++;
                    } else {
                        scoreRows[curRow][curCol] += responseText.charAt(i);
                    }
                }

                try {
                    while (size() > 0) {
                        delete(size() - 1);
                    }
                    append("Top 10 scores\n");
                    for (int i = 0; i < 10; i++) {
                        // A row is listed if its name cell was started and either the name is not
                        // empty or the score cell is not the text "null".
                        if (scoreRows[i][0] != null && (scoreRows[i][0].length() != 0 || !"null".equals(scoreRows[i][1]))) {
                            append("" + (i + 1) + ". " + scoreRows[i][0] + " - " + scoreRows[i][1] + "\n");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                addCommand(backCommand);
                pollTicks = 0;
            } catch (Exception e) {
            }
        }

        /**
         * Back restores the menu state, empties the form and removes the command; the next visit
         * builds a new form anyway.
         */
        public final void commandAction(Command c, Displayable d) {
            if (c == backCommand) {
                game.screen = 2;
                game.animFrame = 25;
                game.sliding = false;
                game.selectedRow = (game.selectedItem - 1) * 2;
                game.canResume = 1;
                game.actionPending = 0;
                game.display.setCurrent(game.menuCanvas);

                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(backCommand);
            }
        }
    }

    /**
     * Asks for the player's name, at most 7 characters, to store a high score locally and, when
     * submitPending is set, to send it online next.
     */
    final class NameEntryForm extends Form implements CommandListener {

        private Command cancelCommand;
        private Command okCommand;
        private final HandyRider_M2 game;

        NameEntryForm() {
            super("Enter Your Name");
            game = HandyRider_M2.this;
            okCommand = new Command("OK", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);

            // Writes the outer nameField, which commandAction reads back through game.
            nameField = new TextField("Your name:", "", 7, TextField.ANY);

            addCommand(okCommand);
            addCommand(cancelCommand);
            append(nameField);

            setCommandListener(this);
        }

        /**
         * OK with an empty name does nothing and leaves the form up. Otherwise the score goes into
         * slot 5 under the cleaned name, the table is sorted, rebuilt in the separator format
         * parseSettings reads, and saved through ScoreStore. gameOver 1 makes the next Start a new
         * game. Cancel returns to the menu without saving.
         */
        public final void commandAction(Command c, Displayable d) {
            if (c == okCommand) {
                if (game.nameField.getString().length() != 0) {
                    game.playerName = game.nameField.getString();
                    game.scores[5] = game.score;
                    game.names[5] = game.playerName;
                    // The settings string's separators become spaces in the saved name, so that
                    // parseSettings reads the table back.
                    String separators = "@/*~^()!#%&";
                    // Each separator in the name is replaced by a space.
                    for (int i = 0; i < separators.length(); i++) {
                        game.names[5] = game.names[5].replace(separators.charAt(i), ' ');
                    }
                    game.sortScores();
                    // Example: with X first at 900 and Y second at 600, the string starts
                    // "X@900/Y*600~" and ends with the sixth name, '&' and its score.
                    game.settings = game.names[0] + "@" + game.scores[0] + "/" + game.names[1] + "*" + game.scores[1]
                            + "~" + game.names[2] + "^" + game.scores[2] + "(" + game.names[3] + ")" + game.scores[3]
                            + "!" + game.names[4] + "#" + game.scores[4] + "%" + game.names[5] + "&" + game.scores[5];

                    ScoreStore.writeSettings(game.settings);
                    game.readyState = 0;
                    game.actionPending = 0;
                    game.gameOver = 1;
                    // SubmitForm gets the name as typed, not the cleaned one, and screen 15 routes
                    // the ticks to it.
                    if (game.submitPending) {
                        game.screen = 15;
                        game.submitForm = new SubmitForm();
                        game.submitForm.prepare(game.score, game.playerName);
                        game.display.setCurrent(game.submitForm);
                        return;
                    }
                    game.screen = 2;
                    game.animFrame = 25;
                    game.sliding = false;
                    game.selectedRow = (game.selectedItem - 1) * 2;
                    game.canResume = 1;
                    game.actionPending = 0;
                    game.display.setCurrent(game.menuCanvas);
                    return;
                }
            } else if (c == cancelCommand) {
                game.screen = 2;
                game.animFrame = 25;
                game.sliding = false;
                game.selectedRow = (game.selectedItem - 1) * 2;
                game.canResume = 1;
                game.actionPending = 0;
                game.display.setCurrent(game.menuCanvas);
            }
        }
    }

    /**
     * Sends the score and name to the score server. prepare fills the form and adds OK. OK arms
     * statusTicks, each timer tick counts it up, and the send runs at 10, on the timer thread.
     * Success returns to the menu; failure shows a message and swaps OK for Try Again.
     */
    final class SubmitForm extends Form implements CommandListener {

        private Command cancelCommand;
        private Command okCommand;
        private Command tryAgainCommand;
        private String name;
        private int score;
        /**
         * Only the first OK or Try Again press arms a send, because submitAttempts must be 1. A
         * failure resets it to 0 so that Try Again works once more.
         */
        private int submitAttempts;
        public int statusTicks;
        private final HandyRider_M2 game;

        SubmitForm() {
            super("Submit Points");
            game = HandyRider_M2.this;
            okCommand = new Command("OK", Command.SCREEN, 1);
            tryAgainCommand = new Command("Try Again", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);

            addCommand(cancelCommand);

            setCommandListener(this);
        }

        /**
         * From 1, nine ticks reach 10, about 180 ms, which gives the wait line time to show before
         * the blocking send.
         */
        public final void tick() {
            if (statusTicks > 0) {
                statusTicks++;
            }
            if (statusTicks == 10) {
                submit();
            }
        }

        public final void submit() {
            try {
                // Spaces in the name become underscores, and every other byte but letters and digits
                // is percent-encoded, so the name stays one value in the query string.
                byte[] nameBytes = name.replace(' ', '_').getBytes("UTF-8");
                StringBuffer encodedName = new StringBuffer();
                for (int i = 0; i < nameBytes.length; i++) {
                    // Each byte is taken as 0 to 255. Letters, digits and '_' pass unchanged; any
                    // other byte becomes '%' plus two lower-case hex digits, because b + 256
                    // always has three hex digits and the first is dropped. Example: '-' (0x2d)
                    // gives 0x12d, "12d" and then "%2d". Spaces have already become '_'.
                    int b = nameBytes[i] & 0xff;
                    if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '_') {
                        encodedName.append((char) b);
                    } else {
                        encodedName.append('%').append(Integer.toHexString(b + 256).substring(1));
                    }
                }
                // Only the response code is read, which makes the request go out; the body is
                // ignored. Any exception, such as having no network, takes the failure path.
                String url = game.getAppProperty("Score-Server") + "/wapsite/SubmitScore.asp?game=handyrider&name=" + encodedName + "&score=" + score + "&series=60";
                HttpConnection c = (HttpConnection) Connector.open(url);
                c.getResponseCode();
                c.close();

                while (size() > 0) {
                    delete(size() - 1);
                }

                removeCommand(okCommand);
                removeCommand(tryAgainCommand);
                game.screen = 2;
                game.animFrame = 25;
                game.sliding = false;
                game.selectedRow = (game.selectedItem - 1) * 2;
                game.canResume = 1;
                game.actionPending = 0;
                game.display.setCurrent(game.menuCanvas);
            } catch (Exception e) {
                // On failure the form is emptied down to a single Connection Failed line, and Try
                // Again replaces OK.
                e.printStackTrace();
                removeCommand(okCommand);
                addCommand(tryAgainCommand);
                while (size() >= 1) {
                    delete(size() - 1);
                }
                submitAttempts = 0;
                append("Connection Failed\n");
            }
        }

        /**
         * Cancel empties the form, drops OK and Try Again, and returns to the menu. Further
         * presses of OK or Try Again after the first do nothing until a failure resets
         * submitAttempts.
         */
        public final void commandAction(Command c, Displayable d) {
            if (c == cancelCommand) {
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(okCommand);
                removeCommand(tryAgainCommand);
                game.screen = 2;
                game.animFrame = 25;
                game.sliding = false;
                game.selectedRow = (game.selectedItem - 1) * 2;
                game.canResume = 1;
                game.actionPending = 0;
                game.display.setCurrent(game.menuCanvas);
                submitAttempts = 0;
                return;
            }
            if (c == okCommand) {
                submitAttempts++;
                if (submitAttempts == 1) {
                    statusTicks = 1;
                    append("Submiting your score please wait...");
                    return;
                }
            } else if (c == tryAgainCommand) {
                submitAttempts++;
                // Try Again keeps the first item, the Connection Failed line, and adds the wait
                // line; statusTicks 1 starts another count to 10.
                if (submitAttempts == 1) {
                    statusTicks = 1;
                    while (size() > 1) {
                        delete(size() - 1);
                    }
                    append("Submiting your score please wait...");
                }
            }
        }

        /**
         * Stores the score and a copy of the name, zeroes the counters, lists both on the form and
         * adds OK. It must run before the form is shown, because OK exists only after it.
         */
        public final void prepare(int theirScore, String theirName) {
            score = theirScore;
            statusTicks = 0;
            submitAttempts = 0;
            name = new String(theirName);
            append("Name " + theirName + "\nScore " + theirScore + "\n");
            addCommand(okCommand);
        }
    }
}
