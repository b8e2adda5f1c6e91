/*
 * Builds the football panel: run steps of 6, 3, 2, 1 and -1, quarter and down fields side by side
 * that Commit passes to ScoreBoard.commit together, and the clock row at y 260.
 */
package modes;

import javax.swing.JLabel;
import javax.swing.JTextField;

import Structure.Data;
import Structure.ScoreBoard;

public class FootBall extends Data {
    public FootBall() {
        super(6, 3, 2, 1, -1);
        put(new JLabel("Quarter"), -45, 10);
        JTextField quarter = put(new JTextField(3), -45, 30);
        put(new JLabel("Down"), 45, 10);
        JTextField downs = put(new JTextField(3), 45, 30);
        button("Commit", 0, 70, () -> ScoreBoard.commit(quarter, downs));
        clock(260);
    }
}
