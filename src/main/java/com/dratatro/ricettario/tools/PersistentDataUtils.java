package com.dratatro.ricettario.tools;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.models.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the logged-in user on the device, serialized into a file of the app's files directory.
 */
public class PersistentDataUtils {
    private static final String CURRENT_USER_FILE = "current_user";

    /**
     * Returns null when no user is saved.
     */
    public static User getCurrentUser() {
        return (User) readObject(CURRENT_USER_FILE);
    }

    /**
     * Null clears the saved user.
     */
    public static void saveCurrentUser(User user) {
        writeObject(CURRENT_USER_FILE, user);
    }

    /**
     * Returns what writeObject saved under the name, or null when nothing is saved or it cannot
     * be read.
     */
    static Object readObject(String name) {
        File file = new File(KenwoodApp.getInstance().getFilesDir(), name);
        if (!file.exists()) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null deletes what is saved under the name.
     */
    static void writeObject(String name, Serializable object) {
        File file = new File(KenwoodApp.getInstance().getFilesDir(), name);
        if (object == null) {
            file.delete();
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
