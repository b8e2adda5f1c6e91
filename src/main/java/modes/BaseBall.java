/*
 * Builds the baseball panel: runs of +1 and -1 per team from Data, plus inning, top or bottom
 * half, the three bases and four counts. All of this state is static, so it survives a rebuild.
 * Every control changes the state, redraws through show, then hands the labels and counts to
 * ScoreBoard.commit. With the table option on, each run change is also added to the team's cell
 * for the current inning, and the table widens as innings pass nine.
 */
package modes;

import java.io.IOException;
import java.util.Arrays;

import javax.swing.JLabel;

import Structure.Data;
import Structure.ScoreBoard;

public class BaseBall extends Data {
    //Kept while the window is rebuilt: inning, half, bases 2 to 4, strikes, outs, pitches, balls and the runs per inning
    static int inning = 1;
    static boolean top = true;
    static final boolean[] bases = new boolean[3];
    static final int[] counts = new int[4];
    /**
     * Cells start null and count as zero; the field is not final because a wider copy replaces it
     * past inning 9.
     */
    static String[][] table = new String[2][9];

    /**
     * show keeps exactly one of inningUp and inningDown non-empty: ▲ in the top half, ▼ in the
     * bottom.
     */
    private final JLabel inningDisplay = big(inning, 28), inningUp = big("", 20), inningDown = big("", 20);
    private final JLabel[] baseMarks = new JLabel[3], countLabels = new JLabel[4];

    public BaseBall() {
        super(1, -1);
        put(inningUp, -40, 15);
        put(inningDisplay, 0, 10);
        put(inningDown, 40, 15);
        button("-", -80, 55, () -> changeInning(-1));
        button("Top/Bottom", 0, 55, () -> {
            top = !top;
            commit();
        });
        button("+", 80, 55, () -> changeInning(1));
        for (int i = 0; i < 3; i++) {
            int base = i;
            // Bases 2, 3 and 4 sit at x -85, 0 and 85, with the marks at y 95 and their toggle
            // buttons at y 130.
            baseMarks[i] = put(big("", 24), -85 + 85 * i, 95);
            button("Base " + (i + 2), -85 + 85 * i, 130, () -> {
                bases[base] = !bases[base];
                commit();
            });
        }
        String[] names = {"Strikes", "Outs", "Pitches", "Balls"};
        // Rows are 30 pixels apart; counts have no floor, so - on a zero count stores -1.
        for (int i = 0; i < 4; i++) {
            int count = i;
            put(new JLabel(names[i]), -95, 176 + 30 * i);
            countLabels[i] = put(new JLabel(String.valueOf(counts[i])), -40, 176 + 30 * i);
            button("+", 10, 170 + 30 * i, () -> changeCount(count, 1));
            button("-", 90, 170 + 30 * i, () -> changeCount(count, -1));
        }
        // Runs once here so the marks show the kept state before any click.
        show();
        if (ScoreBoard.useTimerBaseball) {
            // y 300 places the clock below the last count row, which is at y 266.
            clock(300);
        }
    }

    private void changeInning(int step) throws IOException {
        // Clamped at 1, so - on inning 1 keeps 1; there is no upper bound.
        inning = Math.max(1, inning + step);
        ScoreBoard.updateScore(inning, inningDisplay);
        commit();
    }

    private void changeCount(int count, int step) throws IOException {
        counts[count] += step;
        ScoreBoard.updateScore(counts[count], countLabels[count]);
        commit();
    }

    private void show() {
        inningUp.setText(top ? "▲" : "");
        inningDown.setText(top ? "" : "▼");
        //Empty and occupied
        String[] marks = ScoreBoard.useSmallBases ? new String[]{"◊", "♦"} : new String[]{"◇", "◆"};
        for (int i = 0; i < 3; i++) {
            // An occupied base picks index 1, the filled mark.
            baseMarks[i].setText(marks[bases[i] ? 1 : 0]);
        }
    }

    private void commit() throws IOException {
        show();
        // show runs first, so the arrow and base labels already carry the new state when they are
        // handed over.
        ScoreBoard.commit(inningDisplay, inningUp, inningDown, baseMarks[0], baseMarks[1], baseMarks[2],
                counts[0], counts[1], counts[2], counts[3]);
    }

    //Runs also go into the team's row of the table, in the column of the inning
    @Override
    protected void score(int team, int step) throws IOException {
        // Runs first, so the score file is written even with the table off.
        super.score(team, step);
        if (ScoreBoard.haveBaseballTable) {
            // At inning 10, both 9-column rows are copied to 10 columns with a null last cell; the
            // wider table stays for later innings.
            if (inning > table[team].length) {
                table = new String[][]{Arrays.copyOf(table[0], inning), Arrays.copyOf(table[1], inning)};
            }
            String runs = table[team][inning - 1];
            // Example: a null cell with step 1 becomes "1", and then "1" with step -1 becomes "0";
            // the whole table then goes to commitTable.
            table[team][inning - 1] = String.valueOf((runs == null ? 0 : Integer.parseInt(runs)) + step);
            ScoreBoard.commitTable(table);
        }
    }
}
