/*
 * Tests the skin file browser on the emulated phone by pressing its keys. Before any test runs, a
 * small picture tree is built under the emulator's file-system root: a one-colour photo, a .png
 * file that holds no picture, and an empty sub directory. Each browser test opens the browser from
 * the clock through openPics. It then checks the listing, read by reflection from the browser's
 * private fields, pixels the browser paints, and settings read back from the record store. All
 * tests share one running MIDlet, so tests that open the browser press keys that leave it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserTest {
    /**
     * Colour of every pixel of photo.png; showsPhoto and the saved skin background are compared
     * with it.
     */
    static final int PHOTO = 0x3366cc;

    @BeforeClass
    public static void start() throws Exception {
        Phone.ROOT.mkdirs();
        try (Stream<Path> old = Files.walk(Phone.ROOT.toPath())) { // a tree of this class alone
            old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        new File(Phone.ROOT, "pics/sub").mkdirs();
        Phone.picture("pics/photo.png", PHOTO);
        // Named .png but holding text, so loading it as an image has to fail.
        try (FileOutputStream broken = new FileOutputStream(new File(Phone.ROOT, "pics/broken.png"))) {
            broken.write("not a picture".getBytes());
        }
        Phone.start();
    }

    static FileBrowsingCanvas browser() {
        return (FileBrowsingCanvas) Phone.current();
    }

    /**
     * Any reflection failure becomes an AssertionError, failing the calling test.
     */
    static Object field(String name) {
        try {
            Field field = FileBrowsingCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(browser());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Vector list() {
        return (Vector) field("dirList");
    }

    /** Whether the browser shows photo.png, in the middle of the screen. */
    static boolean showsPhoto() {
        // Samples the centre of the 240x320 screen.
        return Phone.pixel(Phone.paint(browser()::paint), 120, 160) == PHOTO;
    }

    static void waitForList(String entries) {
        // Compares with Vector.toString, so the expected text must match order and ", " separators
        // exactly, e.g. "[.., pics/]".
        Phone.waitFor(() -> list().toString().equals(entries));
    }

    /** Opens the browser from the menu's skin form, and enters c/pics/ with fire and left soft key. */
    static Vector openPics() throws Exception {
        // Menu, first entry (the skin form), fourth choice, confirmed with the right soft key; the
        // browser then lists the root c/.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.RIGHT_SOFT);
        waitForList("[c/]");
        Phone.press(Phone.FIRE);
        waitForList("[.., pics/]");
        // DOWN moves from .. to pics/, which the left soft key enters; four rows are .., sub/ and
        // the two pictures.
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitFor(() -> list().size() == 4);
        Vector list = list();
        assertEquals("..", list.elementAt(0));
        assertEquals("sub/", list.elementAt(1)); // directories before files
        return list;
    }

    /**
     * Presses DOWN once per row above the name, so the selection must start on the first row; a
     * missing name gives indexOf -1 and no presses.
     */
    static void select(Vector list, String name) throws Exception {
        for (int i = 0; i < list.indexOf(name); i++) {
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void pickedImageBecomesTheSavedBackground() throws Exception {
        select(openPics(), "photo.png");
        // Fire on a file shows its preview, checked through the centre pixel.
        Phone.press(Phone.FIRE);
        Phone.waitFor(BrowserTest::showsPhoto);
        // The prompt under the image is centred, so its left part shows too.
        assertTrue(Phone.shows(browser()::paint, 20, 300, 0));
        Phone.press(Phone.DOWN);
        assertFalse(showsPhoto());

        // The settings are saved asynchronously, hence the wait; skin 3 goes with the file URL,
        // and key 1 is the background image.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof BinaryClockCanvas);
        Phone.waitFor(() -> new BinaryClockRms().Settings[0] == 3);
        assertEquals("file:///c/pics/photo.png", new BinaryClockRms().FilePath);
        assertEquals(PHOTO, Phone.skinColour(1));
    }

    @Test
    public void unreadableImageFallsBackToTheDefaultSkin() throws Exception {
        BinaryClockRms settings = new BinaryClockRms();
        // Starting from skin 2 makes the fall back to skin 0 visible as a change.
        settings.Settings[0] = 2;
        settings.Save();
        select(openPics(), "broken.png");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> new BinaryClockRms().Settings[0] == 0);
        assertEquals("", new BinaryClockRms().FilePath);
        assertEquals(Phone.pixel(Image.createImage("/bg0.png"), 0, 0), Phone.skinColour(1));
    }

    @Test
    public void dotDotGoesUpAndBackLeaves() throws Exception {
        openPics();
        // After openPics the selection is on "..", and each fire goes one level up: pics/ to c/ to
        // the root.
        Phone.press(Phone.FIRE);
        waitForList("[.., pics/]");
        Phone.press(Phone.FIRE);
        waitForList("[c/]");
        Phone.press(Phone.BACK);
        assertTrue(Phone.current() instanceof BinaryClockCanvas);
    }

    @Test
    public void failedListingStaysInTheShownDirectory() throws Exception {
        select(openPics(), "sub/");
        File sub = new File(Phone.ROOT, "pics/sub");
        // Removing the selected directory makes the next listing fail.
        sub.delete();
        try {
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> "/c/pics/".equals(field("currentDir")));
            // Starting from sub/, UP reaches the first row, which select expects.
            Phone.press(Phone.UP); // the selection stays on sub/
            select(list(), "photo.png");
            Phone.press(Phone.FIRE);
            Phone.waitFor(BrowserTest::showsPhoto);
            Phone.press(Phone.DOWN, Phone.BACK);
        } finally {
            // Restored so later tests find four entries in pics/ again.
            sub.mkdir();
        }
    }

    @Test
    public void paintWaitsWhileTheListIsRebuilt() throws Exception {
        openPics();
        // Counted down inside hasMoreElements, so the await below returns while the rebuild is
        // under way and sleeping.
        CountDownLatch listing = new CountDownLatch(1);
        // Stands in for FileAction's listing thread, with a listing that takes 300 ms.
        new Thread(() -> browser().updateDirList(new Enumeration() {
            public boolean hasMoreElements() {
                listing.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                return false;
            }

            public Object nextElement() {
                return null;
            }
        }, false)).start();
        // The paint below runs during the 300 ms listing.
        listing.await();
        Phone.paint(browser()::paint); // would read past the end of the list being rebuilt
        // The enumeration gave no names, so only ".." remains once the rebuild has finished.
        assertEquals("[..]", list().toString());
        Phone.press(Phone.BACK);
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        File file = new File(Phone.ROOT, "pics/sub/old.txt");
        file.createNewFile();
        // Deletion by file URL needs no browser on screen, hence the null.
        new FileAction(null).delete("file:///c/pics/sub/old.txt");
        assertFalse(file.exists());
    }
}
