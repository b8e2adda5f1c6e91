/*
 * Fetches remote content over HTTP and follows 301 and 302 redirects by hand. download saves the
 * body to a file in the working directory, and read returns it as a String. Both test the status
 * line with isRedirected and reopen against the Location header until no redirect is reported.
 */
package Structure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Download {
    /**
     * Each location is read once, when the class loads, from the system property of the same name;
     * the default applies only when that property is unset.
     */
    static String UpdateToolJarLocation = System.getProperty("UpdateToolJarLocation", "https://github.com/example-dev/ScoreBoard-Latest/raw/main/UpdateTool.jar");
    static String VersionFileLocation = System.getProperty("VersionFileLocation", "https://github.com/example-dev/ScoreBoard-Latest/raw/main/VersionFile.txt");

    /**
     * Under the null key the header map holds the status line, such as "HTTP/1.1 302 Found"; a
     * redirect is reported when it contains "301" or "302 ".
     */
    private static boolean isRedirected(Map<String, List<String>> header) {
        for (String hv : header.get(null)) {
            if (hv.contains("301") || hv.contains("302 ")) {
                return true;
            }
        }
        return false;
    }

    public static void download(String link) throws Throwable {
        // The local name is the last path segment of the link as given, e.g.
        // ".../main/UpdateTool.jar" gives "UpdateTool.jar"; redirects below don't change it, and
        // FileOutputStream overwrites any file of that name.
        String fileName = new File(link).getName();
        URL url = new URL(link);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        Map<String, List<String>> header = http.getHeaderFields();

        // Each hop opens a fresh connection to the first Location value; the loop stops at the
        // first response whose status line isn't a redirect.
        while (isRedirected(header)) {
            link = header.get("Location").getFirst();
            url = new URL(link);
            http = (HttpURLConnection) url.openConnection();
            header = http.getHeaderFields();
        }

        byte[] buffer = new byte[4096];
        int n;
        try (InputStream input = http.getInputStream(); OutputStream output = new FileOutputStream(fileName)) {
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
    }

    public static String read(String link) throws Throwable {
        URL url = new URL(link);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        Map<String, List<String>> header = http.getHeaderFields();

        while (isRedirected(header)) {
            link = header.get("Location").getFirst();
            url = new URL(link);
            http = (HttpURLConnection) url.openConnection();
            header = http.getHeaderFields();
        }

        InputStream input = http.getInputStream();
        byte[] buffer = new byte[4096];
        int n;
        StringBuilder content = new StringBuilder();
        while ((n = input.read(buffer)) != -1) {
            for (int x = 0; x < n; x++) {
                // Each byte becomes one char with no charset decoding, so plain ASCII text such as
                // a version line comes back as sent.
                content.append((char) buffer[x]);
            }
        }
        input.close();
        return content.toString();
    }
}
