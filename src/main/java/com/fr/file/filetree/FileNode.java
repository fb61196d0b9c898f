/*
 * Holds one folder entry's name and directory flag, both set by the constructor and only read
 * afterwards.
 */
package com.fr.file.filetree;

/**
 * An entry of a workspace folder.
 */
public class FileNode {
    private String name;
    private boolean directory;

    public FileNode(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }
}
