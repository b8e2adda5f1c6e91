package Structure;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class Make {
    private static SpringLayout standardLayout;
    private static JPanel standardPanel;

    public static void Standards(Font font, SpringLayout layout, JPanel panel) {
        standardLayout = layout;
        standardPanel = panel;
    }

    //Place on the layout and panel given to Standards
    public static void move(Component component, int x, int y, String verticalEdge, String horizontalEdge) {
        move(component, standardLayout, x, y, standardPanel, verticalEdge, horizontalEdge);
    }

    //Put the component's edges y and x pixels from the same edges of the panel
    public static void move(Component component, SpringLayout layout, int x, int y, Container panel,
                            String verticalEdge, String horizontalEdge) {
        layout.putConstraint(verticalEdge, component, y, verticalEdge, panel);
        layout.putConstraint(horizontalEdge, component, x, horizontalEdge, panel);
    }
}
