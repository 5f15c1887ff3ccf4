/*
 * Manages point-of-sale user accounts: it lists users as buttons, shows the selected user's name,
 * role, password state and five permission checkboxes, and adds, updates or deletes users through
 * DataLogicAdmin. The host calls init first to fetch the data beans and create the lists, then
 * activate, which loads roles before building the catalog. loadCatalog rebuilds the button list
 * and passes control to loadUser, which copies one user into the form and marks it as userCurrent.
 * The save, delete, add and password handlers read and change the shared state of userCurrent,
 * newElement, m_sPassword and listPermission. After each change that succeeds, the handlers reload
 * the catalog.
 */
package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.Hashcypher;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

public  class UserPanel extends JPanel implements JPanelView , BeanFactoryApp{
 
    /**
     * Set in init; it supplies the data beans and the logged-in user, whose role and id steer the
     * loading, the save and the delete rules.
     */
    protected AppView m_App ;
    /**
     * Holds the ActionListeners registered through addActionListener and removed through
     * removeActionListener.
     */
    protected EventListenerList listeners = new EventListenerList();
    
    
    private DataLogicAdmin m_dlUser;
    protected DataLogicSystem dlSystem;
    protected User userCurrent;
    
    /**
     * Set true when a stored user is loaded and false by the add button; the save handler does not
     * read it.
     */
    protected Boolean existElement;
    /**
     * Chooses the save path: true inserts a new user with a fresh UUID, false updates userCurrent.
     * jAdd sets it true and loadUser sets it back to false.
     */
    protected Boolean newElement;
    
    /**
     * Filled in activate and read by loadUser to pick the matching combo item, so activate must
     * run before any user is loaded.
     */
    protected List<RoleInfo> listRoles;
    
    private DirtyManager m_Dirty;
    /**
     * Pending password written into the user on the next save. loadUser takes it from the stored
     * user, jBtnPwd replaces it, and both jBtnDeletePwd and jAdd set it to null.
     */
    private String m_sPassword;
    
    /**
     * Permissions of the form. loadUser fills it from storage, and the save handler rebuilds it
     * from the checkboxes before it is sent to addUser or updateUser.
     */
    private List<Permission> listPermission;
    /**
     * The users behind the buttons; users.get(i) and btnsUser.get(i) always refer to the same
     * user, because loadCatalog fills both lists in one loop.
     */
    private List<User> users;
    private final JFlowPanel flowpanel;
    List<JButton> btnsUser;
    /**
     * Position in users of the user that loadCatalog selects; it resets to 0 on each reload.
     */
    private int indexUser;
    /**
     * Count of loaded users whose role is "1"; the delete handler refuses to remove a role-"1"
     * user while this is 1.
     */
    private int numManager;
    
    /** Creates new form UserPanel */
    public UserPanel() {
        // Must come first: it creates jPanelTitle and the other components that the next lines and
        // later methods use.
        initComponents();
        flowpanel = new JFlowPanel();
        jPanelTitle.setLayout(new FlowLayout(FlowLayout.LEFT));
    }
    
    
    /**
     * Rebuilds the user catalog. It loads the users, counts those with role "1", creates one
     * button per user in a new flow panel, and then reselects the previous user. Throws
     * BasicException when the user query fails. Needs init to have run, because btnsUser is
     * created there.
     */
    public void loadCatalog() throws BasicException {
             
        indexUser = 0;
        // A logged-in user with role "0" gets getAllUsers; any other role gets the list that
        // getUsers returns.
        if ("0".equals(m_App.getAppUserView().getUser().getRole())) {
            users = m_dlUser.getAllUsers();
        } else {
            users = m_dlUser.getUsers();
        }
        numManager = 0;
        for (User user : users) {
            if ("1".equals(user.getRole())) {
                numManager++;
            }
        }
        // Clears both the button list and the panel so that a reload does not stack old buttons
        // next to the new ones.
        btnsUser.clear();
        flowpanel.removeAll();
        for (User user : users) {
            JButton btn = new JButton();
            btn.setText(user.getName());
            btn.setPreferredSize(new Dimension(180, 60));
            btn.setFocusPainted(false);
            btn.setFocusable(true);
            btn.setRequestFocusEnabled(true);
            btn.setHorizontalAlignment(SwingConstants.CENTER);
            btn.setHorizontalTextPosition(SwingConstants.RIGHT);
            btn.setVerticalTextPosition(SwingConstants.CENTER);
            btn.setContentAreaFilled(true);
            btn.setBorderPainted(false);
            btn.setOpaque(true);
            btn.setRolloverEnabled(true);
            btn.setForeground(Color.BLACK);
            btn.setBackground(new Color(129, 207, 224));

            // The listener captures this loop's user and button, so each click loads exactly the
            // user that the button shows.
            btn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    loadUser(user, btn);
                }
            });
            flowpanel.add(btn);
            btnsUser.add(btn);
        }

        // The panel's children changed while it may already be visible, so layout and painting are
        // requested again.
        flowpanel.revalidate();
        flowpanel.repaint();

        userScroll.getViewport().setView(flowpanel);

        // Keeps the selection across reloads by matching ids. For example, if userCurrent has the
        // id of users.get(2), then indexUser becomes 2 and that user is loaded again. When no id
        // matches, for instance after a delete, indexUser stays 0 and the first user is shown. An
        // empty list loads nobody and leaves the form as it was.
        if (users.size() > 0) {
            if (userCurrent != null) {
                for (int i = 0; i < users.size(); i++) {
                    if (userCurrent.getId().equals(users.get(i).getId())) {
                        indexUser = i;
                        break;
                    }
                }
            }

            loadUser(users.get(indexUser), btnsUser.get(indexUser));
        }
     }
    

    /**
     * Copies user into the form and makes it userCurrent. It rebuilds the action buttons, sets the
     * password button, name, role and permission checkboxes, and highlights btnUser. A null user
     * changes nothing. btnUser must be one of btnsUser for the highlight to show in the list.
     */
    public void loadUser(User user, JButton btnUser) {
        if (user != null) {
            // Rebuilding jPersist keeps Save first and Add last; the Delete button is left out for
            // a user whose role is "0". With one GridLayout row the remaining buttons split the
            // width.
            jPersist.removeAll();
            jPersist.add(jSave);
            if (!"0".equals(user.getRole())) { 
                jPersist.add(jDelete);
            }
            jPersist.add(jAdd);
            jPersist.revalidate();                   
            jPersist.repaint();
            // Leaving add mode here means the next Save updates this user instead of inserting a
            // new one.
            existElement = true;
            newElement = false;
            userCurrent = user;          
            
            m_sPassword = user.getPassword(); 
            
            
            // The delete-password button shows only when the stored password is not null.
            if (m_sPassword != null) {
                jBtnDeletePwd.setVisible(true);
            } else {
                jBtnDeletePwd.setVisible(false);
            }
              
            m_jName.setText(user.getName());
            // The role whose ID matches is selected. If no role in listRoles matches, the combo
            // keeps its previous selection.
            for (RoleInfo role : listRoles) {
                if (userCurrent.getRole().equals(role.getID())) {
                    m_jRole.setSelectedItem(role);
                }
            }
            // All checkboxes are cleared before the stored permissions are applied, so rights from
            // the previously shown user do not carry over.
            listPermission.clear();
            jCheckBoxDrawer.setSelected(false);
            jCheckBoxLock.setSelected(false);
            jCheckBoxPromotion.setSelected(false);
            jCheckBoxCancel.setSelected(false);
            jCheckBoxTransfert.setSelected(false);
            
            // If the query fails, the error is logged and listPermission stays the empty list
            // cleared above, so every checkbox stays unticked.
            try {
                listPermission = m_dlUser.getPermissionByUser(userCurrent.getId());
            } catch (BasicException ex) {
                Logger.getLogger(UserPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            // Permission ids "0" to "4" map to the drawer, lock, promotion, cancel and transfer
            // checkboxes; any other id is ignored.
            for (Permission permission : listPermission) {
                switch (permission.getId()) {
                    case "0":
                        jCheckBoxDrawer.setSelected(true);        
                        break;
                    case "1":
                        jCheckBoxLock.setSelected(true);        
                        break; 
                    case "2":
                        jCheckBoxPromotion.setSelected(true);   
                        break; 
                    case "3":
                        jCheckBoxCancel.setSelected(true);      
                        break;    
                    case "4":
                        jCheckBoxTransfert.setSelected(true);      
                        break;                         
                    default:
                        break;
                }
            }

            // Every button is reset to the light colour before the chosen one gets the darker
            // colour, so only one button looks selected.
            for (JButton btn : btnsUser) {
                btn.setBackground(new Color(129, 207, 224));
            }
            btnUser.setBackground(new Color(89, 171, 227));
        }

    }
    
    
    
    /**
     * Forwards to setEnabled on this panel only.
     */
    public void setComponentEnabled(boolean value)
    {
        setEnabled(value);
    }
    
    public void addActionListener(ActionListener l)
    {
        listeners.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l)
    {
        listeners.remove(ActionListener.class, l);
    }

    private void selectCategoryPanel(final int supplementID)
    {
      
         
    }

    private void selectIndicatorPanel(Icon icon,String label,String texttip)
    {
        CardLayout cl = (CardLayout)(jPanelUsers.getLayout());
        cl.show(jPanelUsers, "subcategories");
    }

    private void selectIndicatorCategories()
    {
        CardLayout cl = (CardLayout)(jPanelUsers.getLayout());
        cl.show(jPanelUsers, "rootcategories");
    }
    
    @Override
    public String getTitle()
    {
       return "Gestion clients";
    }
    
    @Override
    public void activate() throws BasicException
    {
        // Roles are chosen the same way as users in loadCatalog: a logged-in role of "0" gets
        // getAllRoles, any other role gets getRoles.
        if ("0".equals(m_App.getAppUserView().getUser().getRole())) {
            listRoles =  m_dlUser.getAllRoles();
        } else {
            listRoles =  m_dlUser.getRoles();
        }
            
        
        // The combo is refilled from listRoles with nothing selected, and the viewport is emptied
        // before loadCatalog builds a new one. listRoles has to be loaded before loadCatalog,
        // because loadUser reads it.
        m_jRole.removeAllItems();
        for (RoleInfo role : listRoles) {
            m_jRole.addItem(role);
        }
        m_jRole.setSelectedItem(null);
        
        userScroll.getViewport().setView(null);   
        loadCatalog();
     
        
         
     }
    
    @Override
    public boolean deactivate()
    {
        // Always lets the view be left; nothing is saved or checked here.
        return true;
    }
    
    /**
     * Must run before activate. It looks up the two data beans by class name and creates the lists
     * and the DirtyManager that the other methods use without null checks. A bean that cannot be
     * produced surfaces as BeanFactoryException.
     */
    @Override
    public void init(AppView app) throws BeanFactoryException
    {
        m_App = app;
        
        dlSystem = (DataLogicSystem) m_App.getBean("com.telvozo.pos.forms.DataLogicSystem");
        m_dlUser = (DataLogicAdmin) m_App.getBean("com.telvozo.pos.admin.DataLogicAdmin");
        existElement = false;
        btnsUser = new ArrayList<>();
        
        newElement = false;
        userCurrent = null;
        users = new ArrayList<>();
        listRoles = new ArrayList<>();
        m_Dirty = new DirtyManager();
        m_sPassword = null;
        listPermission = new ArrayList<>();
    } 
    
    @Override
    public Object getBean() {
        // The panel is its own bean and its own view component; getComponent also serves as the
        // parent of the delete confirmation dialog.
        return this;
    }
    
    @Override
    public JComponent getComponent() {
        return this;
    }
    
    /**
     * List model that serves the given list by index without copying it, so later changes to that
     * list show through getSize and getElementAt.
     */
    private class CategoriesListModel extends AbstractListModel
    {
        
        private final List m_aCategories;
        
        public CategoriesListModel(List aCategories)
        {
            m_aCategories = aCategories;
        }
        
        @Override
        public int getSize()
        {
            return m_aCategories.size();
        }
        
        @Override
        public Object getElementAt(int i)
        {
            return m_aCategories.get(i);
        }
        
    }
    private class SmallCategoryRenderer extends DefaultListCellRenderer
    {
        
        public SmallCategoryRenderer()
        {
        }
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Passing null to the superclass resets colours and selection styling without using
            // the value's toString. The text is then set to the user's name, and a value that is
            // not a User throws ClassCastException.
            super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
            User user = (User) value;
            setText(user.getName());
            return this;
        }
        
        
    }
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel5 = new javax.swing.JPanel();
        jManage = new javax.swing.JPanel();
        jPersist = new javax.swing.JPanel();
        jSave = new javax.swing.JButton();
        jDelete = new javax.swing.JButton();
        jAdd = new javax.swing.JButton();
        jInfoUser = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jCheckBoxLock = new javax.swing.JCheckBox();
        jCheckBoxPromotion = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        m_jRole = new javax.swing.JComboBox<>();
        jBtnPwd = new javax.swing.JButton();
        jLabel17 = new javax.swing.JLabel();
        m_jName = new javax.swing.JTextField();
        jCheckBoxCancel = new javax.swing.JCheckBox();
        jCheckBoxDrawer = new javax.swing.JCheckBox();
        jCheckBoxTransfert = new javax.swing.JCheckBox();
        jBtnDeletePwd = new javax.swing.JButton();
        jPanelUsers = new javax.swing.JPanel();
        userPane = new javax.swing.JPanel();
        userScroll = new javax.swing.JScrollPane();
        jPanel7 = new javax.swing.JPanel();
        jPanelTitle = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jPanel5.setLayout(new java.awt.BorderLayout());

        jManage.setPreferredSize(new java.awt.Dimension(200, 80));
        jManage.setLayout(new java.awt.BorderLayout());

        jPersist.setPreferredSize(new java.awt.Dimension(10, 50));
        // GridLayout(1, 0) puts all buttons in a single row of equal-width cells, so hiding Delete
        // in loadUser widens the other two.
        jPersist.setLayout(new java.awt.GridLayout(1, 0));

        jSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/telvozo/images/filesave.png"))); // NOI18N
        jSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSaveActionPerformed(evt);
            }
        });
        jPersist.add(jSave);

        jDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/telvozo/images/sale_delete.png"))); // NOI18N
        jDelete.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jDeleteActionPerformed(evt);
            }
        });
        jPersist.add(jDelete);

        jAdd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/telvozo/images/editnew.png"))); // NOI18N
        jAdd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jAddActionPerformed(evt);
            }
        });
        jPersist.add(jAdd);

        jManage.add(jPersist, java.awt.BorderLayout.NORTH);

        jPanel5.add(jManage, java.awt.BorderLayout.LINE_END);

        jInfoUser.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel9.setPreferredSize(new java.awt.Dimension(10, 50));
        jPanel1.add(jPanel9, java.awt.BorderLayout.NORTH);

        jPanel6.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        // AbsoluteLayout places each field at the fixed x, y, width and height given in its
        // AbsoluteConstraints; a width or height of -1 uses the component's preferred size.
        jPanel6.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jCheckBoxLock.setText("Déverrouillage caisse");
        jPanel6.add(jCheckBoxLock, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 240, 370, -1));

        jCheckBoxPromotion.setText("Ajouter promotion");
        jPanel6.add(jCheckBoxPromotion, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 270, 270, -1));

        jLabel3.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jLabel3.setText("Nom");
        jLabel3.setMaximumSize(new java.awt.Dimension(140, 25));
        jLabel3.setMinimumSize(new java.awt.Dimension(140, 25));
        jLabel3.setPreferredSize(new java.awt.Dimension(140, 25));
        jPanel6.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));

        m_jRole.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
        jPanel6.add(m_jRole, new org.netbeans.lib.awtextra.AbsoluteConstraints(192, 70, 250, 40));

        jBtnPwd.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jBtnPwd.setText("Définir un mot de passe");
        jBtnPwd.setPreferredSize(new java.awt.Dimension(79, 32));
        jBtnPwd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnPwdActionPerformed(evt);
            }
        });
        jPanel6.add(jBtnPwd, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 120, 250, -1));

        jLabel17.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jLabel17.setText("Rôle");
        jPanel6.add(jLabel17, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

        m_jName.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanel6.add(m_jName, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 20, 250, 40));

        jCheckBoxCancel.setText("Annulation commande");
        jPanel6.add(jCheckBoxCancel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 300, 230, -1));

        jCheckBoxDrawer.setText("Ouverture tiroir  caisse");
        jCheckBoxDrawer.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxDrawerActionPerformed(evt);
            }
        });
        jPanel6.add(jCheckBoxDrawer, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 210, 270, -1));

        jCheckBoxTransfert.setText("Transferer Commande");
        jPanel6.add(jCheckBoxTransfert, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 330, 230, -1));

        jBtnDeletePwd.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jBtnDeletePwd.setText("Supprimer Mot de passe");
        jBtnDeletePwd.setPreferredSize(new java.awt.Dimension(79, 32));
        jBtnDeletePwd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDeletePwdActionPerformed(evt);
            }
        });
        jPanel6.add(jBtnDeletePwd, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 160, 250, -1));

        jPanel1.add(jPanel6, java.awt.BorderLayout.CENTER);

        jInfoUser.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel5.add(jInfoUser, java.awt.BorderLayout.CENTER);

        jPanelUsers.setMaximumSize(new java.awt.Dimension(275, 600));
        jPanelUsers.setPreferredSize(new java.awt.Dimension(220, 600));
        jPanelUsers.setLayout(new java.awt.BorderLayout());

        userPane.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        userPane.setMinimumSize(new java.awt.Dimension(200, 100));
        userPane.setPreferredSize(new java.awt.Dimension(400, 130));
        userPane.setLayout(new java.awt.BorderLayout());
        userPane.add(userScroll, java.awt.BorderLayout.CENTER);

        jPanelUsers.add(userPane, java.awt.BorderLayout.CENTER);

        jPanel7.setPreferredSize(new java.awt.Dimension(10, 50));
        jPanelUsers.add(jPanel7, java.awt.BorderLayout.NORTH);

        // The user list sits on the left, the details form in the centre and the Save, Delete and
        // Add buttons on the right.
        jPanel5.add(jPanelUsers, java.awt.BorderLayout.LINE_START);

        add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanelTitle.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(0, 0, 0)));
        jPanelTitle.setPreferredSize(new java.awt.Dimension(1238, 50));

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setText("Gestion des Utilisateurs");
        jLabel1.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelTitle.add(jLabel1);

        add(jPanelTitle, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves the form. In add mode it inserts a new user; otherwise it updates userCurrent. Both
     * paths require a non-empty name and a selected role, and both reload the catalog after a
     * successful write. A BasicException from the data layer shows an error notification, and the
     * form is kept as it is.
     */
    private void jSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSaveActionPerformed
        if (newElement) {
            if (!m_jName.getText().isEmpty() && m_jRole.getSelectedItem() != null) {
                 
                userCurrent = new User();
                // A new random UUID becomes the id of the user being created.
                userCurrent.setId(UUID.randomUUID().toString());
                userCurrent.setName(m_jName.getText());
                userCurrent.setPassword(m_sPassword); 
                RoleInfo role = (RoleInfo) m_jRole.getSelectedItem();
                userCurrent.setRole(role.getID());  
                         
                listPermission.clear();
                
                // For a new user, role "1" grants all five permissions whatever the checkboxes
                // say, and role "2" always gets permission "1". For example, role "2" with only
                // Promotion ticked is stored with permissions "1" and "2".
                if(jCheckBoxDrawer.isSelected() || "1".equals((role.getID())))
                    listPermission.add(new Permission("0", "Ouverture terroir caisse"));
                
                if(jCheckBoxLock.isSelected() || "1".equals((role.getID())) || "2".equals((role.getID())) )
                    listPermission.add(new Permission("1", "Deverrouillage caisse"));
                
                if(jCheckBoxPromotion.isSelected() || "1".equals((role.getID())))
                    listPermission.add(new Permission("2", "Ajouter promotion"));
                
                if(jCheckBoxCancel.isSelected() || "1".equals((role.getID())))
                    listPermission.add(new Permission("3", "Annulation commande"));
                
                if(jCheckBoxTransfert.isSelected() || "1".equals((role.getID())))
                    listPermission.add(new Permission("4", "Transferer commande"));
                  
                try {
                    // The logged-in user's id is passed with the new user and its permissions.
                    m_dlUser.addUser(userCurrent, listPermission, m_App.getAppUserView().getUser().getId());
                    new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Utilisateur Ajouté.", 1500, NPosition.CENTER);                     
                    // loadCatalog finds the new user by its id and loads it, which also clears
                    // newElement.
                    loadCatalog();
                } catch (BasicException ex) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);                     
                }

            } else {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de préciser tous les champs.", 1500, NPosition.CENTER); 
            }
        } else {
            // The update path assumes userCurrent was set by loadUser. Unlike the insert path, it
            // stores exactly the ticked checkboxes, with no role-based grants.
            if (!m_jName.getText().isEmpty() && m_jRole.getSelectedItem() != null) {
                 
                userCurrent.setName(m_jName.getText());
                userCurrent.setPassword(m_sPassword); 
                // When the user being edited is the logged-in user, the role choice is ignored and
                // the stored role is kept.
                if(!userCurrent.getId().equals(m_App.getAppUserView().getUser().getId())) {
                    RoleInfo role = (RoleInfo) m_jRole.getSelectedItem();
                    userCurrent.setRole(role.getID());  
                }        
                    
                listPermission.clear();
                
                if(jCheckBoxDrawer.isSelected())
                    listPermission.add(new Permission("0", "Ouverture terroir caisse"));
                
                if(jCheckBoxLock.isSelected())
                    listPermission.add(new Permission("1", "Deverrouillage caisse"));
                
                if(jCheckBoxPromotion.isSelected())
                    listPermission.add(new Permission("2", "Ajouter promotion"));
                
                if(jCheckBoxCancel.isSelected())
                    listPermission.add(new Permission("3", "Annulation commande"));
                
                if(jCheckBoxTransfert.isSelected())
                    listPermission.add(new Permission("4", "Transferer commande"));
                
                  
                try {
                    m_dlUser.updateUser(userCurrent, listPermission, m_App.getAppUserView().getUser().getId());
                    new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Utilisateur modifié.", 1500, NPosition.CENTER);                     
                    loadCatalog();
                } catch (BasicException ex) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);                     
                }

            } else {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de préciser tous les champs.", 1500, NPosition.CENTER); 
            }
        }
    }//GEN-LAST:event_jSaveActionPerformed

    private void jDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDeleteActionPerformed
        if (userCurrent != null) {
             
            // Refuses to delete the last role-"1" user, counted as numManager by the most recent
            // loadCatalog.
            if ("1".equals(userCurrent.getRole()) && numManager == 1) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Vous ne pouvez pas supprimer le dernier manager.", 1500, NPosition.CENTER);                    
            } else {
                int dialogButton = JOptionPane.YES_NO_OPTION;
                int dialogResult = JOptionPane.showConfirmDialog(getComponent(), "Êtes-vous sûr de vouloir supprimer cet utilisateur?", "Suppression", dialogButton);
                // A result of 0 is JOptionPane.YES_OPTION; No or closing the dialog deletes
                // nothing.
                if(dialogResult == 0) {
                    try {
                        m_dlUser.deleteUser(userCurrent.getId());
                        // After the delete, the removed id matches no user in the reloaded list,
                        // so the first user is selected.
                        loadCatalog();
                        new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Utilisateur supprimé.", 1500, NPosition.CENTER);                                            
                    } catch (BasicException ex) {
                        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenu.", 1500, NPosition.CENTER);                                            
                    }
                    
                } 
            }
            
           
        } else {
            // Pressing Delete with no user selected, for example right after Add, only beeps.
            Toolkit.getDefaultToolkit().beep();            
        }        
 
    }//GEN-LAST:event_jDeleteActionPerformed

    /**
     * Enters add mode. It clears userCurrent, the name, the role selection, the pending password
     * and every permission, so the next Save inserts a new user. Nothing is stored until Save is
     * pressed.
     */
    private void jAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jAddActionPerformed
        
        
        newElement = true;
        existElement = false;
        userCurrent = null;        
        m_jName.setText("");  
        m_jRole.setSelectedItem(null);
         
        m_sPassword = null;
 
        listPermission.clear();
        jCheckBoxDrawer.setSelected(false);
        jCheckBoxLock.setSelected(false);
        jCheckBoxPromotion.setSelected(false);
        jCheckBoxCancel.setSelected(false);
        jCheckBoxTransfert.setSelected(false);
        
        
    }//GEN-LAST:event_jAddActionPerformed

    private void jBtnPwdActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnPwdActionPerformed
        // The password helper gets this panel as its parent. A null result leaves the pending
        // password unchanged, while any other result replaces it and marks the form dirty.
        String sNewPassword = Hashcypher.changePassword(this);
        if (sNewPassword != null) {
            m_sPassword = sNewPassword;
            m_Dirty.setDirty(true);
        }
    }//GEN-LAST:event_jBtnPwdActionPerformed


    /**
     * Only clears the pending password; the stored user loses its password at the next Save.
     */
    private void jBtnDeletePwdActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDeletePwdActionPerformed
        
        m_sPassword = null;        
        
    }//GEN-LAST:event_jBtnDeletePwdActionPerformed

    private void jCheckBoxDrawerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDrawerActionPerformed
    }//GEN-LAST:event_jCheckBoxDrawerActionPerformed

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jAdd;
    private javax.swing.JButton jBtnDeletePwd;
    private javax.swing.JButton jBtnPwd;
    private javax.swing.JCheckBox jCheckBoxCancel;
    private javax.swing.JCheckBox jCheckBoxDrawer;
    private javax.swing.JCheckBox jCheckBoxLock;
    private javax.swing.JCheckBox jCheckBoxPromotion;
    private javax.swing.JCheckBox jCheckBoxTransfert;
    private javax.swing.JButton jDelete;
    private javax.swing.JPanel jInfoUser;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jManage;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelTitle;
    private javax.swing.JPanel jPanelUsers;
    private javax.swing.JPanel jPersist;
    private javax.swing.JButton jSave;
    private javax.swing.JTextField m_jName;
    private javax.swing.JComboBox<RoleInfo> m_jRole;
    private javax.swing.JPanel userPane;
    private javax.swing.JScrollPane userScroll;
    // End of variables declaration//GEN-END:variables
}
