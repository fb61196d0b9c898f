package com.fr.plugin.context.hotdeploy;

/**
 * A task a plugin runs through its context.
 */
public interface RecoverableTask {

    /**
     * Declares no checked exceptions, so failures can only surface as unchecked ones.
     */
    void execute();
}
