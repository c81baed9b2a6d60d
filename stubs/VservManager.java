import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the game's ad SDK, which cannot be had here. It shows no ad: showAtStart hands
 * control straight back to the MIDlet's startApp, and showAtEnd ends the MIDlet.
 */
public class VservManager {

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        try {
            MIDletBridge.getMIDletAccess(midlet).startApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
