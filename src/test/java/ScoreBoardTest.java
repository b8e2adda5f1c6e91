/*
 * End-to-end tests that start ScoreBoard once through its main and work it only through its
 * windows. Drive finds and clicks the components; the tests then check the files written and the
 * config.srb lines saved. All tests share one running program and its static state. So each test
 * reads the score before clicking and asserts relative values, and it picks its own mode rather
 * than relying on the one left before. Only the first test has an order; the others run after it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import Structure.Data;
import Structure.ScoreBoard;
import Structure.Timer;

/** ScoreBoard as its user runs it: started once by its own main, driven through its windows, read from its files */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScoreBoardTest {
    @BeforeAll
    static void start() throws IOException {
        // With both files gone, the start looks like a first run, so the first test can check what
        // a fresh start writes.
        Files.deleteIfExists(Path.of("config.srb"));
        Files.deleteIfExists(Path.of("VersionFile.txt"));
        ScoreBoard.main(new String[0]);
    }

    static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    /**
     * Lines are zero-based: the tests read 0 as the output folder, 1 and 2 as the two set times, 3
     * as the start delay and 5 as the mode.
     */
    static String config(int line) throws IOException {
        return Files.readAllLines(Path.of("config.srb")).get(line);
    }

    static void mode(String mode) {
        Drive.click("Mode");
        JComboBox<?> modes = Drive.find(JComboBox.class, c -> true).getFirst();
        // Set on the event thread, where Swing components are changed.
        Drive.onEdt(() -> modes.setSelectedItem(mode));
        Drive.click("Set");
    }

    //Types into the index-th field that holds the old text
    static void type(String old, int index, String text) {
        // Fields are found by their current text, such as a setup field still showing its prompt;
        // index chooses among equal matches.
        JTextField field = Drive.find(JTextField.class, f -> f.getText().equals(old)).get(index);
        Drive.onEdt(() -> field.setText(text));
    }

    @Test
    @Order(1)
    void startWritesConfigAndVersionAndOpensFootball() throws IOException {
        // A first start writes football as the mode; the version file's first line and the window
        // title both carry V1.0.1.
        assertEquals("football", config(5));
        assertEquals("V1.0.1", Files.readAllLines(Path.of("VersionFile.txt")).getFirst());
        assertEquals("Score Board V1.0.1", ScoreBoard.mainWindow.getTitle());
        // Drive.button fails after 20 s when no enabled button has the text, so this loop checks
        // that each one shows.
        for (String button : List.of("Update Location", "Server Set up", "Scoreboard Set up", "Mode", "+6", "Commit")) {
            Drive.button(button, 0);
        }
    }

    @Test
    void modeRebuildsWindowAndRemovesOtherModesFiles() throws IOException {
        // Each pair is a mode and a button that mode shows; the list ends on football.
        for (String[] mode : new String[][]{{"basketball", "+3"}, {"baseball", "Top/Bottom"}, {"volleyball", "Set +1"}, {"football", "+6"}}) {
            JFrame old = ScoreBoard.mainWindow;
            mode(mode[0]);
            // A mode change disposes the old main frame and builds a new one, so mainWindow must
            // be read again after each switch.
            assertFalse(old.isShowing());
            assertTrue(ScoreBoard.mainWindow.isShowing());
            Drive.button(mode[1], 0);
            assertEquals(mode[0], config(5));
            if (mode[0].equals("baseball")) {
                // The first + is the inning raise, added before the count buttons; it creates the
                // Inning file, which leaving baseball removes, as the final assertion checks.
                Drive.click("+", 0);
                assertTrue(ScoreBoard.Inning.exists());
            }
        }
        assertFalse(ScoreBoard.Inning.exists());
    }

    @Test
    void football() throws IOException {
        mode("football");
        // Index 1 is the away button, because home's column is added first; the expected values
        // are the old scores plus the step.
        int home = Data.scores[0], away = Data.scores[1];
        Drive.click("+6", 0);
        Drive.click("+3", 1);
        assertEquals(String.valueOf(home + 6), read(ScoreBoard.homeScoreFile));
        assertEquals(String.valueOf(away + 3), read(ScoreBoard.awayScoreFile));
        // Once the first call fills the quarter field, the down field is the first empty one left,
        // so both calls use index 0.
        type("", 0, "2");
        type("", 0, "3");
        Drive.click("Commit");
        assertEquals("2", read(ScoreBoard.Quarter));
        assertEquals("3", read(ScoreBoard.Downs));
    }

    @Test
    void basketball() throws IOException {
        mode("basketball");
        int away = Data.scores[1];
        Drive.click("+2", 1);
        assertEquals(String.valueOf(away + 2), read(ScoreBoard.awayScoreFile));
        type("", 0, "4");
        Drive.click("Commit");
        assertEquals("4", read(ScoreBoard.Quarter));
    }

    @Test
    void baseballWithTableAndTimer() throws IOException {
        // The two options are switched on before baseball is built, because the panel reads those
        // flags in its constructor.
        Drive.click("Scoreboard Set up");
        Drive.click("Have Baseball Table Output");
        Drive.click("Use Timer in Baseball Mode");
        Drive.click("Set");
        mode("baseball");
        Drive.click("+", 0);
        // The inning is read back here because earlier tests may have raised it; the file name of
        // the table cell uses it.
        String inning = read(ScoreBoard.Inning);
        Drive.click("Top/Bottom");
        // Base 3 is the middle mark. + index 1 is the strikes button and - index 4 is the balls
        // button, since the - buttons run inning, strikes, outs, pitches, balls.
        Drive.click("Base 3");
        Drive.click("+", 1);
        Drive.click("-", 4);
        assertEquals(List.of("", "▼", "◇", "◆", "◇", "1", "0", "0", "-1"), List.of(read(ScoreBoard.InningUp),
                read(ScoreBoard.InningDown), read(ScoreBoard.Base2), read(ScoreBoard.Base3), read(ScoreBoard.Base4),
                read(ScoreBoard.Strikes), read(ScoreBoard.Outs), read(ScoreBoard.Pitches), read(ScoreBoard.Balls)));
        int away = Data.scores[1];
        Drive.click("+1", 1);
        assertEquals(String.valueOf(away + 1), read(ScoreBoard.awayScoreFile));
        File table = ScoreBoard.tableFolder;
        // Away (team 1) is row 2 and the column is the inning number, e.g. Table[2][3] for inning
        // 3; one run in an empty cell is "1".
        assertEquals("1", read(new File(table, "Table[2][" + inning + "]")));
        Drive.click("First Time");
        // Only the mm:ss form is checked, since the first set time depends on setup done by other
        // tests.
        assertTrue(read(ScoreBoard.timeFile).matches("\\d\\d:\\d\\d"));
        mode("football");
        // Leaving baseball removes the table folder; the basketball switch then checks that a
        // panel still builds afterwards.
        assertFalse(table.exists());
        mode("basketball");
        Drive.button("+3", 0);
    }

    @Test
    void volleyball() throws IOException {
        mode("volleyball");
        int away = Data.scores[1];
        Drive.click("Set +1", 0);
        Drive.click("+1", 1);
        assertEquals("1", read(ScoreBoard.homeSetFile));
        assertEquals(String.valueOf(away + 1), read(ScoreBoard.awayScoreFile));
    }

    @Test
    void clockCountsDownPausesAndStopsAtZero() throws IOException {
        //On a system whose numbers have a decimal comma
        Locale locale = Locale.getDefault();
        // The expected texts below keep a point and two-digit fields under this locale.
        Locale.setDefault(Locale.GERMANY);
        Drive.click("Scoreboard Set up");
        // 0:03 as the first set time gives a 3 s clock: 00:03.0 on the panel and 00:03 in the time
        // file.
        type("One Time Set", 0, "0:03");
        Drive.click("Set");
        mode("football");
        Drive.click("First Time");
        assertEquals("00:03.0", ScoreBoard.timeShow.getText());
        assertEquals("00:03", read(ScoreBoard.timeFile));
        Drive.click("Start");
        Drive.pause(1000);
        Drive.click("Stop");
        String paused = ScoreBoard.timeShow.getText();
        Drive.pause(500);
        assertEquals(paused, ScoreBoard.timeShow.getText());
        // After about 1 s of running, the shown time has moved, and while stopped it held still
        // for 0.5 s.
        assertNotEquals("00:03.0", paused);
        Drive.click("Start");
        // waitFor allows 20 s to reach zero. A reading 300 ms later must still be zero, and
        // canStart must be true again, so the clock stopped by itself.
        assertTrue(Drive.waitFor(() -> ScoreBoard.timeShow.getText().equals("00:00.0")));
        Drive.pause(300);
        assertEquals("00:00.0", ScoreBoard.timeShow.getText());
        assertEquals("00:00", read(ScoreBoard.timeFile));
        assertTrue(Timer.canStart);
        Locale.setDefault(locale);
    }

    @Test
    void setUpSavesAndKeepsWhatDoesNotParse() throws IOException {
        float primary = ScoreBoard.primaryTime;
        int delay = ScoreBoard.delay;
        Drive.click("Scoreboard Set up");
        type("Two Time Set", 0, "1:30");
        type("Start Delay (milliseconds)", 0, "soon");
        Drive.click("Set");
        assertEquals(List.of(String.valueOf(primary), "90.0", String.valueOf(delay)),
                List.of(config(1), config(2), config(3)));
    }

    @Test
    void updateLocationMovesTheFiles() throws IOException {
        Path folder = Files.createDirectories(Path.of("chosen")).toAbsolutePath();
        Drive.click("Update Location");
        JFileChooser chooser = Drive.find(JFileChooser.class, c -> true).getFirst();
        // The chooser is answered on the event thread; the empty onEdt that follows waits until
        // the events queued by the approval have been handled.
        Drive.onEdt(() -> {
            chooser.setSelectedFile(folder.toFile());
            chooser.approveSelection();
        });
        Drive.onEdt(() -> { });
        assertEquals(folder.toString(), config(0));
        Drive.click("+1", 0);
        // The next score write goes to HomeScore.txt in the chosen folder and matches the score
        // held in memory.
        assertEquals(String.valueOf(Data.scores[0]), Files.readString(folder.resolve("HomeScore.txt")));
    }

    static String get(int port) throws IOException {
        try (var in = URI.create("http://localhost:" + port + "/HomeScore.txt").toURL().openStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    void serverPublishesOutputFolder() throws IOException {
        Drive.click("Server Set up");
        // abc does not parse, so Start Server shows the Invalid Port dialog; the field still reads
        // abc, which the later type call looks for.
        type("8000", 0, "abc");
        Drive.click("Start Server");
        assertEquals("Invalid Port", Drive.dialog());
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        type("abc", 0, String.valueOf(port));
        Drive.click("Start Server");
        Drive.click("+1", 0);
        // Two reads after two clicks show that the server returns the file's current content on
        // each request.
        assertEquals(String.valueOf(Data.scores[0]), get(port));
        Drive.click("+1", 0);
        assertEquals(String.valueOf(Data.scores[0]), get(port));
        Drive.click("Stop Server");
        // After Stop Server the connection fails, which openStream reports as an IOException.
        assertThrows(IOException.class, () -> get(port));
    }

    @Test
    void toolUpdateDownloadsWhenNewerOrMissing() throws Exception {
        Path served = Files.createDirectories(Path.of("served-tool")).toAbsolutePath();
        // The served second line, V2.0.0, differs from the local V1.0.1, so the first check
        // downloads; after the jar is deleted, the second check downloads because the jar is
        // missing.
        Files.writeString(served.resolve("VersionFile.txt"), "V1.0.1\nV2.0.0");
        Files.writeString(served.resolve("UpdateTool.jar"), "new tool");
        HttpServer server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                served, SimpleFileServer.OutputLevel.NONE);
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        // System properties in this JVM point both download locations at the loopback server.
        System.setProperty("VersionFileLocation", base + "VersionFile.txt");
        System.setProperty("UpdateToolJarLocation", base + "UpdateTool.jar");
        // The packaged tool is copied in from the parent folder, so there is a jar to replace.
        Files.copy(Path.of("../UpdateTool.jar"), Path.of("UpdateTool.jar"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(Path.of("VersionFile.txt"), "V1.0.1\nV1.0.1");
        Drive.click("Scoreboard Set up");
        Drive.click("Check for Tool Updates");
        assertEquals("New version found! Updating!", Drive.dialog());
        assertEquals("Download Complete!", Drive.dialog());
        assertEquals("new tool", Files.readString(Path.of("UpdateTool.jar")));
        Files.delete(Path.of("UpdateTool.jar"));
        Drive.click("Check for Tool Updates");
        assertEquals("Update Tool Missing! Downloading!", Drive.dialog());
        assertEquals("Latest Downloaded!", Drive.dialog());
        assertEquals("new tool", Files.readString(Path.of("UpdateTool.jar")));
        server.stop(0);
        // The setup window, titled Timer Set Up, is still open after the checks; it is disposed so
        // that later finds see only the main window's buttons.
        Drive.find(JFrame.class, f -> f.getTitle().equals("Timer Set Up")).getFirst().dispose();
    }
}
