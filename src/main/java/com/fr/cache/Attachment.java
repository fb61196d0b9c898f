/*
 * Holds one attachment's id, name, postfix, bytes and pixel size, each set once in the constructor
 * with no setters. AttachmentCacheManager builds these objects, and AttachmentSource keeps them by
 * id.
 */
package com.fr.cache;

/**
 * A file kept in memory for the browser to fetch by id, such as an image.
 */
public class Attachment {
    private String id;
    private String name;
    private String postfix;
    private byte[] bytes;
    private int width;
    private int height;

    public Attachment(String id, String name, String postfix, byte[] bytes, int width, int height) {
        this.id = id;
        this.name = name;
        this.postfix = postfix;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPostfix() {
        return postfix;
    }

    /**
     * Returns the stored array itself rather than a copy, so a change to it changes the
     * attachment.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
