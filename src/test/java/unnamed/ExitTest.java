package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8, in a JVM of its own since it ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitDestroysTheMidlet() {
        start();
        MenuScreen.gameOver = true;
        menu();
        press(UP);
        press(FIRE);
        until("the MIDlet is destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), 5000);
    }
}
