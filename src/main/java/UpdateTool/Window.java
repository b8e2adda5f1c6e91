/*
 * Entry point of the update tool, which needs at least one argument. "Version_test" only
 * reconciles VersionFile.txt and returns; any other value is taken as the caller's version, and
 * "Testing" also switches the download to TestingLink. The Continue button works in two phases
 * held in phase: phase 0 compares the first line of the remote version file with the argument and,
 * if they differ, loads the download size; phase 1 prints "exit" and downloads on a background
 * thread. Success then relaunches ScoreBoard.jar.
 */
package UpdateTool;

import Structure.Make;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;

public class Window {
    public static JFrame mainWindow;
    public static JPanel mainPanel = new JPanel();
    public static SpringLayout layout = new SpringLayout();
    /**
     * Written as the second line of VersionFile.txt by versionVerify.
     */
    public static String version = "V1.0.1";
    static boolean testing = false;
    /**
     * Shared with Download.download, which sets its value as bytes arrive.
     */
    public static JProgressBar downloadBar;

    public static void main(String[] args) throws IOException {
        // With no arguments the tool returns without any output or window.
        if (args.length < 1) return;
        FlatLightLaf.setup();
        // This path returns before mainWindow exists, so versionVerify's dialogs open with a null
        // parent.
        if (args[0].equals("Version_test")) {
            versionVerify();
            return;
        }
        if (args[0].equals("Testing")) testing = true;
        versionVerify();
        // An AtomicInteger serves as a mutable holder, because the listener lambda can only
        // capture effectively final locals.
        AtomicInteger phase = new AtomicInteger();
        System.out.println(args[0]);
        mainWindow = new JFrame("Update Tool "+version);
        mainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainWindow.setPreferredSize(new Dimension(350,280));
        mainWindow.setResizable(false);
        mainPanel.setLayout(layout);
        Font standardFont = new Font("Verdana",Font.BOLD,16);
        Make.Standards(standardFont,layout,mainPanel);
        JLabel mainText = new JLabel("Proceed with update?");
        mainText.setFont(standardFont);
        mainPanel.add(mainText);
        Make.move(mainText,0,40,SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        JButton cont = new JButton("Continue");
        mainPanel.add(cont);
        Make.move(cont,0,150,SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        // Positioned now, but only added to the panel on the first Continue click.
        JLabel progress = new JLabel("Checking Version");
        Make.move(progress,0,180,SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        // Stays indeterminate until phase 0 learns the file size.
        downloadBar = new JProgressBar(0);
        downloadBar.setPreferredSize(new Dimension(downloadBar.getPreferredSize().width,25));
        Make.move(downloadBar,0,100,SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        mainPanel.add(downloadBar);
        downloadBar.setIndeterminate(true);
        JCheckBox downloadChangeLog = new JCheckBox("Download ChangeLog?");
        Make.move(downloadChangeLog,0,210,SpringLayout.NORTH,SpringLayout.HORIZONTAL_CENTER);
        mainPanel.add(downloadChangeLog);
        downloadChangeLog.setVisible(false);
        cont.addActionListener(e->{
            // Runs on the event thread, so the window waits on the network calls. If the versions
            // match or an error occurs, the button stays disabled and phase stays 0. With
            // "Testing" the argument is compared as is.
            if (phase.get()==0) {
                mainPanel.add(progress);
                cont.setEnabled(false);
                try {
                    String read = Download.read(Download.VersionFileLocation);
                    Scanner s = new Scanner(read);
                    String latestVersion = s.nextLine();
                    s.close();
                    if (latestVersion.equals(args[0])) {
                        progress.setText("Already up to date! " + args[0]);
                        mainText.setText("Close This Window!");
                    } else {
                        downloadBar.setIndeterminate(false);
                        Object[] returnVal;
                        if (!testing) {
                            returnVal = Download.getFileSize(Download.ScoreboardJarLocation);
                        }else {
                            returnVal = Download.getFileSize(Download.TestingLink);
                        }
                        progress.setText("Update available! " + returnVal[1]);
                        downloadChangeLog.setVisible(true);
                        mainText.setText("Restart and Update?");
                        // The length from getFileSize becomes the bar's maximum, so downloadPassed
                        // fills it in bytes.
                        downloadBar.setMaximum((Integer) returnVal[0]);
                        downloadBar.setValue(0);
                        downloadBar.setStringPainted(true);
                        cont.setEnabled(true);
                        phase.set(1);
                    }
                } catch (Throwable ex) {
                    progress.setText("Failed to verify version!");
                    System.out.println(ex);
                }
            } else if (phase.get()==1) {
                // Printed before any download starts: the ScoreBoard process reading this output
                // in Timer.printLines exits on this line.
                System.out.println("exit");
                cont.setEnabled(false);
                mainText.setText("Updating...");
                try {
                    if (!testing) {
                        // Runs on a separate thread so the event thread stays free while the bar
                        // updates. When the changelog is wanted, the jar download passes exit =
                        // false, so Success runs only after the changelog download.
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            public void run() {
                                try {
                                    Download.download(Download.ScoreboardJarLocation, !downloadChangeLog.isSelected());
                                    if (downloadChangeLog.isSelected()) {
                                        Download.download(Download.ChangeLogFileLocation, true);
                                    }
                                } catch (Throwable ex) {
                                    JOptionPane.showMessageDialog(mainWindow,"Download Failed!");
                                    throw new RuntimeException(ex);
                                }
                            }
                        });
                    } else {
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            public void run() {
                                try {
                                    Download.download(Download.TestingLink, !downloadChangeLog.isSelected());
                                    if (downloadChangeLog.isSelected()) {
                                        Download.download(Download.ChangeLogFileLocation, true);
                                    }
                                } catch (Throwable ex) {
                                    JOptionPane.showMessageDialog(mainWindow,"Download Failed!");
                                    throw new RuntimeException(ex);
                                }
                            }
                        });
                    }
                } catch (Throwable ex) {
                    JOptionPane.showMessageDialog(mainWindow,"Download Failed!");
                    throw new RuntimeException(ex);
                }
            }
        });
        if (!args[0].equals("Version_test")) {
            mainWindow.getContentPane().add(mainPanel);
            JFrame.setDefaultLookAndFeelDecorated(true);
            mainWindow.pack();
            mainWindow.setVisible(true);
        }

    }


    /**
     * Starts ScoreBoard.jar from the working directory, then ends this JVM with status 0.
     */
    public static void Success() throws IOException {
        JOptionPane.showMessageDialog(mainWindow,"Download Complete! Restarting Application!");
        Runtime.getRuntime().exec("java -jar ScoreBoard.jar");
        System.exit(0);
    }

    /**
     * Keeps VersionFile.txt as two lines: a first line that is left as found and this tool's
     * version. A missing file is created with "Unclear" as its first line. A different or missing
     * second line is rewritten, keeping the first line.
     */
    private static void versionVerify() throws IOException {
        System.out.println("Checking");
        if (!new File("VersionFile.txt").exists()) {
            File versionFile = new File("VersionFile.txt");
            versionFile.createNewFile();
            BufferedWriter s = new BufferedWriter(new FileWriter(versionFile));
            s.write("Unclear\n");
            s.write(version);
            s.close();
            System.out.println("Wrote file");
        } else {
            File versionFile = new File("VersionFile.txt");
            Scanner s = new Scanner(versionFile);
            String save = s.nextLine();
            if (s.hasNextLine()) {
                if (!Objects.equals(s.nextLine(), version)) {
                    JOptionPane.showMessageDialog(mainWindow, "Version mismatch with file! Replacing!");
                    BufferedWriter d = new BufferedWriter(new FileWriter(versionFile));
                    d.write(save + "\n");
                    d.write(version);
                    s.close();
                    d.close();
                    System.out.println("Wrote file");
                }
            } else {
                JOptionPane.showMessageDialog(mainWindow, "Version missing in file! Repairing!");
                BufferedWriter d = new BufferedWriter(new FileWriter(versionFile));
                d.write(save + "\n");
                d.write(version);
                s.close();
                d.close();
                System.out.println("Wrote file");
            }
            s.close();
        }
    }
}
