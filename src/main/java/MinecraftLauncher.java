import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MinecraftLauncher {
    private static final String VERSION = "b1.7.3";
    private static final String MINECRAFT_DIR = "minecraft";
    private static final String LIB_DIR = MINECRAFT_DIR + "/lib";
    private static final String NATIVES_DIR = MINECRAFT_DIR + "/natives";

    private static final String LOCAL_JAR_PATH = MINECRAFT_DIR + "/" + VERSION + ".jar";
    private static final String JAR_DOWNLOAD_URL = "https://piston-data.mojang.com/v1/objects/43db9b498cb67058d2e12d394e6507722e71bb45/client.jar";

    public static void main(String[] args) {
        SwingUtilities.invokeLater(MinecraftLauncher::createAndShowGUI);
    }

    private static void createAndShowGUI() {
        // Create main window
        JFrame frame = new JFrame("MCLauncher (Mac64)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(400, 200);
        frame.setLayout(new BorderLayout());

        // Create panel
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1));

        // Username input field
        JTextField usernameField = new JTextField("Player");

        // Launch button
        JButton launchButton = new JButton("Launch Minecraft");

        // Log display area
        JTextArea logArea = new JTextArea();
        logArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(logArea);

        // Add components to panel
        panel.add(new JLabel("Enter Username:"));
        panel.add(usernameField);
        panel.add(launchButton);

        frame.add(panel, BorderLayout.NORTH);
        frame.add(scrollPane, BorderLayout.CENTER);

        // Add listener to button
        launchButton.addActionListener(e -> {
            String username = usernameField.getText().trim();
            if (username.isEmpty()) {
                username = "Player"; // Default username if field is empty
            }
            launchMinecraft(username, logArea);
        });

        // Show window
        frame.setVisible(true);
    }

    private static void launchMinecraft(String username, JTextArea logArea) {
        // Runs on its own thread so the download, the output reading and waitFor never block the
        // Swing event thread; each click starts another thread and another game process.
        new Thread(() -> {
            try {
                // Ensure the game directory exists
                File dir = new File(MINECRAFT_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Download JAR if not present
                File jarFile = new File(LOCAL_JAR_PATH);
                // Only existence is checked; downloadFile puts the jar here only once it is complete.
                if (!jarFile.exists()) {
                    logArea.append("Downloading Minecraft Beta 1.7.3 jar from Mojang...\n");
                    downloadFile(System.getProperty("minecraft.jar.url", JAR_DOWNLOAD_URL), jarFile.toPath());
                    logArea.append("Download complete.\n");
                }

                // Setup classpath
                String lwjgl = LIB_DIR + "/lwjgl.jar";
                String lwjgl_util = LIB_DIR + "/lwjgl_util.jar";
                String jinput = LIB_DIR + "/jinput.jar";

                // The game jar comes first, so its classes win over the libraries. On a system
                // whose path separator is ':', this gives
                // "minecraft/b1.7.3.jar:minecraft/lib/lwjgl.jar:…". All paths are relative to the
                // working directory.
                String classpath = String.join(File.pathSeparator,
                        jarFile.getPath(), lwjgl, lwjgl_util, jinput);

                // Build the launch command
                List<String> command = new ArrayList<>();
                // Resolved from PATH, not necessarily the JVM running this launcher.
                command.add("java");
                command.add("-Xmx1G");
                command.add("-Djava.library.path=" + NATIVES_DIR);
                command.add("-cp");
                command.add(classpath);
                command.add("net.minecraft.client.Minecraft");
                // Passed as one argument, so inner spaces stay part of the name.
                command.add(username);

                // Append the full command to the log, showing the entire command line
                logArea.append("Launching with command: " + String.join(" ", command) + "\n");

                // Start Minecraft process
                ProcessBuilder builder = new ProcessBuilder(command);
                // Merging stderr into stdout lets one reader drain both streams, so an unread
                // stderr pipe cannot fill up and stall the game.
                builder.redirectErrorStream(true);
                Process process = builder.start();

                // Capture Minecraft output for debugging
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        logArea.append(line + "\n");
                    }
                }

                // Wait for process to finish
                int exitCode = process.waitFor();
                logArea.append("Minecraft exited with code: " + exitCode + "\n");

            } catch (Exception ex) {
                // getMessage may be null, which prints "Error: null".
                logArea.append("Error: " + ex.getMessage() + "\n");
            }
        }).start();
    }

    private static void downloadFile(String fileUrl, Path destPath) throws IOException {
        // Written beside the destination and moved into place once complete, so a download that
        // stops halfway leaves no jar to reuse; REPLACE_EXISTING overwrites such a leftover.
        Path partPath = destPath.resolveSibling(destPath.getFileName() + ".part");
        try (InputStream in = new URL(fileUrl).openStream()) {
            Files.copy(in, partPath, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(partPath, destPath, StandardCopyOption.REPLACE_EXISTING);
    }
}
