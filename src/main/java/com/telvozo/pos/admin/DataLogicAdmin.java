package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.SerializerWriteString;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.BeanFactoryDataSingle;

import java.util.List;

/**
 * <p>
 * Data access of the users page: the users (PEOPLE), their roles (ROLES) and their permissions
 * (PEOPLE_PERMISSIONS). Role "0" is the super user's role, which only a super user sees.
 * </p>
 */
public class DataLogicAdmin extends BeanFactoryDataSingle {

    /**
     * <p>
     * La {@link Session} en cours
     * </p>
     */
    protected Session s;

    /**
     * The column order matches what User.getSerializerRead reads. The trailing space lets WHERE or
     * ORDER BY be appended directly.
     */
    private static final String USER_SELECT = "SELECT ID, NAME, APPPASSWORD, ROLE FROM PEOPLE ";

    @Override
    public void init(Session s) {
        this.s = s;
    }

    /**
     * @return every user, the super users included, by name
     * @throws BasicException on a database error
     */
    public final List<User> getAllUsers() throws BasicException {
        return new PreparedSentence(s, USER_SELECT + "ORDER BY NAME", null, User.getSerializerRead()).list();
    }

    /**
     * @return the users whose role is not the super user's, by name
     * @throws BasicException on a database error
     */
    public final List<User> getUsers() throws BasicException {
        // The role is compared as the string '0', so super users are left out of the lists shown
        // to other users.
        return new PreparedSentence(s, USER_SELECT + "WHERE ROLE <> '0' ORDER BY NAME", null, User.getSerializerRead()).list();
    }

    /**
     * @return every role, the super user's included
     * @throws BasicException on a database error
     */
    public final List<RoleInfo> getAllRoles() throws BasicException {
        return new PreparedSentence(s, "SELECT ID, NAME FROM ROLES ORDER BY ID", null, RoleInfo.getSerializerRead()).list();
    }

    /**
     * @return the roles that can be given by a user who is not a super user (all but role "0")
     * @throws BasicException on a database error
     */
    public final List<RoleInfo> getRoles() throws BasicException {
        return new PreparedSentence(s, "SELECT ID, NAME FROM ROLES WHERE ID <> '0' ORDER BY ID", null, RoleInfo.getSerializerRead()).list();
    }

    /**
     * @param idUser the user's id
     * @return the permissions given to the user
     * @throws BasicException on a database error
     */
    public final List<Permission> getPermissionByUser(String idUser) throws BasicException {
        return new PreparedSentence(s, "SELECT ID, NAME FROM PEOPLE_PERMISSIONS WHERE PEOPLE = ? ORDER BY ID",
                SerializerWriteString.INSTANCE, Permission.getSerializerRead()).list(idUser);
    }

    /**
     * @param idUser the user's id
     * @param idPermission the permission's id ("3" cancel an order...)
     * @return true when the user has been given the permission
     * @throws BasicException on a database error
     */
    public final boolean hasPermission(final String idUser, final String idPermission) throws BasicException {
        // Only whether a row exists for this user and permission pair counts; the Permission
        // object that is read is dropped.
        return new PreparedSentence(s, "SELECT ID, NAME FROM PEOPLE_PERMISSIONS WHERE PEOPLE = ? AND ID = ?",
                SerializerWriteParams.INSTANCE, Permission.getSerializerRead()).find(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setString(1, idUser);
                setString(2, idPermission);
            }
        }) != null;
    }

    /**
     * Stores a new user (its id already set) with its permissions.
     *
     * @param user the new user
     * @param permissions the permissions it is given
     * @param idCurrentUser the id of the logged-in user, kept as the one who last changed the user
     * @throws BasicException on a database error
     */
    public final void addUser(final User user, List<Permission> permissions, final String idCurrentUser) throws BasicException {
        // No id is generated here. The caller sets it beforehand, and the same id keys the
        // permission rows.
        new PreparedSentence(s, "INSERT INTO PEOPLE (ID, NAME, APPPASSWORD, ROLE, MODIFIED_BY) VALUES (?, ?, ?, ?, ?)",
                SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setString(1, user.getId());
                setString(2, user.getName());
                setString(3, user.getPassword());
                setString(4, user.getRole());
                setString(5, idCurrentUser);
            }
        });
        // Permissions are inserted after the PEOPLE row and keyed by the same user id.
        insertPermissions(user.getId(), permissions);
    }

    /**
     * Stores the name, password and role of an existing user and replaces its permissions.
     *
     * @param user the user
     * @param permissions the permissions it now has
     * @param idCurrentUser the id of the logged-in user, kept as the one who last changed the user
     * @throws BasicException on a database error
     */
    public final void updateUser(final User user, List<Permission> permissions, final String idCurrentUser) throws BasicException {
        new PreparedSentence(s, "UPDATE PEOPLE SET NAME = ?, APPPASSWORD = ?, ROLE = ?, MODIFIED_BY = ? WHERE ID = ?",
                SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setString(1, user.getName());
                setString(2, user.getPassword());
                setString(3, user.getRole());
                setString(4, idCurrentUser);
                setString(5, user.getId());
            }
        });
        // Permissions are replaced, not merged: every row for the user is deleted, then the given
        // list is inserted. A permission missing from the list is revoked, and an empty list
        // leaves the user with none.
        deletePermissions(user.getId());
        insertPermissions(user.getId(), permissions);
    }

    /**
     * Removes a user and its permissions. Its tickets keep its id.
     *
     * @param idUser the user's id
     * @throws BasicException on a database error
     */
    public final void deleteUser(String idUser) throws BasicException {
        // Permissions are removed first, so none is left for an id that is no longer in PEOPLE.
        deletePermissions(idUser);
        new PreparedSentence(s, "DELETE FROM PEOPLE WHERE ID = ?", SerializerWriteString.INSTANCE).exec(idUser);
    }

    private void deletePermissions(String idUser) throws BasicException {
        new PreparedSentence(s, "DELETE FROM PEOPLE_PERMISSIONS WHERE PEOPLE = ?", SerializerWriteString.INSTANCE).exec(idUser);
    }

    private void insertPermissions(final String idUser, List<Permission> permissions) throws BasicException {
        // One statement serves every permission. An empty list runs no insert.
        PreparedSentence insert = new PreparedSentence(s, "INSERT INTO PEOPLE_PERMISSIONS (PEOPLE, ID, NAME) VALUES (?, ?, ?)",
                SerializerWriteParams.INSTANCE);
        for (final Permission permission : permissions) {
            insert.exec(new DataParams() {
                @Override
                public void writeValues() throws BasicException {
                    setString(1, idUser);
                    setString(2, permission.getId());
                    // The permission's name is stored in each row next to its id.
                    setString(3, permission.getName());
                }
            });
        }
    }
}
