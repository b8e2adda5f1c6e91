/*
 * Opens a window that starts or stops one HTTP file server over ScoreBoard.saveLocation, using the
 * JDK's SimpleFileServer. The static server field is the only shared state: null means not
 * serving. When the window opens, it reads that field to fill the port field, the address label
 * and the button text, so a reopened window shows a server started earlier. The single button
 * toggles: with a server running it stops it and clears the field; otherwise it parses the port,
 * creates and starts a server and shows the address.
 */
package Structure;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.awt.Dimension;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

//Serves the output folder over HTTP, so that a display elsewhere can read the files
public class ServerSetup {
    //One server at a time; it keeps running when the window is closed
    static HttpServer server;

    public static void display() throws IOException {
        JFrame window = new JFrame();
        window.setPreferredSize(new Dimension(350, 200));
        window.setResizable(false);
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.setTitle("Server Set Up");

        SpringLayout layout = new SpringLayout();

        JPanel serverPanel = new JPanel();
        serverPanel.setLayout(layout);

        // 8000 is the default while nothing is serving; 6 is the field's width in columns.
        JTextField port = new JTextField(server == null ? "8000" : String.valueOf(server.getAddress().getPort()), 6);
        Make.move(port, layout, 0, 20, serverPanel, SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        serverPanel.add(port);

        JLabel address = new JLabel(server == null ? "Not serving" : address(server.getAddress().getPort()));
        Make.move(address, layout, 0, 60, serverPanel, SpringLayout.NORTH, SpringLayout.HORIZONTAL_CENTER);
        serverPanel.add(address);

        JButton startStop = new JButton(server == null ? "Start Server" : "Stop Server");
        Make.move(startStop, layout, 0, -10, serverPanel, SpringLayout.SOUTH, SpringLayout.HORIZONTAL_CENTER);
        serverPanel.add(startStop);

        startStop.addActionListener(e -> {
            if (server != null) {
                // stop(0) closes at once, without waiting for exchanges in progress; the field is
                // nulled so that the next click starts a new server.
                server.stop(0);
                server = null;
                address.setText("Not serving");
                startStop.setText("Start Server");
                return;
            }
            try {
                // A port that does not parse, such as abc, or one that is out of range or cannot
                // be bound lands in the catch below; server is assigned only once creation has
                // succeeded.
                int portNumber = Integer.parseInt(port.getText().strip());
                // getAbsoluteFile is needed because createFileServer accepts only an absolute
                // directory path; InetSocketAddress(port) listens on every local address.
                server = SimpleFileServer.createFileServer(new InetSocketAddress(portNumber),
                        ScoreBoard.saveLocation.getAbsoluteFile().toPath(), SimpleFileServer.OutputLevel.NONE);
                server.start();
                address.setText(address(portNumber));
                startStop.setText("Stop Server");
            } catch (Exception i) {
                JOptionPane.showMessageDialog(window, "Invalid Port");
            }
        });

        window.add(serverPanel);
        window.pack();
        window.setVisible(true);
    }

    /**
     * Uses this machine's host name rather than localhost; getLocalHost throws
     * UnknownHostException, an IOException, when the name cannot be resolved.
     */
    private static String address(int port) throws IOException {
        return "http://" + InetAddress.getLocalHost().getHostName() + ":" + port + "/";
    }
}
