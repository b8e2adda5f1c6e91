/*
 * Fetches remote resources over HTTP for the update tool. download and read follow 301/302
 * responses by reopening the connection at the Location header, and redirectTarget rejects any
 * non-https target. download writes the body into the working directory, feeds a running byte
 * count into Window.downloadBar, and can finish through Window.Success. getFileSize sends a HEAD
 * request whose length sets the bar's maximum.
 */
package UpdateTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class Download {

    /**
     * Each location can be overridden by a system property of the same name; the literal is used
     * otherwise.
     */
    static String ScoreboardJarLocation = System.getProperty("ScoreboardJarLocation", "https://downloads.example/scoreboard/raw/main/ScoreBoard.jar");

    static String TestingLink = System.getProperty("TestingLink", "https://downloads.example/testing/large");

    static String VersionFileLocation = System.getProperty("VersionFileLocation", "https://downloads.example/scoreboard/raw/main/VersionFile.txt");

    static String ChangeLogFileLocation = System.getProperty("ChangeLogFileLocation", "https://downloads.example/scoreboard/raw/main/ChangeLog.txt");

    /**
     * Running byte total of the current download, reset at its start and written to the progress
     * bar.
     */
    static int downloadPassed;

    /**
     * In HttpURLConnection's header map, the null key holds the status line, so this checks the
     * response status code.
     */
    private static boolean isRedirected(Map<String, List<String>> header) {
        for (String hv : header.get(null)) {
            if (hv.contains("301") || hv.contains("302 ")) return true;
        }
        return false;
    }

    /**
     * Takes the first Location value and throws IOException unless its protocol is https.
     */
    private static URL redirectTarget(Map<String, List<String>> header) throws IOException {
        URL target = new URL(header.get("Location").getFirst());
        if (!"https".equalsIgnoreCase(target.getProtocol())) {
            throw new IOException("Redirect to non-https location: " + target);
        }
        return target;
    }


    /**
     * The output name is the link's last path segment, so ".../main/ScoreBoard.jar" overwrites
     * ScoreBoard.jar in the working directory. When exit is true, a successful download ends in
     * Window.Success.
     */
    public static void download(String link, boolean exit) throws Throwable {
        String fileName = new File(link).getName();
        URL url = new URL(link);
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        Map<String, List<String>> header = http.getHeaderFields();
        while (isRedirected(header)) {
            url = redirectTarget(header);
            http = (HttpURLConnection)url.openConnection();
            header = http.getHeaderFields();
        }
        byte[] buffer = new byte[4096];
        int n;
        try (InputStream input = http.getInputStream(); OutputStream output = new FileOutputStream(fileName)) {
            downloadPassed = 0;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                downloadPassed+=n;
                Window.downloadBar.setValue(downloadPassed);
            }
        }
        if (exit) {
            Window.Success();
        }
    }


    /**
     * Returns {Integer length, readable size}; for example 5242880 becomes "5 MB".
     * getContentLength is -1 when the server sends no length. IOExceptions are wrapped as
     * RuntimeException.
     */
    public static Object[] getFileSize(String link) throws MalformedURLException {
        URL url = new URL(link);
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            conn.getInputStream();
            return new Object[] { conn.getContentLength(), FileUtils.byteCountToDisplaySize(conn.getContentLength()) };
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Decodes each byte as one char, so only single-byte text comes through unchanged.
     */
    public static String read(String link) throws Throwable {
        URL url = new URL(link);
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        Map<String, List<String>> header = http.getHeaderFields();
        while (isRedirected(header)) {
            url = redirectTarget(header);
            http = (HttpURLConnection)url.openConnection();
            header = http.getHeaderFields();
        }
        InputStream input = http.getInputStream();
        byte[] buffer = new byte[4096];
        int n;
        StringBuilder content = new StringBuilder();
        while ((n = input.read(buffer)) != -1) {
            for (int x = 0; x < n; x++) {
                content.append((char) buffer[x]);
            }
        }
        input.close();
        return content.toString();
    }

}
