/*
 * Builds the basketball panel: run buttons of +3, +2, +1 and -1, a quarter field that Commit
 * writes to ScoreBoard.Quarter, and the clock row at y 260.
 */
package modes;

import javax.swing.JLabel;
import javax.swing.JTextField;

import Structure.Data;
import Structure.ScoreBoard;

public class BasketBall extends Data {
    public BasketBall() {
        super(3, 2, 1, -1);
        put(new JLabel("Quarter"), 0, 10);
        JTextField quarter = put(new JTextField(3), 0, 30);
        button("Commit", 0, 70, () -> ScoreBoard.commit(quarter, ScoreBoard.Quarter));
        clock(260);
    }
}
