/*
 * Anything that can report the ID of its session.
 */
package com.fr.stable.web;

public interface SessionProvider {

    String getSessionID();
}
