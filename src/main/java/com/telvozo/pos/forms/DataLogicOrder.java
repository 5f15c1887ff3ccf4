package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerReadClass;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.SerializerWriteString;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.util.AltEncrypter;
import com.telvozo.pos.util.FilerUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * <p>
 * Cette classe permet de charger les données relatives aux commandes du call
 * center en base
 * </p>
 */
public class DataLogicOrder extends BeanFactoryDataSingle {

    /**
     * <p>
     * La {@link Session} en cours
     * </p>
     *
     */
    protected Session s;

    /**
     * <p>
     * Déclaration d'un objet de type {@link PreparedStatement} du Package
     * <strong>java.sql.PreparedStatement;</strong>
     * </p>
     *
     */
    protected PreparedStatement pstmt;

    /**
     *
     * <p>
     * Connexion à la base de données, de type {@link Connection} du Package
     * <strong>java.sql.Connection;</strong>
     * </p>
     */
    protected java.sql.Connection con;

    /**
     * <p>
     * Déclaration d'un objet de type {@link FilerUtils}
     * </p>
     *
     */
    FilerUtils m_FilerUtils = FilerUtils.getInstance();

    /**
     * <p>
     * Déclaration d'un objet de type {@link DataLogicSales}
     * </p>
     *
     */
    private DataLogicSales m_dlSales = null;

    /**
     *
     * <p>
     * Début de la requête commune de chargement des tickets
     * </p>
     */
    private String requestTicket;

    /**
     * <p>
     * Fonction Constructeur
     * </p>
     *
     * @throws java.sql.SQLException redonne les erreurs SQL
     */
    public DataLogicOrder() throws SQLException {

        // Loads the properties file named by FilerUtils and opens the JDBC connection before the
        // sales helper is created; a SQLException here leaves the object unbuilt.
        AppConfig config = new AppConfig(m_FilerUtils.getFileProperties());
        initializer(config);

        m_dlSales = new DataLogicSales();

    }//Fin Fonction 

    /**
     * <p>
     * Fonction Constructeur
     * </p>
     *
     * @param config {@link AppConfig} charge les données relatives aux configurations
     * <br>
     * @throws java.sql.SQLException redonne les erreurs SQL
     */
    public DataLogicOrder(AppConfig config) throws SQLException {

        // With a null config the object keeps no connection and no DataLogicSales, so the load
        // methods later skip customer lookup because m_dlSales stays null.
        if (config == null) {
            return;
        }
        initializer(config);
        m_dlSales = new DataLogicSales();

    }//Fin Fonction 

    /**
     * <p>
     * Fonction Constructeur
     * </p>
     *
     * @param db_url {@link String} url de connection
     * @param db_user {@link String} nom d'utilisateur de la base de donnée
     * @param db_password {@link String} mot de passe de la base de donnée
     * @throws SQLException redonne les erreurs SQl
     */
    public DataLogicOrder(String db_url, String db_user, String db_password) throws SQLException {

        // This path opens only the JDBC connection; m_dlSales stays null, so tickets loaded
        // through this instance never get their customer filled in.
        initConnection(db_url, db_user, db_password);
    }

    /**
     * <p>
     * <strong>initConnection(String db_url, String db_user, String
     * db_password)</strong> <br>
     * Etablit la connection à la base de donnée . <br>
     * </p>
     *
     * @param db_url {@link String} url de connection
     * @param db_user {@link String} nom d'utilisateur de la base de donnée
     * @param db_password {@link String} mot de passe de la base de donnée
     * @throws SQLException redonne les erreurs SQl
     */
    private void initConnection(String db_url, String db_user, String db_password) throws SQLException {

        // The connection is stored in con and is separate from the Session given to init; the
        // queries in this class run through the Session, not through con.
        con = DriverManager.getConnection(db_url, db_user, db_password);

    }//Fin Fonction

    /**
     * <p>
     * <strong>initializer(AppConfig config)</strong> <br>
     * Lit la configuration, déchiffre le mot de passe si besoin et ouvre la
     * connexion
     * </p>
     *
     * @param config le fichier de configuration {@link AppConfig} <br>
     * @throws SQLException redonne les erreurs SQl
     */
    private void initializer(AppConfig config) throws SQLException {
        // The configuration must be loaded before reading properties, otherwise every getProperty
        // returns what the unloaded AppConfig holds.
        config.load();
        String db_user, db_url, db_password;
        db_user = config.getProperty("db.user");
        db_url = config.getProperty("db.URL");
        db_password = config.getProperty("db.password");
        // Only a password prefixed with "crypt:" is decrypted, and only when a user name is
        // present, because the cipher key is built from the user name; a plain password is passed
        // through unchanged.
        if (db_user != null && db_password != null && db_password.startsWith("crypt:")) {
            AltEncrypter cypher = new AltEncrypter("cypherkey" + db_user);
            // substring(6) drops exactly the six characters of the "crypt:" prefix before
            // decrypting.
            db_password = cypher.decrypt(db_password.substring(6));
        }
        initConnection(db_url, db_user, db_password);

    }//Fin Fonction

    /**
     * <p>
     * Fonction init <br>
     * enregistre la session et prépare la requête commune de chargement des
     * tickets
     * </p>
     *
     * @param s la {@link Session} en cours
     */
    @Override
    public void init(Session s) {
        // init must run before any load or update method, because they all use s and
        // requestTicket, which are null until this point.
        this.s = s;
        if (m_dlSales != null) {
            m_dlSales.init(s);
        }

        // The shared SELECT ends with a trailing space so each caller can append its WHERE clause
        // directly. AppLocal.SQLFunction wraps nullable columns so that a missing customer,
        // address or table reads as -1 and a missing invoice or original ticket reads as 0. The
        // join on caisse uses T.caisse <> C.ID, so combined with the caller's C.token filter it
        // keeps tickets from tills other than the current one.
        this.requestTicket = "SELECT T.ID, T.TICKETTYPE, T.TICKETID, T.type, T.modePayment, T.tempsLv, R.DATENEW, R.MONEY, R.ATTRIBUTES, P.ID, P.NAME, "
                + AppLocal.SQLFunction + "(T.CUSTOMER, -1) as CUSTOMER, T.STATUS, T.total, " + AppLocal.SQLFunction + "(T.address, -1) as address,T.numero_order, " + AppLocal.SQLFunction + "(T.idTable, -1) as idTable, T.discount, T.typediscount, T.bipper, T.transferred, T.reason_cancel, " + AppLocal.SQLFunction +
                "(T.invoice , 0) as invoice , PL.ID as ID_LIVREUR, PL.NAME as NAME_LIVREUR, " + AppLocal.SQLFunction +
                "(T.canceled_ticket_id_Int,0) as OrigineTicket,T.accepted "
                + "FROM RECEIPTS R JOIN TICKETS T ON R.ID = T.ID JOIN caisse C ON T.caisse <> C.ID LEFT OUTER JOIN PEOPLE P ON T.PERSON = P.ID LEFT OUTER JOIN PEOPLE PL ON T.livreur = PL.ID ";
    }//Fin Fonction

    /**
     *
     * <p>
     * Fonction permettant de charger les commandes call center en attente
     * </p>
     *
     * @return List<TicketInfo> liste de ticket {@link TicketInfo}
     * @throws com.telvozo.basic.BasicException redonne les erreurs de fonction
     */
    public final List<TicketInfo> loadCallCenter() throws BasicException {

        // Pending, unpaid call-center orders of the other tills, newest first; the single
        // parameter is the current till token.
        List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
                + "WHERE C.token = ? AND paid = 0 AND STATUS = 'pending' AND T.is_agent_callcenter = 1 ORDER BY R.DATENEW desc ", SerializerWriteString.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(AppLocal.token);
        // A customer id of -1 comes from the SQL default for a null customer, so those tickets get
        // a null customer instead of a lookup.
        for (TicketInfo ticket : tickets) {
            if (ticket != null && m_dlSales != null) {
                int customerid = ticket.getCustomerId();
                ticket.setCustomer(customerid == -1
                        ? null
                        : m_dlSales.loadCustomerExt(customerid));
            }
        }

        return tickets;

    }

    /**
     *
     * <p>
     * Fonction permettant de charger les commandes call center en attente non
     * encore notifiées
     * </p>
     *
     * @return List<TicketInfo> liste de ticket {@link TicketInfo}
     * @throws com.telvozo.basic.BasicException redonne les erreurs de fonction
     */
    public final List<TicketInfo> loadTicketCallCenter() throws BasicException {

        // Same as loadCallCenter but limited to orders whose notified flag is still 0, so
        // setTicketCallCenterNotify(true) removes them from this list.
        List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
                + "WHERE C.token = ? AND paid = 0 AND STATUS = 'pending' AND T.is_agent_callcenter = 1 AND T.is_notified_callcenter = 0 ORDER BY R.DATENEW desc ", SerializerWriteString.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(AppLocal.token);
        for (TicketInfo ticket : tickets) {
            if (ticket != null && m_dlSales != null) {
                int customerid = ticket.getCustomerId();
                ticket.setCustomer(customerid == -1
                        ? null
                        : m_dlSales.loadCustomerExt(customerid));
            }
        }

        return tickets;

    }

    /**
     *
     * <p>
     * Fonction permettant de charger les commandes call center livrées et non
     * payées
     * </p>
     *
     * @return List<TicketInfo> liste de ticket {@link TicketInfo}
     * @throws com.telvozo.basic.BasicException redonne les erreurs de fonction
     */
    public final List<TicketInfo> loadDecaissementCallCenter() throws BasicException {

        // Delivered ('livre') but unpaid call-center orders of the other tills, newest first.
        List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
                + "WHERE C.token = ? AND paid = 0 AND STATUS = 'livre' AND T.is_agent_callcenter = 1 ORDER BY R.DATENEW desc ", SerializerWriteString.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(AppLocal.token);
        for (TicketInfo ticket : tickets) {
            if (ticket != null && m_dlSales != null) {
                int customerid = ticket.getCustomerId();
                ticket.setCustomer(customerid == -1
                        ? null
                        : m_dlSales.loadCustomerExt(customerid));
            }
        }

        return tickets;

    }

    /**
     *
     * <p>
     * Fonction permettant de charger les commandes call center livrées et non
     * payées d'un utilisateur
     * </p>
     *
     * @param user identifiant de l'utilisateur
     * @return List<TicketInfo> liste de ticket {@link TicketInfo}
     * @throws com.telvozo.basic.BasicException redonne les erreurs de fonction
     */
    public final List<TicketInfo> loadDecaissementByUser(final String user) throws BasicException {

        // Parameters are positional: 1 is the till token and 2 the person id matched against P.ID,
        // so the order in writeValues must follow the order of the placeholders.
        List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
                + "WHERE C.token = ?  AND P.ID = ? AND paid = 0 AND STATUS = 'livre' AND T.is_agent_callcenter = 1 ORDER BY R.DATENEW desc ", SerializerWriteParams.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setString(1, AppLocal.token);
                setString(2, user);
            }
        });
        for (TicketInfo ticket : tickets) {
            if (ticket != null && m_dlSales != null) {
                int customerid = ticket.getCustomerId();
                ticket.setCustomer(customerid == -1
                        ? null
                        : m_dlSales.loadCustomerExt(customerid));
            }
        }

        return tickets;

    }

    /**
     *
     * <p>
     * Fonction permettant de charger les commandes call center en livraison et
     * en attente d'un utilisateur
     * </p>
     *
     * @param user identifiant de l'utilisateur
     * @return List<TicketInfo> liste de ticket {@link TicketInfo}
     * @throws com.telvozo.basic.BasicException redonne les erreurs de fonction
     */
    public final List<TicketInfo> loadCallCenterByUser(final String user) throws BasicException {

        // Adds type 'En Livraison' to the pending filter, so only orders out for delivery for this
        // person are returned.
        List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
                + "WHERE C.token = ? AND P.ID = ? AND paid = 0 AND type ='En Livraison' AND STATUS = 'pending' AND T.is_agent_callcenter = 1 ORDER BY R.DATENEW desc ", SerializerWriteParams.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setString(1, AppLocal.token);
                setString(2, user);
            }
        });
        for (TicketInfo ticket : tickets) {
            if (ticket != null && m_dlSales != null) {
                int customerid = ticket.getCustomerId();
                ticket.setCustomer(customerid == -1
                        ? null
                        : m_dlSales.loadCustomerExt(customerid));
            }
        }

        return tickets;

    }

    /**
     *
     * <p>
     * Fonction permettant de marquer comme notifiées (ou non) les commandes call
     * center en attente des autres caisses
     * </p>
     *
     * @param b valeur du drapeau de notification
     * @throws com.telvozo.basic.BasicException redonne les erreurs de fonction
     */
    public void setTicketCallCenterNotify(boolean b) throws BasicException {

        // Sets the notified flag on every pending, unpaid call-center ticket whose till is not the
        // one holding the current token; tickets of the current till are never touched.
        new PreparedSentence(s, "UPDATE TICKETS T SET T.is_notified_callcenter = ? WHERE T.caisse NOT IN (SELECT C.ID FROM caisse C WHERE C.token = ? ) AND T.paid = 0 AND T.STATUS = 'pending' AND T.is_agent_callcenter = 1", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setBoolean(1, b);
                setString(2, AppLocal.token);
            }
        });

    }

    /**
     *
     * <p>
     * Fonction permettant d'accepter une commande
     * </p>
     *
     * @param id identifiant du ticket
     * @throws com.telvozo.basic.BasicException redonne les erreurs de fonction
     */
    public void acceptOrder(String id) throws BasicException {

        // Marks a single ticket as accepted by its ID; an unknown id updates no row and raises
        // nothing.
        new PreparedSentence(s, "UPDATE TICKETS  SET accepted = 1 WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setString(1, id);
            }
        });

    }

}//Fin classe
