package unnamed;

import com.norrivia.MainMIDlet;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.j2se.J2SEDisplayGraphics;

import stubs.ChatServer;
import util.Conf;
import util.LoginData;

/**
 * Runs the MIDlet under MicroEmulator's Headless host against the chat server stand-in, which the
 * JVM's HTTP proxy settings point every request at, and drives it as a user does.
 */
public abstract class Emulator {
    /** What the host was asked to show (platformRequest reports through Message). */
    static final List<String> hostMessages = new Vector<>();
    static HttpServer server;

    static {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("http.proxyHost", "127.0.0.1");
        Message.addListener((level, title, text, throwable) -> hostMessages.add(text));
    }

    @Before
    public void startServer() throws Exception {
        server = ChatServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        stopScreenThreads();
    }

    /** Ends the loops of the program's screens, as a new start of the VM would, so that none outlives its test. */
    static void stopScreenThreads() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Object screen = target(t);
            if (screen instanceof Canvas && screen.getClass().getPackage() == Emulator.class.getPackage()) {
                Field running = screen.getClass().getDeclaredField("running");
                running.setAccessible(true);
                running.setBoolean(screen, false);
                t.join(1000);
            }
        }
    }

    /** How many threads run the screen's loop. */
    static int loops(Canvas screen) {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += target(t) == screen ? 1 : 0;
        }
        return n;
    }

    /** What the thread runs. */
    private static Object target(Thread t) {
        try {
            Field target = Thread.class.getDeclaredField("target");
            target.setAccessible(true);
            return target.get(t);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A first start with an empty record store. */
    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.norrivia.MainMIDlet"});
    }

    /** Starts the MIDlet again in the same emulator, with the same record store and fresh program state. */
    static void restart() {
        Conf.GRP = null;
        Conf.CONTACTS = null;
        LoginData.UID = null;
        LoginData.NAME = null;
        LoginData.PASSWORD = null;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    static Displayable current() {
        return MainMIDlet.dis.getCurrent();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; showing " + current());
    }

    /** Waits until a new screen of the type shows, and returns it. */
    static <T> T await(Class<T> type, Object old) throws InterruptedException {
        await(type.getSimpleName(), () -> type.isInstance(current()) && current() != old);
        return type.cast(current());
    }

    static <T> T await(Class<T> type) throws InterruptedException {
        return await(type, null);
    }

    /** Waits until the canvas paints the text. */
    static void awaitShown(Canvas canvas, String text) throws InterruptedException {
        await("\"" + text + "\" on " + canvas, () -> shown(canvas).contains(text));
    }

    /** Every string the canvas draws when painted. */
    static String shown(Canvas canvas) {
        StringBuilder texts = new StringBuilder();
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D awt = image.createGraphics();
        awt.setClip(0, 0, image.getWidth(), image.getHeight());
        J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, null) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.append(s).append('\n');
            }
        };
        try {
            Method paint = Canvas.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
            paint.setAccessible(true);
            paint.invoke(canvas, g);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return texts.toString();
    }

    /** Presses the keys, one after another, on the canvas. */
    static void keys(Canvas canvas, int... codes) throws Exception {
        Method press = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        press.setAccessible(true);
        for (int code : codes) {
            press.invoke(canvas, code);
        }
    }

    /** Touches the canvas at the point. */
    static void pointer(Canvas canvas, int x, int y) throws Exception {
        Method press = Canvas.class.getDeclaredMethod("pointerPressed", int.class, int.class);
        press.setAccessible(true);
        press.invoke(canvas, x, y);
    }

    /** Gives the screen's command with that label to its listener, the navigator. */
    static void command(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        MainMIDlet.navigator.commandAction(find((Vector<?>) commands.invoke(screen), label), screen);
    }

    /** Gives the item command with that label, of an item on the form, to the form. */
    static void itemCommand(Form form, String label) throws Exception {
        Field commands = Item.class.getDeclaredField("commands");
        Field preset = Item.class.getDeclaredField("defaultCommand");
        commands.setAccessible(true);
        preset.setAccessible(true);
        for (int i = 0; i < form.size(); i++) {
            Vector<Object> all = new Vector<>((Vector<?>) commands.get(form.get(i)));
            all.add(preset.get(form.get(i)));
            Command c = find(all, label);
            if (c != null) {
                ((ItemCommandListener) form).commandAction(c, form.get(i));
                return;
            }
        }
        throw new AssertionError("no item command " + label);
    }

    private static Command find(Vector<?> commands, String label) {
        for (Object c : commands) {
            if (c != null && ((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        return null;
    }

    /** Asks the stand-in through the proxy, as the client does; returns the msg header and the body. */
    static String[] http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://chat.example" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new String[] {c.getHeaderField("msg"), new String(bytes.toByteArray(), StandardCharsets.UTF_8)};
    }

    /** The stand-in's answer body, for use in a wait. */
    static String post(String path, String body) {
        try {
            return http(path, body)[1];
        } catch (Exception e) {
            return "";
        }
    }

    /** Registers a user at the stand-in and returns the UID. */
    static String register(String name, String password) throws Exception {
        return http("/chatreg.htm", "name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8))[1];
    }

    /** Fills in the login form and logs in. */
    static void login(String uid, String password) throws Exception {
        LoginForm form = await(LoginForm.class);
        ((javax.microedition.lcdui.TextField) form.get(0)).setString(uid);
        ((javax.microedition.lcdui.TextField) form.get(1)).setString(password);
        command(form, "登录");
    }

    /** Starts afresh and logs in; returns the main screen. */
    static ChatMenuCanvas startLoggedIn(String uid, String password) throws Exception {
        start();
        login(uid, password);
        return await(ChatMenuCanvas.class);
    }
}
