/*
 * Tests the binary clock screen and its five-entry menu on the emulated phone by pressing keys and
 * sampling pixels of what the clock paints. Grid cells are placed by cellX and cellY, skin colours
 * come from Phone.skinColour, and saved state is read from a fresh BinaryClockRms each time. The
 * tests share one running MIDlet and start their key sequences from the clock screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClockTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /** Top left of the grid cell for a digit column and a bit row (0 = bit 1, at the bottom). */
    static int cellX(int column) {
        // The grid starts 74 px left of the centre, with columns 26 px apart: column 0 at x 46,
        // column 5 at x 176.
        return 240 / 2 - 74 + column * 26;
    }

    static int cellY(int row) {
        // Row 0 is at y 178 and rows climb 26 px each, so row 3 is at y 100.
        return 320 / 2 + 60 - 42 - row * 26;
    }

    @Test
    public void showsTheTimeAsBinaryDots() {
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        String time;
        Image screen;
        // Repaints until the second is unchanged across the paint, so time and screen agree.
        do {
            time = format.format(new Date());
            screen = Phone.paint(Phone.clock()::paint);
        } while (!time.equals(format.format(new Date())));

        // Hour tens go up to 2 (2 bits), minute and second tens up to 5 (3 bits), units up to 9 (4
        // bits).
        int[] rows = {2, 4, 3, 4, 3, 4}; // rows each digit column can light
        for (int column = 0; column < 6; column++) {
            int digit = time.charAt(column) - '0';
            for (int row = 0; row < rows[column]; row++) {
                // For digit 5, binary 101, rows 0 and 2 are lit and row 1 is not; each cell is
                // sampled 12 px inside its corner.
                int bit = (digit >> row) & 1;
                assertEquals("digit " + column + " bit " + row, Phone.skinColour(bit == 1 ? 2 : 0),
                        Phone.pixel(screen, cellX(column) + 12, cellY(row) + 12));
            }
        }
        // Cells a digit can never need show the background.
        assertEquals(Phone.skinColour(1), Phone.pixel(screen, cellX(0) + 12, cellY(2) + 12));
    }

    static boolean menuShown() {
        // White near the bottom-right corner marks the open menu.
        return Phone.pixel(Phone.paint(Phone.clock()::paint), 240 - 20, 320 - 20) == 0xffffff;
    }

    @Test
    public void softAndBackKeysOpenTheMenuAndBackClosesIt() throws Exception {
        for (int key : new int[] {Phone.LEFT_SOFT, Phone.RIGHT_SOFT, Phone.BACK}) {
            Phone.press(key);
            assertTrue(menuShown());
            Phone.press(Phone.BACK);
            assertFalse(menuShown());
        }
        // Fire with the menu closed keeps the clock on screen.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.current() instanceof BinaryClockCanvas);
    }

    @Test
    public void menuSelectionWrapsAtBothEnds() throws Exception {
        // UP from the first entry wraps to Exit, the last, and a second UP reaches About.
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE); // Exit, then About
        assertTrue(Phone.current() instanceof Alert);
        Phone.press(Phone.RIGHT_SOFT);
        // Five DOWNs go once round the five entries, back to the first, which opens the skin form.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.current() instanceof Form);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(menuShown());
    }

    @Test
    public void changeSkinLoadsTheChosenSkinAndSavesIt() throws Exception {
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        // The first menu entry opens the skin form.
        assertEquals("Skin", ((Form) Phone.current()).getTitle());
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.RIGHT_SOFT); // Red, OK
        assertTrue(Phone.current() instanceof BinaryClockCanvas);
        // Key 2 is the lit dot, red in skin 1, which is saved with an empty file path.
        assertEquals(0xff0000, Phone.skinColour(2));
        BinaryClockRms saved = new BinaryClockRms();
        assertEquals(1, saved.Settings[0]);
        assertEquals("", saved.FilePath);

        // The left soft key on the form discards the choice, so skin and saved value stay as
        // before.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT); // Numbers, Back
        assertTrue(Phone.current() instanceof BinaryClockCanvas);
        assertEquals(0xff0000, Phone.skinColour(2));
        assertEquals(1, new BinaryClockRms().Settings[0]);
    }

    /** Runs a menu entry twice: each time the saved flag flips and says what the clock shows. */
    static void assertToggles(int entry, int flag, BooleanSupplier shown) throws Exception {
        // Two runs flip the flag back, leaving the saved state as it was for later tests.
        boolean before = new BinaryClockRms().Settings[flag] == 1;
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.LEFT_SOFT);
            // DOWN once per entry before it, counted from the first entry.
            for (int down = 0; down < entry; down++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            boolean on = new BinaryClockRms().Settings[flag] == 1;
            assertEquals(before, !on);
            assertEquals(on, shown.getAsBoolean());
            before = on;
        }
    }

    @Test
    public void showHideHelpTogglesTheHelpImageAndSavesIt() throws Exception {
        assertToggles(1, 1, Phone::showsHelp);
    }

    @Test
    public void showHideClockTogglesTheTextClockAndSavesIt() throws Exception {
        assertToggles(2, 2, Phone::showsTime);
    }

    @Test
    public void aboutShowsTheDescriptorsVersionUntilDismissed() throws Exception {
        // Three DOWNs reach About, whose version comes from the JAD that Phone.start passes to the
        // emulator.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(((Alert) Phone.current()).getString().contains("version 1.0.0"));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof BinaryClockCanvas);
        assertFalse(menuShown());
    }
}
