/*
 * Builds the volleyball panel: run buttons of +1 and -1 from Data, plus each team's sets won under
 * a Sets heading. Each set button changes the static sets count through Data.change, which also
 * writes that team's set file.
 */
package modes;

import javax.swing.JLabel;

import Structure.Data;
import Structure.ScoreBoard;

public class VolleyBall extends Data {
    //Sets won by home and away, kept while the window is rebuilt
    static final int[] sets = new int[2];

    public VolleyBall() {
        super(1, -1);
        put(new JLabel("Sets"), 0, 10);
        for (int team = 0; team < 2; team++) {
            int t = team, x = team == 0 ? -50 : 50;
            JLabel label = put(big(sets[team], 28), x, 30);
            button("Set +1", x, 80, () -> change(sets, t, 1, label, t == 0 ? ScoreBoard.homeSetFile : ScoreBoard.awaySetFile));
            button("Set -1", x, 112, () -> change(sets, t, -1, label, t == 0 ? ScoreBoard.homeSetFile : ScoreBoard.awaySetFile));
        }
    }
}
