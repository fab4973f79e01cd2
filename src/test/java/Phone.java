import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * BinaryClockMidlet started by MicroEmulator headless, on the project's 240x320 device, with the
 * phone's keys pressed through the device's own buttons.
 */
class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, BACK = -11;

    static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");

    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--classpath", new File("src/main/device").toURI().toString(),
                "--device", "binaryclock/device.xml", "--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", "target/BinaryClock.jad", "BinaryClockMidlet"});
        waitFor(() -> BinaryClockMidlet.display != null && current() instanceof BinaryClockCanvas);
    }

    /** Exits through the menu if the MIDlet runs, then lets the emulator start it again. */
    static void restart() throws Exception {
        if (running()) {
            press(LEFT_SOFT, UP, FIRE);
        }
        waitFor(() -> !running());
        // Unlike a phone's, this JVM keeps the last run's statics.
        BinaryClockMidlet.display = null;
        Method instance = Common.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        ((Common) instance.invoke(null)).initMIDlet(true);
        waitFor(() -> BinaryClockMidlet.display != null && current() instanceof BinaryClockCanvas);
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof BinaryClockMidlet;
    }

    static Displayable current() {
        return BinaryClockMidlet.display.getCurrent();
    }

    static BinaryClockCanvas clock() {
        return (BinaryClockCanvas) current();
    }

    /** Presses and releases each key in turn, and waits until the MIDlet has handled it. */
    static void press(int... keyCodes) throws InterruptedException {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (int keyCode : keyCodes) {
            J2SEButton button = null;
            for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
                J2SEButton b = (J2SEButton) e.nextElement();
                if (b.getKeyCode() == keyCode) {
                    button = b;
                }
            }
            input.buttonPressed(button, '\0');
            input.buttonReleased(button, '\0');
            // A key event may queue a change of screen, which may queue its own events.
            for (int round = 0; round < 3; round++) {
                CountDownLatch handled = new CountDownLatch(1);
                BinaryClockMidlet.display.callSerially(handled::countDown);
                while (!handled.await(20, TimeUnit.MILLISECONDS)) {
                    if (!running()) {
                        return; // exited: its events are no longer handled
                    }
                }
            }
        }
    }

    /** What a canvas's paint, as in clock::paint, draws on a 240x320 screen. */
    static Image paint(Consumer<Graphics> painter) {
        Image screen = Image.createImage(240, 320);
        painter.accept(screen.getGraphics());
        return screen;
    }

    /** Whether a colour shows anywhere in the rectangle x, y, 40 x 20 of what a paint draws. */
    static boolean shows(Consumer<Graphics> painter, int x, int y, int colour) {
        Image screen = paint(painter);
        for (int i = 0; i < 40 * 20; i++) {
            if (pixel(screen, x + i % 40, y + i / 40) == colour) {
                return true;
            }
        }
        return false;
    }

    /** Whether the clock shows its help image, right of the grid. */
    static boolean showsHelp() {
        return shows(clock()::paint, 240 / 2 + 72, 320 / 2 - 30, skinColour(3));
    }

    /** Whether the clock shows its white HH:MM:SS text, under the grid. */
    static boolean showsTime() {
        return shows(clock()::paint, 240 / 2 - 20, 320 - 71, 0xffffff);
    }

    /** Writes a one-colour PNG under the JSR-75 root c/, e.g. picture("pics/a.png", 0xff0000). */
    static void picture(String path, int colour) throws IOException {
        BufferedImage picture = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 60 * 40; i++) {
            picture.setRGB(i % 60, i / 60, colour);
        }
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        ImageIO.write(picture, "png", file);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Pixel (0, 0) of the active skin's image under key 0-3 (unlit dot, background, dot, help). */
    static int skinColour(int key) {
        return pixel((Image) BinaryClockMidlet.m_images.get(new Integer(key)), 0, 0);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
