package Structure;

import java.io.IOException;
import java.util.TimerTask;

public class tick extends TimerTask {
    //Tenths of a second elapsed; counted, so the elapsed time reaches the set time exactly
    private static int tenths;

    @Override
    public void run() {
        ScoreBoard.timeExact = ++tenths / 10f;
        ScoreBoard.updateTime(ScoreBoard.currentTime);
        try {
            ScoreBoard.timeWrite(ScoreBoard.currentTime, ScoreBoard.timeFile);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void reset() {
        tenths = 0;
        ScoreBoard.timeExact = 0;
    }
}
