/*
 * Builds the part of every sport's panel that they share, on ScoreBoard.mainPanel: for home and
 * away, a name, a score label and a column of step buttons. A step click adds the step to the
 * static scores array, then passes the new value to the team's label and score file. Subclasses
 * pass their steps to the constructor and place their own controls with put and button; clock adds
 * the timer row. Because scores is static, a rebuilt window starts from the values already
 * reached. Every placement goes through put, which pins a component by its top edge and horizontal
 * centre.
 */
package Structure;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

//What every mode shares: the home (team 0) and away (team 1) scores, their labels and buttons
public class Data {
    //Kept while the window is rebuilt
    public static final int[] scores = new int[2];
    /**
     * Set when the fields are initialised, before the constructor body runs, so each label starts
     * from the kept score; 40 is the font size.
     */
    protected final JLabel[] scoreLabels = {big(scores[0], 40), big(scores[1], 40)};

    /**
     * Lets button take lambdas that call the file-writing methods, which throw IOException.
     */
    protected interface Action {
        void run() throws IOException;
    }

    //A column of buttons under each team's score, one for each of the game's score steps
    protected Data(int... steps) {
        // Read each time a mode is built, so the setting shows on the next rebuild.
        if (ScoreBoard.pink) {
            ScoreBoard.mainPanel.setBackground(Color.PINK);
        }
        for (int team = 0; team < 2; team++) {
            // x is the offset from the panel's centre, with home at -180 on the left and away at
            // +180 on the right; t copies team because the lambdas need an effectively final
            // variable.
            int t = team, x = team == 0 ? -180 : 180;
            put(new JLabel(team == 0 ? "Home" : "Away"), x, 10);
            put(scoreLabels[team], x, 30);
            for (int i = 0; i < steps.length; i++) {
                int step = steps[i];
                // Buttons stack 32 pixels apart from y 90; only positive steps get a plus, so
                // steps 6 and -1 read +6 and -1.
                button(step > 0 ? "+" + step : String.valueOf(step), x, 90 + 32 * i, () -> score(t, step));
            }
        }
    }

    /**
     * Overridable so that a mode can record more for each run; team 0 writes homeScoreFile and
     * team 1 writes awayScoreFile.
     */
    protected void score(int team, int step) throws IOException {
        change(scores, team, step, scoreLabels[team], team == 0 ? ScoreBoard.homeScoreFile : ScoreBoard.awayScoreFile);
    }

    /**
     * The array changes first, so the label and the file both get the new value; there is no
     * floor, so 0 with step -1 stores -1.
     */
    protected static void change(int[] values, int index, int step, JLabel label, File file) throws IOException {
        values[index] += step;
        ScoreBoard.updateScore(values[index], label);
        ScoreBoard.scoreWrite(values[index], file);
    }

    //The game clock in one row: time left, Start/Stop and the two set times
    protected void clock(int y) {
        // Kept in ScoreBoard.timeShow, where the tests read the shown time; updateTime runs at
        // once, so the row shows the current time before any tick.
        ScoreBoard.timeShow = put(new JLabel(), -180, y);
        ScoreBoard.timeShow.setFont(new Font(ScoreBoard.font, Font.BOLD, 24));
        ScoreBoard.updateTime(ScoreBoard.currentTime);
        // The first text follows Timer.canStart, so a rebuilt row shows Stop while canStart is
        // false; each click shows whatever Timer.toggle returns for the current text and the
        // delay.
        JButton startStop = put(new JButton(Timer.canStart ? "Start" : "Stop"), -60, y);
        startStop.addActionListener(e -> startStop.setText(Timer.toggle(startStop.getText(), ScoreBoard.delay)));
        button("First Time", 45, y, () -> load(ScoreBoard.primaryTime));
        button("Second Time", 165, y, () -> load(ScoreBoard.secondaryTime));
    }

    /**
     * tick.reset zeroes the counted tenths and timeExact, so the elapsed count from an earlier run
     * does not carry over to the new time.
     */
    private static void load(float time) throws IOException {
        ScoreBoard.currentTime = time;
        tick.reset();
        ScoreBoard.updateTime(time);
        ScoreBoard.timeWrite(time, ScoreBoard.timeFile);
    }

    protected static JLabel big(Object text, int size) {
        JLabel label = new JLabel(String.valueOf(text));
        label.setFont(new Font(ScoreBoard.font, Font.BOLD, size));
        return label;
    }

    /**
     * Generic so that callers keep the concrete type, as in put(new JTextField(3), ...); y is
     * measured from the panel's top and x from its centre.
     */
    protected static <T extends JComponent> T put(T component, int x, int y) {
        ScoreBoard.mainPanel.add(component);
        Make.move(component, ScoreBoard.layout, x, y, ScoreBoard.mainPanel, SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        return component;
    }

    protected static JButton button(String text, int x, int y, Action action) {
        JButton button = put(new JButton(text), x, y);
        button.addActionListener(e -> {
            try {
                action.run();
            }
            catch (IOException ex) {
                // Unchecked because an ActionListener cannot throw IOException, so the failure
                // reaches the event thread and is not lost.
                throw new RuntimeException(ex);
            }
        });
        return button;
    }
}
