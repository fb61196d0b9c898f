package com.fr.stable;

/**
 * Gives new attachments their ids.
 */
public interface AttachmentIDCreator {

    /**
     * ReportServlet.init registers one in StableFactory as "AttachmentIDCreator".
     */
    String createID();
}
