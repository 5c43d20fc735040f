/*
 * Starts the emulator's headless phone on a background thread with a 320×240 resizable device
 * running the named MIDlet, and returns the MIDlet's first displayed screen. waitUntil polls a
 * condition every 10 ms and fails the test after 15 seconds; get and set reach private fields of
 * an object or its superclasses by reflection.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

// MicroEmulator's headless phone running one MIDlet, the tests' way in to its state.
public class Phone {
    static MIDlet midlet;

    static Displayable start(final String midletClass) throws Exception {
        Thread phone = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "320", "240", midletClass});
            }
        });
        // A daemon thread, so the JVM can still exit when the tests end.
        phone.setDaemon(true);
        phone.start();
        // The assignment inside the condition keeps the running MIDlet for later tests.
        waitUntil("the MIDlet shows its canvas", () -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
                && Display.getDisplay(midlet).getCurrent() != null);
        return Display.getDisplay(midlet).getCurrent();
    }

    static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
        }
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (Exception e) {
            // Checked exceptions are wrapped so get can be used inside BooleanSupplier lambdas.
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    private static Field field(Class type, String name) throws Exception {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // Walks up the superclass chain until a class declares the field.
            return field(type.getSuperclass(), name);
        }
    }
}
