/*
 * Runs one repeating TimerTask on a shared java.util.Timer, and builds a setup window whose values
 * are written into ScoreBoard's static fields. start cancels and replaces the shared timer before
 * scheduling, but only when canStart is set and ScoreBoard.currentTime is positive; stop cancels
 * it and sets canStart again; toggle picks one of them from a button label and returns the next
 * label. The Set button parses its fields through checkValidParse, checkValid and parseTime,
 * keeping old values on bad input, then saves and resets the scoreboard. The two update buttons
 * run UpdateTool.jar as a child process and pass its output through printLines, which ends this
 * JVM with status 3 when the child prints "exit".
 */
package Structure;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.Scanner;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class Timer {

    /**
     * Replaced on every start because a cancelled java.util.Timer cannot accept new tasks.
     */
    public static java.util.Timer timer = new java.util.Timer();

    /**
     * Gate against scheduling twice: start clears it and stop sets it again.
     */
    public static boolean canStart = true;


    /**
     * Runs t every millis ms after an initial wait of delay ms; does nothing while a task is
     * already running or when ScoreBoard.currentTime is zero or negative.
     */
    public static void start(int millis, int delay, TimerTask t) {
        if (canStart && ScoreBoard.currentTime > 0) {
            timer.cancel();
            timer = new java.util.Timer();
            timer.scheduleAtFixedRate(t, delay, millis);
            canStart = false;
        }
    }

    public static void stop() {
        timer.cancel();
        canStart = true;
    }

    /**
     * "Start" schedules ticks every 100 ms and returns "Stop"; "Stop" stops and returns "Start";
     * any other value, null included, returns "Start" and leaves the timer alone. "Stop" is
     * returned even when start declined to schedule.
     */
    public static String toggle(String state, int delay) {
        if (Objects.equals(state, "Start")) {
            // A new tick instance is needed each time, because a TimerTask cannot be scheduled a
            // second time.
            start(100, delay, new tick());
            return "Stop";
        } else if (Objects.equals(state, "Stop")) {
            stop();
            return "Start";
        }
        return "Start";
    }

    public static void display() {
        JFrame window = new JFrame();
        window.setPreferredSize(new Dimension(350,400));
        window.setResizable(false);
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.setTitle("Timer Set Up");

        SpringLayout layout = new SpringLayout();

        JPanel setupPanel = new JPanel();
        setupPanel.setLayout(layout);

        JLabel timeGuide = new JLabel("Format as seconds or in format Min:Sec");
        Make.move(timeGuide, layout,0, 20, setupPanel, SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(timeGuide);

        JTextField primary = new JTextField();
        // primary and secondary share y = 40 and differ only in x (-80 and 80), so they sit in one
        // row either side of the centre.
        Make.move(primary,layout,-80, 40, setupPanel, SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        // The hint text does not parse, so a field left unchanged keeps the current ScoreBoard
        // value through checkValidParse.
        primary.setText("One Time Set");
        setupPanel.add(primary);

        JTextField secondary = new JTextField();
        Make.move(secondary,layout,80, 40, setupPanel, SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        secondary.setText("Two Time Set");
        setupPanel.add(secondary);

        JTextField delay = new JTextField();
        Make.move(delay,layout,0, 80, setupPanel, SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        delay.setText("Start Delay (milliseconds)");
        setupPanel.add(delay);

        JCheckBox baseballTable = new JCheckBox("Have Baseball Table Output");
        // Each checkbox starts from the current ScoreBoard flag, so pressing Set without touching
        // it keeps that setting.
        baseballTable.setSelected(ScoreBoard.haveBaseballTable);
        Make.move(baseballTable,layout,0,140,setupPanel,SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(baseballTable);

        JCheckBox makeItPink = new JCheckBox("Make it Pink");
        makeItPink.setSelected(ScoreBoard.pink);
        Make.move(makeItPink,layout,0,165,setupPanel,SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(makeItPink);

        JCheckBox useTimer = new JCheckBox("Use Timer in Baseball Mode");
        useTimer.setSelected(ScoreBoard.useTimerBaseball);
        Make.move(useTimer,layout,0,190,setupPanel,SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(useTimer);

        JCheckBox smallerBases = new JCheckBox("Use Small Bases (Windows)");
        smallerBases.setSelected(ScoreBoard.useSmallBases);
        Make.move(smallerBases,layout,0,215,setupPanel,SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(smallerBases);

        JCheckBox alternativeFont = new JCheckBox("Use Alternative Font (Windows)");
        alternativeFont.setSelected(ScoreBoard.useAlternativeFont);
        Make.move(alternativeFont,layout,0,240,setupPanel,SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(alternativeFont);

        JButton updateScoreBoard = new JButton("Check for ScoreBoard Updates");
        // These buttons are anchored to the SOUTH edge with negative offsets (-70, -40, -10),
        // which stacks them upward from the bottom.
        Make.move(updateScoreBoard, layout, 0,-70,setupPanel,SpringLayout.SOUTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(updateScoreBoard);

        JButton updateTool = new JButton("Check for Tool Updates");
        Make.move(updateTool, layout, 0,-40,setupPanel,SpringLayout.SOUTH, SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(updateTool);

        JButton set = new JButton("Set");
        Make.move(set, layout,0,-10,setupPanel,SpringLayout.SOUTH,SpringLayout.HORIZONTAL_CENTER);
        setupPanel.add(set);

        // Bad field text never reaches the catch, because the checkValid methods return defaults
        // instead of throwing. The "Invalid Format" dialog appears for any exception from the
        // saving, closing or reset steps.
        set.addActionListener(e -> {
            try {
                ScoreBoard.primaryTime = checkValidParse(ScoreBoard.primaryTime, primary);
                ScoreBoard.secondaryTime = checkValidParse(ScoreBoard.secondaryTime, secondary);
                ScoreBoard.delay = checkValid(ScoreBoard.delay, delay);
                ScoreBoard.haveBaseballTable = baseballTable.isSelected();
                ScoreBoard.pink = makeItPink.isSelected();
                ScoreBoard.useTimerBaseball = useTimer.isSelected();
                ScoreBoard.useSmallBases = smallerBases.isSelected();
                ScoreBoard.useAlternativeFont = alternativeFont.isSelected();
                // Saving comes before the window closes and ScoreBoard.reset runs, so the stored
                // settings already hold the new values when reset runs.
                ScoreBoard.save(ScoreBoard.saveLocation);
                // Sending WINDOW_CLOSING acts like the user closing the window, so
                // DISPOSE_ON_CLOSE disposes it.
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                ScoreBoard.reset();
            } catch (Exception i) {
                JOptionPane.showMessageDialog(window, "Invalid Format");
            }
        });

        // Passes the running version to UpdateTool.jar and blocks the event thread until the child
        // exits. Does nothing if the jar is missing from the working directory.
        updateScoreBoard.addActionListener(e -> {
            if (new File("UpdateTool.jar").exists()) {
                try {
                    Process pro = Runtime.getRuntime().exec("java -jar UpdateTool.jar " + ScoreBoard.version);
                    InputStream in = pro.getInputStream();
                    InputStream err = pro.getErrorStream();
                    // stdout is read to its end before stderr. If the child prints "exit",
                    // printLines ends this process here.
                    printLines(in); printLines(err);
                    pro.waitFor();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });

        // The argument Version_test matches the branch in Window.main that only rewrites
        // VersionFile.txt and returns. This handler then compares the second line of the remote
        // version text with the second line of the local file.
        updateTool.addActionListener(e -> {
            if (new File("UpdateTool.jar").exists()) {
                try {
                    Process pro = Runtime.getRuntime().exec("java -jar UpdateTool.jar Version_test");
                    InputStream in = pro.getInputStream();
                    InputStream err = pro.getErrorStream();
                    printLines(in); printLines(err);
                    pro.waitFor();
                    String serverVersion = Download.read(Download.VersionFileLocation);
                    Scanner s = new Scanner(serverVersion);
                    // The first line is skipped; the second line holds the tool version, matching
                    // the two-line layout that versionVerify writes.
                    s.nextLine();
                    String toolVersion = s.nextLine();
                    s.close();
                    Scanner localVersion = new Scanner(new File("VersionFile.txt"));
                    localVersion.nextLine();
                    if (toolVersion.equals(localVersion.nextLine())) {
                        JOptionPane.showMessageDialog(ScoreBoard.mainWindow, "Update Tool is Up to Date!");
                    } else {
                        JOptionPane.showMessageDialog(ScoreBoard.mainWindow, "New version found! Updating!");
                        Download.download(Download.UpdateToolJarLocation);
                        JOptionPane.showMessageDialog(ScoreBoard.mainWindow, "Download Complete!");
                    }
                    localVersion.close();
                } catch (Throwable ex) {
                    JOptionPane.showMessageDialog(ScoreBoard.mainWindow, "Update failed!");
                    throw new RuntimeException(ex);
                }
            } else {
                // Without a local jar there is nothing to compare, so the latest jar is downloaded
                // straight away.
                JOptionPane.showMessageDialog(ScoreBoard.mainWindow, "Update Tool Missing! Downloading!");
                try {
                    Download.download(Download.UpdateToolJarLocation);
                    JOptionPane.showMessageDialog(ScoreBoard.mainWindow, "Latest Downloaded!");
                } catch (Throwable ex) {
                    JOptionPane.showMessageDialog(ScoreBoard.mainWindow, "Failed to Download!");
                    throw new RuntimeException(ex);
                }
            }
        });

        window.add(setupPanel);
        window.pack();
        window.setVisible(true);
    }

    /**
     * Echoes each line to stdout until the stream ends. System.exit(3) ends the JVM at once, so
     * the caller's waitFor and later steps never run.
     */
    private static void printLines(InputStream ins) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(ins));
        String line;
        while ((line = in.readLine()) != null) {
            // The update tool prints "exit" right before it starts replacing this application
            if (line.equals("exit")) {
                System.exit(3);
            }
            System.out.println(line);
        }
    }

    /**
     * Widens the int seconds from parseTime to float, so "1:30" gives 90.0. Any exception,
     * including a null field text, returns defaultValue.
     */
    public static float checkValidParse(float defaultValue, JTextField source) {
        try {
            return parseTime(source.getText());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * For example, "250" gives 250, while the hint text "Start Delay (milliseconds)" throws
     * NumberFormatException and returns defaultValue.
     */
    public static int checkValid(int defaultValue, JTextField source) {
        try {
            return Integer.parseInt(source.getText());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Splits at the first colon, so "2:05" gives 5 + 2 * 60 = 125 and "45" gives 45. With "1:2:3"
     * the part after the colon is "2:3", which throws NumberFormatException.
     */
    public static int parseTime(String t) {
        // strip trims only the ends, so " 2:05 " parses, but spaces next to the colon still make
        // parseInt throw.
        t = t.strip();
        boolean formatWithColon = t.contains(":");
        int seconds;
        if (!formatWithColon) {
            seconds = Integer.parseInt(t);
        } else {
            int startIndex = t.indexOf(":");
            String mins = t.substring(0, startIndex);
            String sec = t.substring(startIndex + 1);
            seconds = Integer.parseInt(sec);
            seconds = seconds + (Integer.parseInt(mins) * 60);
        }
        return seconds;
    }
}
