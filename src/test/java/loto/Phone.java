package loto;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs loto.LotoMidlet in MicroEmulator with no window, with the calls org.microemu.app.Headless
 * makes, and drives its screens as a user does. The feed of src/test/resources/feed.xml is served
 * on 127.0.0.1 and reached as the JVM's HTTP proxy, as the README's start does with stubs/.
 */
final class Phone {
    static final String FEED = read("/feed.xml");
    /** Set to make the served feed answer 500. */
    static volatile boolean feedFails = false;
    private static Common emulator;

    static synchronized void start() throws Exception {
        if (emulator != null) return;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = FEED.getBytes("UTF-8");
            exchange.sendResponseHeaders(feedFails ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator = (Common) field.get(new Headless());
        emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", "loto.LotoMidlet")),
            new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /** Starts the MIDlet again in the same emulator, whose record stores stay. */
    static Displayable restart() throws InterruptedException {
        emulator.initMIDlet(true);
        return settle();
    }

    static LotoMidlet midlet() {
        return (LotoMidlet) MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return access().getCurrent();
    }

    /** Waits until the screen changes queued so far have been made, then returns the current one. */
    static Displayable settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        access().getDisplay().callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return current();
    }

    static List mainMenu() throws InterruptedException {
        midlet().screen.showMainMenu();
        return (List) settle();
    }

    /** Selects a row of the current IMPLICIT list, as the select key does. */
    static Displayable choose(int index) throws InterruptedException {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        access().commandAction(List.SELECT_COMMAND, list);
        return settle();
    }

    static boolean offers(String label) {
        return command(label) != null;
    }

    /** Sends the current screen's command with this label, as its soft key does. */
    static Displayable press(String label) throws InterruptedException {
        Command command = command(label);
        if (command == null) fail("No \"" + label + "\" on " + current());
        access().commandAction(command, current());
        return settle();
    }

    private static Command command(String label) {
        Vector commands = access().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) return command;
        }
        return null;
    }

    /** Picks a date on the date form's field, as its date editor does. */
    static void pickDate(Date date) {
        ((DateField) ((Form) current()).get(0)).setDate(date);
    }

    /** Paints the balls screen and gives the numbers it drew, then the colour of the balls. */
    static String balls() {
        final StringBuffer drawn = new StringBuffer();
        final String[] ball = {""};
        ((AnimationCanvas) current()).paint(new Graphics() {
            int color;
            Font font;

            public void setColor(int rgb) { color = rgb; }
            public void fillRect(int x, int y, int width, int height) { }
            public void drawArc(int x, int y, int width, int height, int start, int arc) { }
            public void fillArc(int x, int y, int width, int height, int start, int arc) {
                ball[0] = color == 0xFF0000 ? "red" : color == 0x00FF00 ? "green" : "#" + Integer.toHexString(color);
            }
            public void setFont(Font f) { font = f; }
            public Font getFont() { return font; }
            public void drawString(String s, int x, int y, int anchor) { drawn.append(s).append(' '); }
        });
        return drawn.append(ball[0]).toString();
    }

    static Date date(int year, int month, int day, int hour) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day, hour, 0);
        return date.getTime();
    }

    private static String read(String resource) {
        InputStream in = Phone.class.getResourceAsStream(resource);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
