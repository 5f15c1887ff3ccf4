package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.SerializerWriteString;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.util.Hashcypher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * <p>
 * System data access: the login of a user by PIN (PEOPLE) and the stored resources (RESOURCES:
 * receipt templates, images) read by name.
 * </p>
 */
public class DataLogicSystem extends BeanFactoryDataSingle {

    /**
     * <p>
     * La {@link Session} en cours
     * </p>
     */
    protected Session s;

    @Override
    public void init(Session s) {
        this.s = s;
    }

    /**
     * Finds the user whose stored (hashed) password is this PIN. Users without a password never
     * match.
     *
     * @param password the PIN typed
     * @return the user, or null when the PIN is nobody's
     * @throws BasicException on a database error
     */
    public final AppUser findPeopleByPassword(String password) throws BasicException {
        // Matching runs in Java, one user at a time through Hashcypher.authenticate, not in the
        // WHERE clause. ORDER BY NAME means that when several stored passwords accept the same
        // PIN, the first user by name wins.
        List<User> users = new PreparedSentence(s, "SELECT ID, NAME, APPPASSWORD, ROLE FROM PEOPLE WHERE APPPASSWORD IS NOT NULL ORDER BY NAME",
                null, User.getSerializerRead()).list();
        for (User user : users) {
            if (Hashcypher.authenticate(password, user.getPassword())) {
                // Only id, name and role are carried on; the stored password stays behind.
                return new AppUser(user.getId(), user.getName(), user.getRole());
            }
        }
        return null;
    }

    /**
     * @param name the resource's name
     * @return the resource's content, or null when there is none (or it cannot be read)
     */
    private byte[] getResource(String name) {
        try {
            Object[] record = (Object[]) new PreparedSentence(s, "SELECT CONTENT FROM RESOURCES WHERE NAME = ?",
                    SerializerWriteString.INSTANCE, new SerializerReadBasic(new Datas[]{Datas.BYTES})).find(name);
            // find gives null when no row has this name, and a row whose CONTENT is NULL also
            // gives null.
            return record == null ? null : (byte[]) record[0];
        } catch (BasicException ex) {
            // A database error is logged and becomes null, so callers handle it like a missing
            // resource.
            Logger.getLogger(DataLogicSystem.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }

    /**
     * @param sresourcename the resource's name (a receipt template...)
     * @return the resource as UTF-8 text, or null when there is none
     */
    public final String getResourceAsXML(String sresourcename) {
        byte[] content = getResource(sresourcename);
        // The bytes are always decoded as UTF-8, whatever encoding the resource was saved in.
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    /**
     * @param sresourcename the resource's name (a logo...)
     * @return the resource as an image, or null when there is none or it is not an image
     */
    public final BufferedImage getResourceAsImage(String sresourcename) {
        byte[] content = getResource(sresourcename);
        if (content == null) {
            return null;
        }
        try {
            // ImageIO.read returns null when no reader recognises the bytes, so content that is
            // not an image also gives null.
            return ImageIO.read(new ByteArrayInputStream(content));
        } catch (IOException ex) {
            Logger.getLogger(DataLogicSystem.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }
}
