package com.fr.stable.web;

/**
 * The facts of a session that a formula can ask for.
 */
public enum SessionInfo {
    /**
     * Renaming a constant changes what Enum.valueOf finds for its name.
     */
    SESSIONID, REPORTPATH, REMOTEADDRESS, STARTTIME, WEBTITLE
}
