package com.telvozo.pos.util;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

/**
 * Makes thumbnails of a fixed size, with a default picture read from the classpath for items that
 * have none.
 */
public class ThumbNailBuilder {

    private final int m_width;
    private final int m_height;
    /**
     * The default picture scaled to the thumbnail size; null when the resource is missing.
     */
    private Image m_imgdefault;

    /**
     * @param width thumbnail width in pixels
     * @param height thumbnail height in pixels
     * @param defaultImage classpath path of the default picture, e.g.
     * "com/telvozo/images/package.png"
     */
    public ThumbNailBuilder(int width, int height, String defaultImage) {
        m_width = width;
        m_height = height;
        m_imgdefault = null;
        // A missing resource gives a null URL and leaves no default picture, and no warning is
        // logged.
        URL url = ThumbNailBuilder.class.getClassLoader().getResource(defaultImage);
        if (url != null) {
            try {
                Image img = ImageIO.read(url);
                // ImageIO.read returns null when no reader handles the file's format, so an
                // unreadable picture also leaves no default.
                if (img != null) {
                    m_imgdefault = img.getScaledInstance(m_width, m_height, Image.SCALE_SMOOTH);
                }
            } catch (IOException ex) {
                Logger.getLogger(ThumbNailBuilder.class.getName()).log(Level.WARNING, null, ex);
            }
        }
    }
}
