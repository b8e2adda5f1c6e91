import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds, clicks and answers what the program shows. As a Java agent, named in JAVA_TOOL_OPTIONS so that
 * every JVM a test starts and every JVM those start load it, it drives that JVM by itself: it adds the JVM's command
 * to drive.log, clicks in turn the buttons that its argument names for the jar ("UpdateTool.jar=Continue,Continue;
 * ScoreBoard.jar=Mode", '_' for a space), and closes each dialog, printing "dialog: " and its message.
 */
public class Drive {
    public static void premain(String script) throws Exception {
        String command = System.getProperty("sun.java.command");
        String jar = Path.of(command.split(" ")[0]).getFileName().toString();
        Files.writeString(Path.of("drive.log"), command + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        List<String> steps = new ArrayList<>();
        for (String part : String.valueOf(script).split(";")) {
            if (part.startsWith(jar + "=")) {
                steps.addAll(List.of(part.substring(jar.length() + 1).replace('_', ' ').split(",")));
            }
        }
        Thread driver = new Thread(() -> {
            for (int next = 0; ; pause(300)) {
                for (JDialog dialog : showing(JDialog.class, d -> true)) {
                    System.out.println("dialog: " + message(dialog));
                    dialog.dispose();
                }
                String text = next < steps.size() ? steps.get(next) : null;
                List<AbstractButton> buttons = showing(AbstractButton.class, b -> b.isEnabled() && text != null && text.equals(b.getText()));
                if (!buttons.isEmpty()) {
                    SwingUtilities.invokeLater(buttons.getFirst()::doClick);
                    next++;
                }
            }
        });
        driver.setDaemon(true);
        driver.start();
    }

    static <T> List<T> showing(Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            collect(window, type, test, found);
        }
        return found;
    }

    private static <T> void collect(Component component, Class<T> type, Predicate<T> test, List<T> found) {
        if (!component.isShowing()) {
            return;
        }
        if (type.isInstance(component) && test.test(type.cast(component))) {
            found.add(type.cast(component));
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                collect(child, type, test, found);
            }
        }
    }

    /** The showing components of the type that pass the test, in the order of the windows; fails after 20 s */
    static <T> List<T> find(Class<T> type, Predicate<T> test) {
        for (int i = 0; i < 400; i++, pause(50)) {
            List<T> found = showing(type, test);
            if (!found.isEmpty()) {
                return found;
            }
        }
        throw new AssertionError("nothing showing: " + type.getSimpleName());
    }

    static AbstractButton button(String text, int index) {
        return find(AbstractButton.class, b -> b.isEnabled() && text.equals(b.getText())).get(index);
    }

    /** Clicks the index-th enabled button with the text, as a user would, and waits until the click is handled */
    static void click(String text, int index) {
        AbstractButton button = button(text, index);
        SwingUtilities.invokeLater(button::doClick);
        onEdt(() -> { });
    }

    static void click(String text) {
        click(text, 0);
    }

    /** Closes the dialog that shows and gives its message */
    static String dialog() {
        JDialog dialog = find(JDialog.class, d -> true).getFirst();
        String message = message(dialog);
        onEdt(dialog::dispose);
        return message;
    }

    private static String message(JDialog dialog) {
        List<JOptionPane> panes = new ArrayList<>();
        collect(dialog, JOptionPane.class, p -> true, panes);
        return panes.isEmpty() ? dialog.getTitle() : String.valueOf(panes.getFirst().getMessage());
    }

    static void onEdt(Runnable action) {
        try {
            SwingUtilities.invokeAndWait(action);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++, pause(50)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
