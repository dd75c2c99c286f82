/*
 * Part of the stand-in sign-in server (see UserAuthenticator): its settings, read with Gson from
 * the JSON file named by the system property standin.settings, or from standin-settings.json on
 * the class path. Resource files are resolved against the settings file's folder, or the working
 * directory for the default.
 */
package com.indigo.basketserver;

import com.aldavio.clientstartup.PMProperty;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Settings {

    public static class User {
        String name;
        String subID;
        String password;
        /** A pending PMStatusCode such as PASSWORD_EXPIRED, or null. */
        String status;
        String firstName;
        String lastName;
        transient List<String> pastPasswords = new ArrayList<String>();
    }

    public static class Resource {
        String file;
        String path;
        String extractPath;
    }

    boolean externalAuthentication;
    List<User> users = new ArrayList<User>();
    PMProperty policy = new PMProperty();
    List<String> basketServers = new ArrayList<String>();
    String rootDirectory;
    /** The port of the HTTP file server; 0 lets UserAuthenticatorServer take a free one. */
    int httpPort;
    List<Resource> resources = new ArrayList<Resource>();
    private transient File baseDirectory;

    public static Settings load() throws Exception {
        String path = System.getProperty("standin.settings");
        Settings settings;
        if (path != null) {
            File file = new File(path).getAbsoluteFile();
            settings = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Settings.class);
            settings.baseDirectory = file.getParentFile();
        } else {
            try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("standin-settings.json")) {
                settings = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Settings.class);
            }
            settings.baseDirectory = new File(".").getAbsoluteFile();
        }
        return settings;
    }

    File resolve(String file) {
        File f = new File(file);
        return f.isAbsolute() ? f : new File(baseDirectory, file);
    }
}
