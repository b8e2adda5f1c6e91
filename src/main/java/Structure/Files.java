package Structure;

import java.io.File;

public class Files {
    //The file name in the folder location; an empty location is the working directory
    public static File createFiles(String name, File location) {
        return location.toPath().resolve(name).toFile();
    }

    public static File createFiles(String name) {
        return new File(name);
    }
}
