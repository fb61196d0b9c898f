package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.UUID;

public class AttachmentCacheManager {

    /**
     * Stores a new attachment under an id from the registered AttachmentIDCreator, a plain UUID
     * when none is registered.
     */
    public static Attachment addAttachment(String name, String postfix, byte[] content, int width, int height) {
        // Looked up on every call, so a creator registered later is used from then on.
        AttachmentIDCreator creator = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class);
        String id = creator == null ? UUID.randomUUID().toString() : creator.createID();
        Attachment attachment = new Attachment(id, name, postfix, content, width, height);
        // An attachment already stored under the same id is replaced.
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }
}
