/*
 * A helper that makes sure a folder and a file inside it exist. It returns null when either cannot
 * be made and lets createNewFile's IOException reach the caller.
 */
package com.cyvidor.hongdapay.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Makes dir (with its parents) if needed and returns the file name inside it, creating it when
     * it does not exist yet. Returns null when the folder cannot be made.
     */
    public static File createFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        // An existing directory skips mkdirs. If dir names an existing plain file, mkdirs fails
        // and null is returned.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        // An existing file is returned as it is; it is not emptied.
        if (!file.exists() && !file.createNewFile()) {
            return null;
        }
        return file;
    }
}
