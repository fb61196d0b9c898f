/*
 * As interface fields these are implicitly public static final.
 */
package com.fr.general.privilege;

public interface PrivilegeConstants {

    String USER_UNLOGIN = "unlogin";
    String ROLE_UNKNOWN = "unknown";
    String ROLE_UNDEFINED = "undefined";
}
