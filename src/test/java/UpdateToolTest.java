/*
 * Runs the packaged UpdateTool and ScoreBoard jars as separate java -jar processes in folders of
 * their own. All of them point at one loopback file server holding a version file, a change log
 * and a ScoreBoard.jar that is a copy of UpdateTool.jar. Setup builds drive.jar from the compiled
 * Drive class, so each child JVM loads it and clicks what its script names. Results are read from
 * the exit code, the captured output, drive.log and the files left behind. The last test instead
 * runs Window.main in this JVM against a server of its own, which it stops partway through.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import UpdateTool.Window;

/** The updates against a download server on a free loopback port: the packaged jars started with java -jar,
 *  each JVM clicked through by the Drive agent, and UpdateTool's first step in this JVM */
class UpdateToolTest {
    /**
     * served holds what the server offers; drive is the agent jar that setup writes.
     */
    static final Path served = Path.of("served-update").toAbsolutePath(), drive = Path.of("drive.jar").toAbsolutePath();
    static HttpServer server;
    static String base;

    @BeforeAll
    static void serve() throws IOException {
        Files.createDirectories(served);
        // The server's lines V1.0.2 and V1.0.1, set against a run given V1.0.1, make an update
        // available.
        Files.writeString(served.resolve("VersionFile.txt"), "V1.0.2\nV1.0.1");
        Files.writeString(served.resolve("ChangeLog.txt"), "V1.0.2: changes");
        //A jar that, started without arguments, ends at once: the restart after the update is seen in drive.log
        Files.copy(jar("UpdateTool.jar"), served.resolve("ScoreBoard.jar"), StandardCopyOption.REPLACE_EXISTING);
        // Port 0 on the loopback address takes a free port; base is built from the port actually
        // bound.
        server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), served,
                SimpleFileServer.OutputLevel.NONE);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Premain-Class names Drive, so -javaagent calls Drive.premain with the text after =.
        manifest.getMainAttributes().putValue("Premain-Class", "Drive");
        try (OutputStream file = Files.newOutputStream(drive); JarOutputStream agent = new JarOutputStream(file, manifest)) {
            agent.putNextEntry(new JarEntry("Drive.class"));
            // Drive.class is read from the test classpath and is the jar's only entry.
            agent.write(Drive.class.getResourceAsStream("/Drive.class").readAllBytes());
        }
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static Path jar(String name) {
        // Jars come from the parent of the working folder, made absolute so that processes started
        // in other folders still find them.
        return Path.of("..", name).toAbsolutePath().normalize();
    }

    static Path folder(String name) throws IOException {
        Path folder = Path.of(name).toAbsolutePath();
        // Removing what a run writes or downloads gives each test a clean start, even in a folder
        // left by an earlier run.
        for (String file : List.of("VersionFile.txt", "drive.log", "ScoreBoard.jar", "ChangeLog.txt")) {
            Files.deleteIfExists(folder.resolve(file));
        }
        return Files.createDirectories(folder);
    }

    record Run(int exit, String output) { }

    //java -jar in the folder, with the links on the server and the agent following the script; waits for the end
    static Run run(Path folder, String script, String... jarAndArguments) throws Exception {
        List<String> command = new ArrayList<>(List.of("java", "-jar"));
        command.addAll(List.of(jarAndArguments));
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true);
        // Every JVM started with this environment reads JAVA_TOOL_OPTIONS, so a jar relaunched by
        // the first one also gets the agent and the -D download locations; each agent keeps only
        // its own jar's part of the script.
        builder.environment().put("JAVA_TOOL_OPTIONS", "-javaagent:" + drive + "=" + script
                + " -DVersionFileLocation=" + base + "VersionFile.txt -DScoreboardJarLocation=" + base + "ScoreBoard.jar"
                + " -DChangeLogFileLocation=" + base + "ChangeLog.txt");
        Process process = builder.start();
        // After 60 s the process and its children are killed, so a stuck window cannot hang the
        // suite; waitFor then returns the exit code of the killed process.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
        }
        // stderr is merged into the output, so the agent's dialog lines and any errors can be
        // searched in one string.
        return new Run(process.waitFor(), new String(process.getInputStream().readAllBytes()));
    }

    @Test
    void versionTestWritesAndRepairsTheToolsLine() throws Exception {
        Path folder = folder("version-test");
        // The argument is passed as written, since only script steps have '_' turned into spaces.
        // With no version file, the tool writes Unclear on the first line and its own version on
        // the second.
        assertEquals(0, run(folder, "", jar("UpdateTool.jar").toString(), "Version_test").exit());
        assertEquals("Unclear\nV1.0.1", Files.readString(folder.resolve("VersionFile.txt")));
        // The wrong second line, V0.9, is replaced with the tool's version; the warning dialog is
        // closed by the agent and printed.
        Files.writeString(folder.resolve("VersionFile.txt"), "V1.0.1\nV0.9");
        Run repair = run(folder, "", jar("UpdateTool.jar").toString(), "Version_test");
        assertTrue(repair.output().contains("dialog: Version mismatch with file! Replacing!"), repair.output());
        assertEquals("V1.0.1\nV1.0.1", Files.readString(folder.resolve("VersionFile.txt")));
    }

    @Test
    void updateDownloadsScoreBoardAndChangeLogAndRestarts() throws Exception {
        Path folder = folder("update");
        // Given V1.0.1 against the server's V1.0.2, the script clicks Continue, then the
        // change-log button, then Continue again.
        Run update = run(folder, "UpdateTool.jar=Continue,Download_ChangeLog?,Continue", jar("UpdateTool.jar").toString(), "V1.0.1");
        assertEquals(0, update.exit(), update.output());
        assertTrue(update.output().contains("exit\n"), update.output());
        assertTrue(update.output().contains("dialog: Download Complete! Restarting Application!"), update.output());
        assertArrayEquals(Files.readAllBytes(served.resolve("ScoreBoard.jar")), Files.readAllBytes(folder.resolve("ScoreBoard.jar")));
        assertEquals("V1.0.2: changes", Files.readString(folder.resolve("ChangeLog.txt")));
        // The relaunched jar is a separate process that may still be starting, so drive.log is
        // polled for up to 20 s for a line that is exactly ScoreBoard.jar.
        assertTrue(Drive.waitFor(() -> {
            try {
                return Files.readAllLines(folder.resolve("drive.log")).contains("ScoreBoard.jar");
            }
            catch (IOException ex) {
                // The log may not exist yet, which counts as not found.
                return false;
            }
        }));
    }

    @Test
    void scoreBoardUpdateButtonEndsScoreBoardWhenTheToolSaysExit() throws Exception {
        Path folder = folder("scoreboard-update");
        // A copy of the tool goes into the folder that ScoreBoard runs in.
        Files.copy(jar("UpdateTool.jar"), folder.resolve("UpdateTool.jar"), StandardCopyOption.REPLACE_EXISTING);
        // The script has one part per jar: ScoreBoard opens setup and asks for updates, then the
        // launched tool clicks Continue twice.
        Run scoreBoard = run(folder, "ScoreBoard.jar=Scoreboard_Set_up,Check_for_ScoreBoard_Updates;UpdateTool.jar=Continue,Continue",
                jar("ScoreBoard.jar").toString());
        assertEquals(3, scoreBoard.exit(), scoreBoard.output());
        assertTrue(scoreBoard.output().contains("Checking\n"), scoreBoard.output());
        // drive.log shows that ScoreBoard launched the tool with its own version, V1.0.1, as the
        // argument.
        assertTrue(Files.readString(folder.resolve("drive.log")).contains("UpdateTool.jar V1.0.1"));
    }

    @Test
    void continueSaysUpToDateOrThatTheServerFailed() throws Exception {
        // A separate server is used because this test stops it midway, which would break the
        // shared one for the other tests.
        HttpServer own = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), served,
                SimpleFileServer.OutputLevel.NONE);
        own.start();
        String ownBase = "http://localhost:" + own.getAddress().getPort() + "/";
        System.setProperty("VersionFileLocation", ownBase + "VersionFile.txt");
        System.setProperty("ScoreboardJarLocation", ownBase + "ScoreBoard.jar");
        Files.writeString(Path.of("VersionFile.txt"), "Unclear\nV1.0.1");
        // V1.0.2 equals the server's first line, so the tool says it is up to date; V1.0.1 below
        // gets the update offer.
        Window.main(new String[]{"V1.0.2"});
        Drive.click("Continue");
        Drive.find(JLabel.class, label -> label.getText().equals("Already up to date! V1.0.2"));
        Window.main(new String[]{"V1.0.1"});
        Drive.click("Continue");
        Drive.find(JLabel.class, label -> label.getText().startsWith("Update available!"));
        own.stop(0);
        //The server gone before the download: the user is told, not left on "Updating..."
        Drive.click("Continue");
        assertEquals("Download Failed!", Drive.dialog());
        // With the server stopped, the version check itself fails, and the label reports it.
        Window.main(new String[]{"V1.0.2"});
        Drive.click("Continue");
        Drive.find(JLabel.class, label -> label.getText().equals("Failed to verify version!"));
    }
}
