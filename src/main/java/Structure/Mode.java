/*
 * Opens a small window with a combo box that lists the four modes, preselected to ScoreBoard.mode.
 * Set stores the choice, saves to saveLocation, closes this window and then calls
 * ScoreBoard.reset. A save that throws skips the close and the reset and shows a message instead.
 */
package Structure;

import java.awt.Dimension;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class Mode {
    public static void display() {
        JFrame window = new JFrame();
        window.setPreferredSize(new Dimension(250, 150));
        window.setResizable(false);
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.setTitle("Mode Set Up");

        SpringLayout layout = new SpringLayout();

        JPanel modePanel = new JPanel();
        modePanel.setLayout(layout);

        JComboBox<String> modes = new JComboBox<>(new String[]{"football", "basketball", "baseball", "volleyball"});
        modes.setSelectedItem(ScoreBoard.mode);
        Make.move(modes, layout, 0, 20, modePanel, SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        modePanel.add(modes);

        JButton set = new JButton("Set");
        Make.move(set, layout, 0, -10, modePanel, SpringLayout.SOUTH, SpringLayout.HORIZONTAL_CENTER);
        modePanel.add(set);

        set.addActionListener(e -> {
            try {
                ScoreBoard.mode = (String) modes.getSelectedItem();
                ScoreBoard.save(ScoreBoard.saveLocation);
                // WINDOW_CLOSING goes through the default close operation, so the window is
                // disposed as if the user had closed it.
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                // The reset comes after the save, so the rebuilt window reads the mode that was
                // stored.
                ScoreBoard.reset();
            } catch (Exception i) {
                JOptionPane.showMessageDialog(window, "Could not save mode");
            }
        });

        window.add(modePanel);
        window.pack();
        window.setVisible(true);
    }
}
