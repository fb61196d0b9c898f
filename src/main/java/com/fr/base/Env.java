package com.fr.base;

import com.fr.file.filetree.FileNode;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLoader;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A workspace: a folder on disk. Folder names given to its methods are relative to it.
 */
public class Env {
    private String path;

    public Env(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the stream of folder/name, null when that file is missing
     */
    public InputStream readBean(String name, String folder) {
        try {
            // The file sits at path/folder/name inside the workspace.
            return new FileInputStream(StableUtils.pathJoin(path, folder, name));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the entries of the folder sorted by name, empty when it is missing
     */
    public FileNode[] listFile(String folder) {
        File[] files = new File(StableUtils.pathJoin(path, folder)).listFiles();
        // listFiles gives null when the folder is missing, is not a folder, or cannot be read.
        if (files == null) {
            return new FileNode[0];
        }
        // Sorted so callers see the same order whatever the file system lists; File compares by
        // path name.
        Arrays.sort(files);
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            nodes[i] = new FileNode(files[i].getName(), files[i].isDirectory());
        }
        return nodes;
    }

    /**
     * The licence check itself is the plugin loader's, for the current loader.
     */
    public void checkAndRegisterLic(FileNode node, Plugin plugin) throws Exception {
        PluginLoader.getLoader().checkAndRegisterLic(node, plugin);
    }

    public void readPluginLicenses() {
        // Nothing left to do: each plugin's licence was already checked by checkAndRegisterLic.
    }
}
