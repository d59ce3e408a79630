/*
 * Tests the launcher end to end by driving its Swing window. Before each test the game jar is
 * deleted and the minecraft.jar.url property points at the jar in STUB_JAR. launch() then opens
 * the window, enters a name, clicks the button and polls the log until an exit code or error line
 * ends it. launchBranches runs its cases in an order that matters, because each launch depends on
 * the jar that earlier launches left or removed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

// Runs in target/, where the build puts the stand-in game's jar
public class MinecraftLauncherTest {
    /**
     * Made absolute so that toURI yields a full file URL whatever directory the tests run in.
     */
    private static final File STUB_JAR = new File("minecraft-stub.jar").getAbsoluteFile();
    /**
     * Relative path, matching the first classpath entry the launcher logs.
     */
    private static final File GAME_JAR = new File("minecraft/b1.7.3.jar");

    @Before
    public void freshStart() throws Exception {
        // Forces every test to begin with a download; the result is ignored because the file may
        // not exist.
        GAME_JAR.delete();
        System.setProperty("minecraft.jar.url", STUB_JAR.toURI().toString());
    }

    // Opens the window as main() does, types the name, clicks Launch Minecraft and returns the log once it ends
    private static String launch(String name) throws Exception {
        // Removes windows from an earlier launch so the search below can only find the new one.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
        MinecraftLauncher.main(new String[0]);
        JFrame frame = null;
        // Polls up to 100 times at 100 ms, about 10 seconds; if no window shows, frame stays null
        // and getTitle fails the test.
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame shown : Frame.getFrames()) {
                frame = shown.isShowing() ? (JFrame) shown : frame;
            }
        }
        assertEquals("MCLauncher (Mac64)", frame.getTitle());
        // Relies on the content pane's layout: the first child is a panel with the name field at
        // index 1 and the button at index 2.
        Container panel = (Container) frame.getContentPane().getComponent(0);
        JTextField usernameField = (JTextField) panel.getComponent(1);
        JTextArea logArea = (JTextArea) ((JScrollPane) frame.getContentPane().getComponent(1)).getViewport().getView();
        assertEquals("Player", usernameField.getText());
        // Edits the field and clicks on the event thread, and waits until both have run.
        SwingUtilities.invokeAndWait(() -> {
            usernameField.setText(name);
            ((JButton) panel.getComponent(2)).doClick();
        });
        // Waits up to 300 × 100 ms; (?s) lets . span lines, so this matches once the text ends in
        // a line holding "exited with code: " or "Error: ".
        for (int i = 0; i < 300 && !logArea.getText().matches("(?s).*(exited with code|Error): .*\n"); i++) {
            Thread.sleep(100);
        }
        return logArea.getText();
    }

    @Test
    public void launchDownloadsTheJarAndStartsTheGameWithTheName() throws Exception {
        String log = launch("Steve Smith");
        assertTrue(log, log.contains("Download complete.\n"));
        String classpath = String.join(File.pathSeparator, "minecraft/b1.7.3.jar", "minecraft/lib/lwjgl.jar",
                "minecraft/lib/lwjgl_util.jar", "minecraft/lib/jinput.jar");
        assertTrue(log, log.contains("Launching with command: java -Xmx1G -Djava.library.path=minecraft/natives -cp "
                + classpath + " net.minecraft.client.Minecraft Steve Smith\n"));
        assertTrue(log, log.contains("Stand-in game started as Steve Smith\n"));
        assertTrue(log, log.endsWith("Minecraft exited with code: 0\n"));
        // The saved jar must equal the source byte for byte.
        assertArrayEquals(Files.readAllBytes(STUB_JAR.toPath()), Files.readAllBytes(GAME_JAR.toPath()));
    }

    @Test
    public void launchBranches() throws Exception {
        // A blank name launches as Player
        String log = launch("   ");
        assertTrue(log, log.contains("Stand-in game started as Player\n"));

        // A second launch reuses the jar: a download would fail here
        System.setProperty("minecraft.jar.url", new File("missing.jar").toURI().toString());
        // Succeeds only because the jar from the previous launch is still present.
        log = launch("Alex");
        assertFalse(log, log.contains("Downloading"));
        assertTrue(log, log.endsWith("Minecraft exited with code: 0\n"));

        // A failed download leaves no jar and starts no game
        GAME_JAR.delete();
        log = launch("Alex");
        assertTrue(log, log.contains("Error: "));
        assertFalse(log, log.contains("Launching"));
        assertFalse(GAME_JAR.exists());

        // A download cut off halfway leaves no jar for the next launch to reuse
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Length 0 makes the response body open-ended, so the 10 bytes followed by the
            // exception leave a truncated download.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("connection cut");
        });
        server.start();
        // The server was bound to port 0, so the real port is read back here.
        System.setProperty("minecraft.jar.url", "http://localhost:" + server.getAddress().getPort() + "/b1.7.3.jar");
        log = launch("Alex");
        server.stop(0);
        assertTrue(log, log.contains("Error: "));
        assertFalse(log, log.contains("Launching"));
        assertFalse(GAME_JAR.exists());
    }
}
