/*
 * Restarts the MIDlet in the same emulator to check how it ends on Exit and which saved settings
 * it applies at start, with and without a saved record. It also checks the size and colours
 * PropertyClass.scaleDownImage produces.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Phone.restart();
        // Restart first so the MIDlet runs; UP from the first menu entry wraps to Exit.
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> !Phone.running());
    }

    @Test
    public void nextStartReadsTheSavedSettings() throws Exception {
        BinaryClockRms settings = new BinaryClockRms();
        // Skin 1 with help and the text clock both on.
        settings.Settings = new int[] {1, 1, 1};
        settings.Save();
        Phone.restart();
        assertEquals(0xff0000, Phone.skinColour(2));
        assertTrue(Phone.showsHelp());
        assertTrue(Phone.showsTime());

        Phone.picture("start.png", 0x00ff00);
        // Skin 3 takes its background from FilePath.
        settings.Settings = new int[] {3, 0, 0};
        settings.FilePath = "file:///c/start.png";
        settings.Save();
        Phone.restart();
        assertEquals(0x00ff00, Phone.skinColour(1));
    }

    @Test
    public void startWithNoRecordUsesDefaults() throws Exception {
        // Without a record the start uses skin 0, whose dot comes from /dot0.png.
        new BinaryClockRms().Clear();
        Phone.restart();
        assertEquals(Phone.pixel(Image.createImage("/dot0.png"), 0, 0), Phone.skinColour(2));
        BinaryClockRms settings = new BinaryClockRms();
        assertArrayEquals(new int[] {0, 0, 0}, settings.Settings);
        assertEquals("", settings.FilePath);
    }

    @Test
    public void scaleDownImageKeepsThePictureAtAFractionOfItsSize() {
        // Columns 0 to 4 are red and 5 to 9 stay white, so at 0.5 the 5x3 result should show red
        // at column 2 and white at column 3.
        Image picture = Image.createImage(10, 6);
        Graphics g = picture.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 5, 6);
        Image half = PropertyClass.scaleDownImage(picture, 0.5);
        assertEquals(5, half.getWidth());
        assertEquals(3, half.getHeight());
        assertEquals(0xff0000, Phone.pixel(half, 2, 2));
        assertEquals(0xffffff, Phone.pixel(half, 3, 0));
    }
}
