/*
 * Runs the scoreboard window and mirrors each score, time and game-state value into its own small
 * text file under the save location. Settings live in config.srb as ten lines: load reads them
 * into static fields, and both save methods write them back and then reload. main loads settings,
 * checks VersionFile.txt, builds the frame, creates the output files for the current mode, picks
 * the mode object and adds the bottom buttons; reset rebuilds the frame from the current fields.
 * All state is public static, so every method here reads and writes the same fields.
 */
package Structure;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import modes.BaseBall;
import modes.BasketBall;
import modes.FootBall;
import modes.VolleyBall;

public class ScoreBoard {
    /**
     * Folder for the output files; replaced by the first config line in load and by the folder
     * chooser in selectFile.
     */
    public static File saveLocation = new File("");
    /**
     * Times are in seconds: parseTime shows 720 as 12:00.0 and 1500 as 25:00.0, after subtracting
     * timeExact from the value it is given.
     */
    public static float primaryTime = 720, secondaryTime = 1500, timeExact, currentTime;
    /**
     * Stored as the fourth config line.
     */
    public static int delay = 0;
    /**
     * One File per displayed value; filesCreate sets either the football/basketball group or the
     * baseball group and deletes the other group's files, while those fields keep their File
     * objects.
     */
    public static File
            timeFile, Downs, Quarter, Inning, InningUp, InningDown, Base2, Base3, Base4, Strikes,
            Outs, Pitches, Balls, tableFolder;
    public static File homeScoreFile, awayScoreFile, homeSetFile, awaySetFile;
    public static JLabel timeShow;
    public static JFrame mainWindow;
    public static JPanel mainPanel = new JPanel();
    public static SpringLayout layout = new SpringLayout();
    /**
     * All of these but pink are stored in the config; haveBaseballTable decides whether the Table
     * folder survives in filesCreate.
     */
    public static boolean haveBaseballTable, firstEnabled, pink, useTimerBaseball, useSmallBases;
    public static boolean useAlternativeFont = false;
    /**
     * mode selects the file group in filesCreate and the mode object in modeSelect; font is reset
     * from useAlternativeFont in initialize.
     */
    public static String font = "Verdana", mode = "football";
    public static Data modeSelected;
    public static String version = "V1.0.1";

    /**
     * load must come first so the config replaces the defaults before primaryTime is copied into
     * currentTime and before mode decides which files initialize creates; mainWindow is still null
     * while versionVerify may show its dialog, so that dialog has no parent frame.
     */
    public static void main(String[] args) throws IOException {
        load();
        currentTime = primaryTime;
        FlatLightLaf.setup();
        versionVerify();
        initialize();
        save(saveLocation);
        modeSelect();
        configButtons();
        visible();
    }

    /**
     * The first line of VersionFile.txt must equal version; on a mismatch the file is rewritten
     * with the current version and its old second line, or "Unclear" when that line is missing or
     * empty, e.g. "V0.9\nready" becomes version followed by "ready".
     */
    private static void versionVerify() throws IOException {
        //Create VersionFile.txt if it doesn't exist
        if (!new File("VersionFile.txt").exists()) {
            File versionFile = new File("VersionFile.txt");
            versionFile.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(versionFile));
            writer.write(version + "\n");
            writer.write("Unclear");
            writer.close();
            System.out.println("Wrote file");
        }
        else {
            File versionFile = new File("VersionFile.txt");
            Scanner scanner = new Scanner(versionFile);
            //If version matches version file, do nothing. Otherwise, replace version file
            if (!Objects.equals(scanner.nextLine(), version)) {
                //Keep the second line of the version file
                String save = "";
                if (scanner.hasNextLine()) {
                    save = scanner.nextLine();
                }
                JOptionPane.showMessageDialog(mainWindow, "Version mismatch with file! Replacing!");
                BufferedWriter writer = new BufferedWriter(new FileWriter(versionFile));
                writer.write(version + "\n");
                //Write the kept line back if it exists
                if (!save.isEmpty()) {
                    writer.write(save);
                }
                else {
                    writer.write("Unclear");
                }
                scanner.close();
                writer.close();
                System.out.println("Wrote file");
            }
            scanner.close();
        }
    }

    static void visible() {
        mainWindow.getContentPane().add(mainPanel);
        // setDefaultLookAndFeelDecorated only affects frames created after the call, such as the
        // next one built by reset.
        JFrame.setDefaultLookAndFeelDecorated(true);
        mainWindow.pack();
        mainWindow.setVisible(true);
    }

    private static void configButtons() {
        JButton fileLocator = new JButton("Update Location");
        mainPanel.add(fileLocator);
        Make.move(fileLocator, layout, 10, -10, mainPanel, SpringLayout.SOUTH, SpringLayout.WEST);
        // Handlers rethrow IOException unchecked because an ActionListener can't throw checked
        // exceptions.
        fileLocator.addActionListener(e -> {
            try {
                selectFile(mainPanel);
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        //Server Setup
        JButton serverSetUp = new JButton("Server Set up");
        mainPanel.add(serverSetUp);
        Make.move(serverSetUp, layout, 150, -10, mainPanel, SpringLayout.SOUTH, SpringLayout.WEST);
        serverSetUp.addActionListener(e -> {
            try {
                ServerSetup.display();
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        //Scoreboard Setup
        JButton timerSetUp = new JButton("Scoreboard Set up");
        mainPanel.add(timerSetUp);
        Make.move(timerSetUp, layout, 270, -10, mainPanel, SpringLayout.SOUTH, SpringLayout.WEST);
        timerSetUp.addActionListener(e -> Timer.display());
        JButton modeSetUp = new JButton("Mode");
        mainPanel.add(modeSetUp);
        Make.move(modeSetUp, layout, 420, -10, mainPanel, SpringLayout.SOUTH, SpringLayout.WEST);
        modeSetUp.addActionListener(e -> Mode.display());
    }

    public static void reset() {
        // The old frame is disposed and a fresh panel made so the rebuilt window starts without
        // the old components; the SpringLayout instance is reused and the config isn't reread, so
        // the current static fields drive the rebuild.
        mainWindow.dispose();
        mainPanel = new JPanel();
        initialize();
        modeSelect();
        configButtons();
        visible();
    }

    private static void initialize() {
        if (useAlternativeFont) {
            font = "Junicode";
        }
        else {
            font = "Verdana";
        }
        mainWindow = new JFrame("Score Board " + version);
        mainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainWindow.setPreferredSize(new Dimension(500, 450));
        mainWindow.setResizable(false);
        mainPanel.setLayout(layout);
        // filesCreate depends on mode and saveLocation, so both must be set before initialize
        // runs.
        filesCreate();
    }

    private static void modeSelect() {
        // case null catches a null mode, e.g. from a config whose sixth line is missing, since a
        // switch on a null String would otherwise throw; any unknown name also falls back to
        // football.
        switch (mode) {
            case "volleyball" -> modeSelected = new VolleyBall();
            case "basketball" -> modeSelected = new BasketBall();
            case "baseball" -> modeSelected = new BaseBall();
            case null, default -> modeSelected = new FootBall();
        }
    }

    public static void updateScore(int score, JLabel label) {
        label.setText(String.valueOf(score));
    }

    public static void commit(JTextField quarter, JTextField downs) throws IOException {
        // Both FileWriters truncate their files as soon as they are opened, before either value is
        // written; load then rereads the config, as the other single-value writers do.
        FileWriter downsWriter = new FileWriter(Downs);
        FileWriter quarterWriter = new FileWriter(Quarter);
        BufferedWriter writer = new BufferedWriter(quarterWriter);
        writer.write(quarter.getText());
        writer.close();
        writer = new BufferedWriter(downsWriter);
        writer.write(downs.getText());
        writer.close();
        load();
    }

    public static void commit(JLabel inningDisplay, JLabel inningUp, JLabel inningDown,
                              JLabel base2, JLabel base3, JLabel base4, int strikes, int outs, int pitches, int balls) throws IOException {
        // Labels are stored as their displayed text and counts as decimal numbers, one value per
        // file.
        commitSh(Inning, inningDisplay);
        commitSh(InningUp, inningUp);
        commitSh(InningDown, inningDown);
        commitSh(Base2, base2);
        commitSh(Base3, base3);
        commitSh(Base4, base4);
        commitSh(Strikes, strikes);
        commitSh(Outs, outs);
        commitSh(Pitches, pitches);
        commitSh(Balls, balls);
        load();
    }

    public static void commitTable(String[][] savedScores) throws IOException {
        // Each cell goes to a file named with 1-based indices, e.g. savedScores[0][2] lands in
        // "Table[1][3]"; null cells get no file, and y is reset after each row so every row starts
        // at column 1.
        tableFolder = Files.createFiles("Table", saveLocation);
        tableFolder.mkdir();
        int x = 0, y = 0;
        for (String[] stringArray : savedScores) {
            x++;
            for (String cell : stringArray) {
                y++;
                try {
                    if (cell != null) {
                        commitSh(Files.createFiles("Table[" + x + "][" + y + "]", tableFolder), cell);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            y = 0;
        }
    }

    /**
     * Each commitSh overload replaces the whole file content with one value and, unlike the public
     * writers, doesn't reload the config.
     */
    static void commitSh(File file, JLabel source) throws IOException {
        FileWriter fileWriter = new FileWriter(file);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        writer.write(source.getText());
        writer.close();
    }

    static void commitSh(File file, int source) throws IOException {
        FileWriter fileWriter = new FileWriter(file);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        writer.write(String.valueOf(source));
        writer.close();
    }

    static void commitSh(File file, String source) throws IOException {
        FileWriter fileWriter = new FileWriter(file);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        writer.write(source);
        writer.close();
    }

    /**
     * The parameter Quarter shadows the static field, so the text goes to whichever file the
     * caller passes.
     */
    public static void commit(JTextField quarter, File Quarter) throws IOException {
        FileWriter quarterWriter = new FileWriter(Quarter);
        BufferedWriter writer = new BufferedWriter(quarterWriter);
        writer.write(quarter.getText());
        writer.close();
        load();
    }

    public static void scoreWrite(int score, File f) throws IOException {
        FileWriter fileWriter = new FileWriter(f);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        writer.write(String.valueOf(score));
        writer.close();
        load();
    }

    /**
     * Only minutes and seconds are stored: with timeExact 0, a time of 725.4 formats as "12:05.4"
     * and is cut at the dot to "12:05"; parseTime may also stop the timer here when the remaining
     * time is exactly zero.
     */
    public static void timeWrite(float time, File f) throws IOException {
        FileWriter fileWriter = new FileWriter(f);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        String out = parseTime(time);
        if (out.contains(".")) {
            out = out.substring(0, out.indexOf("."));
        }
        writer.write(out);
        writer.close();
        load();
    }

    /**
     * Football and basketball share Down.txt and Quarter.txt; every other mode, volleyball
     * included, takes the baseball branch, and files of the group not in use are deleted.
     */
    private static void filesCreate() {
        if (Objects.equals(mode, "football") || Objects.equals(mode, "basketball")) {
            Downs = Files.createFiles("Down.txt", saveLocation);
            Quarter = Files.createFiles("Quarter.txt", saveLocation);
            clean(new File[]{Inning, InningUp, InningDown, Strikes, Outs, Pitches, Balls, Base2, Base3, Base4});
            // A directory must be emptied before File.delete can remove it, so the table files go
            // first; clean skips the null entry when there is no table folder.
            if (tableFolder != null) {
                clean(Objects.requireNonNull(tableFolder.listFiles()));
            }
            clean(new File[]{tableFolder});
            tableFolder = null;
        }
        else {
            Inning = Files.createFiles("Inning.txt", saveLocation);
            InningUp = Files.createFiles("InningUpArrow.txt", saveLocation);
            InningDown = Files.createFiles("InningDownArrow.txt", saveLocation);
            Strikes = Files.createFiles("Strikes.txt", saveLocation);
            Outs = Files.createFiles("Outs.txt", saveLocation);
            Pitches = Files.createFiles("Pitches.txt", saveLocation);
            Balls = Files.createFiles("Balls.txt", saveLocation);
            Base2 = Files.createFiles("Base2.txt", saveLocation);
            Base3 = Files.createFiles("Base3.txt", saveLocation);
            Base4 = Files.createFiles("Base4.txt", saveLocation);
            clean(new File[]{Downs, Quarter});
            // In the baseball branch the Table folder survives only when haveBaseballTable is set.
            if (!haveBaseballTable && tableFolder != null) {
                clean(Objects.requireNonNull(tableFolder.listFiles()));
                clean(new File[]{tableFolder});
                tableFolder = null;
            }
        }
        homeScoreFile = Files.createFiles("HomeScore.txt", saveLocation);
        awayScoreFile = Files.createFiles("AwayScore.txt", saveLocation);
        homeSetFile = Files.createFiles("HomeSet.txt", saveLocation);
        awaySetFile = Files.createFiles("AwaySet.txt", saveLocation);
        // Time.txt is created only for timed modes; otherwise timeFile keeps its earlier value,
        // which is null until a timed mode has run.
        if (Objects.equals(mode, "football") || Objects.equals(mode, "basketball") || useTimerBaseball) {
            timeFile = Files.createFiles("Time.txt", saveLocation);
        }
    }

    private static void clean(File[] group) {
        for (File file : group) {
            if (file != null) {
                // Prints whether each delete succeeded; null entries are skipped.
                System.out.println(file.delete());
            }
        }
    }

    /**
     * The first line is the folder holding config.srb, found by cutting the file name off its
     * absolute path, e.g. "/opt/app/config.srb" gives "/opt/app/"; the ten lines must stay in the
     * order load reads them. load calls this only for an empty config, and this then calls load on
     * a non-empty one, so the recursion ends after one round.
     */
    static void save() throws IOException {
        File config = Files.createFiles("config.srb");
        FileWriter file = new FileWriter(config);
        BufferedWriter writer = new BufferedWriter(file);
        //Save Config File Location
        writer.write(config.getAbsolutePath().substring(0, config.getAbsolutePath().length() - config.getName().length()));
        writer.newLine();
        writer.write(String.valueOf(primaryTime));
        writer.newLine();
        writer.write(String.valueOf(secondaryTime));
        writer.newLine();
        writer.write(String.valueOf(delay));
        writer.newLine();
        writer.write(String.valueOf(haveBaseballTable));
        writer.newLine();
        writer.write(mode);
        writer.newLine();
        writer.write(String.valueOf(firstEnabled));
        writer.newLine();
        writer.write(String.valueOf(useTimerBaseball));
        writer.newLine();
        writer.write(String.valueOf(useSmallBases));
        writer.newLine();
        writer.write(String.valueOf(useAlternativeFont));
        writer.close();
        load();
    }

    static void save(File location) throws IOException {
        File config = Files.createFiles("config.srb");
        FileWriter file = new FileWriter(config);
        BufferedWriter writer = new BufferedWriter(file);
        //Save output file location
        writer.write(location.getPath());
        writer.newLine();
        writer.write(String.valueOf(primaryTime));
        writer.newLine();
        writer.write(String.valueOf(secondaryTime));
        writer.newLine();
        writer.write(String.valueOf(delay));
        writer.newLine();
        writer.write(String.valueOf(haveBaseballTable));
        writer.newLine();
        writer.write(mode);
        writer.newLine();
        writer.write(String.valueOf(firstEnabled));
        writer.newLine();
        writer.write(String.valueOf(useTimerBaseball));
        writer.newLine();
        writer.write(String.valueOf(useSmallBases));
        writer.newLine();
        writer.write(String.valueOf(useAlternativeFont));
        writer.close();
        load();
    }

    /**
     * Reads ten lines in fixed order: save location, primaryTime, secondaryTime, delay,
     * haveBaseballTable, mode, firstEnabled, useTimerBaseball, useSmallBases, useAlternativeFont.
     * Boolean.parseBoolean yields false for a missing line or any text other than "true" in any
     * case, while the number parsers throw on such input.
     */
    private static void load() throws IOException {
        //Read config if it has content, otherwise save defaults
        File config = Files.createFiles("config.srb");
        if (config.length() > 0) {
            FileReader file = new FileReader(config);
            BufferedReader reader = new BufferedReader(file);
            saveLocation = new File(reader.readLine());
            primaryTime = Float.parseFloat(reader.readLine());
            secondaryTime = Float.parseFloat(reader.readLine());
            delay = Integer.parseInt(reader.readLine());
            haveBaseballTable = Boolean.parseBoolean(reader.readLine());
            mode = reader.readLine();
            firstEnabled = Boolean.parseBoolean(reader.readLine());
            useTimerBaseball = Boolean.parseBoolean(reader.readLine());
            useSmallBases = Boolean.parseBoolean(reader.readLine());
            useAlternativeFont = Boolean.parseBoolean(reader.readLine());
            reader.close();
        }
        else {
            save();
        }
    }

    private static void selectFile(JPanel main) throws IOException {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only directories can be picked; cancelling leaves the location and files unchanged, and
        // a new folder is written to the config before filesCreate makes the output files there.
        if (chooser.showOpenDialog(main) == JFileChooser.APPROVE_OPTION) {
            saveLocation = chooser.getSelectedFile();
            save(saveLocation);
            filesCreate();
        }
    }

    public static void updateTime(float t) {
        timeShow.setText(parseTime(t));
    }

    /**
     * Shows t minus timeExact as mm:ss.d with d the tenths digit, e.g. t 65.37 and timeExact 0
     * give 1 minute 5 seconds and "01:05.3"; minutes aren't capped, so 1500 gives "25:00.0".
     */
    public static String parseTime(float t) {
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        //Time remaining
        float timeDown = t - timeExact;
        //Get decimal
        float decimal = timeDown - (int) timeDown;
        // The fraction is rounded to two places with a ROOT-locale format so the separator is
        // always '.', which Float.parseFloat needs; times ten and truncated, 0.37 becomes 3.
        decimal = Float.parseFloat(df.format(decimal));
        decimal *= 10;
        int dec = (int) decimal;
        //Stop the timer when it reaches zero
        if (timeDown == 0) {
            // Formatting an exact zero also stops Timer, zeroes currentTime and calls tick.reset,
            // so any call that displays 00:00.0 has these effects.
            Timer.stop();
            currentTime = 0;
            tick.reset();
        }
        int seconds = (int) timeDown;
        int minutes = 0;
        // Whole minutes are taken off in 60-second steps; each remainder is zero-padded to two
        // digits below.
        while (seconds >= 60) {
            minutes++;
            seconds -= 60;
        }
        String sec, min;
        if (seconds < 10) {
            sec = "0" + seconds;
        }
        else {
            sec = String.valueOf(seconds);
        }
        if (minutes < 10) {
            min = "0" + minutes;
        }
        else {
            min = String.valueOf(minutes);
        }
        return min + ":" + sec + "." + dec;
    }
}
