/*
 * Stores images as PNG attachments and streams stored attachments back over HTTP. addAttachment
 * turns any Image into a BufferedImage and encodes it to PNG bytes in memory. It then registers
 * those bytes with the attachment cache, together with the width and height. output looks up an
 * attachment by the id request parameter and writes its bytes under an image content type.
 */
package com.fr.web;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.general.FRLogger;
import com.fr.web.utils.WebUtils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentHelper {

    /**
     * Stores the image as a PNG attachment.
     */
    public static Attachment addAttachment(Image image) {
        // With a null observer these are -1 while the image is still loading, and the
        // BufferedImage constructor then throws.
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // ImageIO needs a RenderedImage, so other images are drawn onto an ARGB canvas of the
            // same size, which keeps their transparency.
            buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = buffered.getGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffered, "png", out);
        } catch (IOException e) {
            // The failure is only logged; whatever bytes were written, possibly none, are still
            // stored as the attachment.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return AttachmentCacheManager.addAttachment("image", "png", out.toByteArray(), width, height);
    }

    /**
     * Writes the attachment named by the id parameter; an unknown id writes nothing.
     */
    public static void output(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        Attachment attachment = id == null ? null : AttachmentSource.getAttachment(id);
        if (attachment == null) {
            return;
        }
        // The stored postfix becomes the MIME subtype, so png gives image/png.
        res.setContentType("image/" + attachment.getPostfix());
        OutputStream out = res.getOutputStream();
        out.write(attachment.getBytes());
        out.flush();
    }
}
