/*
 * Provides a Swing screen for listing, creating, editing and deleting customers. The framework
 * first calls init, which fetches the system and customer data-logic beans and hooks up list
 * selection, and then activate, which fills the list through loadCatalog. Selecting a list row
 * copies that customer's name, phone and notes into the Contact tab and records it as
 * customerCurrent; the up and down buttons move that selection one row at a time. The add handler
 * switches to new-customer mode, and the save handler either inserts a new customer or updates
 * customerCurrent, then reloads the list. The delete handler asks for confirmation before removing
 * customerCurrent.
 */
package com.telvozo.pos.customers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.util.ThumbNailBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Acts as its own view and bean: JPanelView supplies the title, component and activate/deactivate
 * hooks, BeanFactoryApp supplies init and getBean, and the ListSelectionListener role keeps the
 * selected row scrolled into view.
 */
public class CustomerPanel extends javax.swing.JPanel implements ListSelectionListener, JPanelView, BeanFactoryApp{
    /**
     * Set by init and used there only to look up the data-logic beans.
     */
    protected AppView m_App;
        
    protected EventListenerList listeners = new EventListenerList();
    
    private DataLogicCustomers m_dlCustomers;
    protected DataLogicSystem dlSystem;
    /**
     * The customer whose data the form shows and that save or delete act on; null after init and
     * after the add handler, set by list selection, and replaced by a fresh object when a new
     * customer is saved.
     */
    protected CustomerInfoExt customerCurrent;
    protected Boolean existElement;
    /**
     * Chooses between insert and update in jSaveActionPerformed; init must set it before any save,
     * because unboxing a null Boolean there would throw.
     */
    protected Boolean newElement;
    
    private final Map<Integer, CustomerInfoExt> m_supplementItemset = new HashMap<>();
    private final Set<Integer> m_categoriesset = new HashSet<>();

    private ThumbNailBuilder tnbbutton;
    private ThumbNailBuilder tnbcat;
    private ThumbNailBuilder tnbsubcat;
    
    private CategoryInfo showingcategory = null;    
    /** Creates new form CustomerPanel */
    public CustomerPanel() {
        
        // Widgets must exist before the constructor or init touches them; the title panel's
        // default layout is then replaced with a left-aligned FlowLayout.
        initComponents();
        
        jPanelTitle.setLayout(new FlowLayout(FlowLayout.LEFT));

               
        // Tags the phone field's document with a "vkType" client property of 1; Swing itself
        // ignores unknown document properties, so only code that reads this key reacts to it.
        txtPhone.getDocument().putProperty("vkType", 1);
    }

    
    /**
     * Needs init to have run so m_dlCustomers is set; any BasicException from the data layer goes
     * to the caller, and the save and delete handlers catch it.
     */
    public void loadCatalog() throws BasicException {

        m_supplementItemset.clear();
        m_categoriesset.clear();
        showingcategory = null;     
        
        List<CustomerInfoExt> clients = m_dlCustomers.getCustomers();
        m_jListCustomer.setCellRenderer(new SmallCategoryRenderer());
        // A new model replaces the old one on every reload, because CategoriesListModel never
        // fires change events and mutating its list would not repaint the JList.
        m_jListCustomer.setModel(new CategoriesListModel(clients));

        // Both branches show the scroll pane and button column; they differ only in the selection.
        // With no customers nothing is selected, so the form fields and customerCurrent keep
        // whatever they held before the reload.
        if(m_jListCustomer.getModel().getSize() == 0){
            m_jscrollcat.setVisible(true);
            jPanel2.setVisible(true);
          
        }else {
            m_jscrollcat.setVisible(true);
            jPanel2.setVisible(true);
          
            // Selecting row 0 fires m_jListCustomerValueChanged, which loads the first customer
            // into the form and clears newElement; after any save or delete the form therefore
            // shows the first customer.
            m_jListCustomer.setSelectedIndex(0);
        }
        
        
    }

    /**
     * Toggles the list, its scroll pane, the arrow buttons and the panel itself; the save, delete
     * and add buttons and the text fields keep their current state.
     */
    public void setComponentEnabled(boolean value){

        m_jListCustomer.setEnabled(value);
        m_jscrollcat.setEnabled(value);
        m_jUp.setEnabled(value);
        m_jDown.setEnabled(value);

        setEnabled(value);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }
    public void removeActionListener(ActionListener l) {
        listeners.remove(ActionListener.class, l);
    }
    
    /**
     * Registered in init, next to the form-filling listener added in initComponents. It waits
     * until the selection settles and skips index -1, where getCellBounds would have no cell to
     * return. For example, pressing down on the last of 10 rows keeps index 9 selected and scrolls
     * it into view.
     */
    public void valueChanged(ListSelectionEvent evt) {

        if (!evt.getValueIsAdjusting() ) {
            int i = m_jListCustomer.getSelectedIndex();
            if (i >= 0) {
                Rectangle oRect = m_jListCustomer.getCellBounds(i, i);
                m_jListCustomer.scrollRectToVisible(oRect);
            }

        }

    }

    
    private void selectCategoryPanel(int supplementID){
    
    }
    
    private void selectIndicatorPanel(Icon icon, String label, String texttip){
        CardLayout cl = (CardLayout) m_jCategories.getLayout();
        cl.show(m_jCategories, "subcategories");
                              
    }
    
    /**
     * Shows the "rootcategories" card, the customer-list card that initComponents adds to
     * m_jCategories.
     */
    private void selectIndicatorCategories(){
                
        final CardLayout cl = (CardLayout) m_jCategories.getLayout();
        cl.show(m_jCategories, "rootcategories");
           
    }
           
    /**
     * The framework shows this fixed French text as the panel title; it does not go through
     * AppLocal.
     */
    public String getTitle(){
        return "Gestion clients";
    }
    
    /**
     * The list reloads each time the panel is shown, so changes made elsewhere since the last
     * visit appear.
     */
    public void activate() throws BasicException {
               
        loadCatalog();       

    }
    
    /**
     * Always lets the user leave the panel; text typed but not saved stays in the fields and is
     * not checked.
     */
    public boolean deactivate(){
        return true;
    }
    
    /**
     * Beans are looked up by class name and cast, and a lookup failure leaves as
     * BeanFactoryException. The listener added here scrolls the list, while the one from
     * initComponents fills the form.
     */
    public void init(AppView app) throws BeanFactoryException {

        m_App = app;
        
        dlSystem = (DataLogicSystem) m_App.getBean("com.telvozo.pos.forms.DataLogicSystem");
        m_dlCustomers = (DataLogicCustomers) app.getBean("com.telvozo.pos.customers.DataLogicCustomers");
        
        m_jListCustomer.addListSelectionListener(this);       
        
        // Sets the vertical scroll bar to a preferred width of 48 pixels, matching the 48x48
        // thumbnail builders created below.
        m_jscrollcat.getVerticalScrollBar().setPreferredSize(new Dimension(48, 48));
        
        tnbcat = new ThumbNailBuilder(48, 48, "com/telvozo/images/category.png");
        tnbsubcat = new ThumbNailBuilder(48, 48, "com/telvozo/images/subcategory.png");
        tnbbutton = new ThumbNailBuilder(48, 48, "com/telvozo/images/package.png");
        
        // Puts the panel into neither-new-nor-existing mode with no customer, so a save before any
        // selection reaches the update branch and reports the missing-fields message.
        existElement=false;
        newElement=false;
        customerCurrent=null;
    }       
    
    /**
     * Returns the panel itself, so the same object serves as bean and as view.
     */
    public Object getBean() {
        return this;
    }
    
    public JComponent getComponent(){
        return this;
    }
    
    /**
     * Wraps the given list as-is, without copying it, and reads it through size and get. It fires
     * no change events, so loadCatalog installs a new model instead of changing this one.
     */
    private class CategoriesListModel extends AbstractListModel{

        private final List m_aCategories;
         public CategoriesListModel(List aCategories){
            m_aCategories = aCategories;
        }

        public int getSize() {    

            return m_aCategories.size();
        }
        public Object getElementAt(int i) {
            return m_aCategories.get(i);
        }
    }
    
    /**
     * Every list element must be a CustomerInfoExt; any other type would fail the cast below.
     */
    private class SmallCategoryRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            // The superclass gets a null value so it only applies selection colours, font and
            // border; the cell text is then set from the customer's name rather than from
            // toString.
            super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);

            CustomerInfoExt ingredient = (CustomerInfoExt) value;
            setText(ingredient.getName());

            return this;
        }
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel5 = new JPanel();
        jManage = new JPanel();
        jPersist = new JPanel();
        jSave = new JButton();
        jDelete = new JButton();
        jAdd = new JButton();
        jIngredients = new JPanel();
        jPanel1 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jPanel4 = new JPanel();
        jLabel17 = new JLabel();
        txtPhone = new JTextField();
        m_jName = new JTextField();
        jLabel3 = new JLabel();
        jPanel6 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTable1 = new JTable();
        jPanel8 = new JPanel();
        jScrollPane1 = new JScrollPane();
        m_jNotes = new JTextArea();
        jPanel9 = new JPanel();
        m_jCategories = new JPanel();
        m_jRootCategories = new JPanel();
        m_jscrollcat = new JScrollPane();
        m_jListCustomer = new JList<>();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        m_jUp = new JButton();
        m_jDown = new JButton();
        jPanel7 = new JPanel();
        jPanelTitle = new JPanel();
        jLabel1 = new JLabel();

        // Builds the layout: a title bar at the top and, below it, jPanel5 with the customer list
        // card on the left, the Contact/Transactions/Notes tabs in the centre and the save, delete
        // and add buttons on the right.
        setLayout(new BorderLayout());

        jPanel5.setLayout(new BorderLayout());

        jManage.setPreferredSize(new Dimension(300, 80));
        jManage.setLayout(new BorderLayout());

        jPersist.setPreferredSize(new Dimension(10, 80));
        jPersist.setLayout(new AbsoluteLayout());

        // getResource yields null if the image is not on the classpath, and ImageIcon then throws
        // while the form is built.
        jSave.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/filesave.png"))); // NOI18N
        jSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSaveActionPerformed(evt);
            }
        });
        // AbsoluteConstraints are x, y, width and height: delete sits at x 90, add at 150 and save
        // at 210, all 40x30 at y 20, so the on-screen order is delete, add, save whatever the
        // order of the add calls.
        jPersist.add(jSave, new AbsoluteConstraints(210, 20, 40, 30));

        jDelete.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/sale_delete.png"))); // NOI18N
        jDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jDeleteActionPerformed(evt);
            }
        });
        jPersist.add(jDelete, new AbsoluteConstraints(90, 20, 40, 30));

        jAdd.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/editnew.png"))); // NOI18N
        jAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jAddActionPerformed(evt);
            }
        });
        jPersist.add(jAdd, new AbsoluteConstraints(150, 20, 40, 30));

        jManage.add(jPersist, BorderLayout.NORTH);

        jPanel5.add(jManage, BorderLayout.LINE_END);

        jIngredients.setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        jTabbedPane1.setFont(new Font("Arial", 0, 12)); // NOI18N
        jTabbedPane1.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTabbedPane1PropertyChange(evt);
            }
        });

        jPanel4.setFont(new Font("Arial", 0, 12)); // NOI18N
        jPanel4.setLayout(new AbsoluteLayout());

        jLabel17.setFont(new Font("Arial", 0, 12)); // NOI18N
        jLabel17.setText("Numéro");
        jPanel4.add(jLabel17, new AbsoluteConstraints(10, 130, 110, 25));

        txtPhone.setFont(new Font("Arial", 0, 12)); // NOI18N
        jPanel4.add(txtPhone, new AbsoluteConstraints(150, 130, 325, 25));

        m_jName.setFont(new Font("Arial", 0, 12)); // NOI18N
        jPanel4.add(m_jName, new AbsoluteConstraints(154, 72, 320, 25));

        jLabel3.setFont(new Font("Arial", 0, 12)); // NOI18N
        // Only the name label is localized through AppLocal; the phone label and tab titles are
        // fixed strings.
        jLabel3.setText(AppLocal.getIntString("label.name"));
        jLabel3.setMaximumSize(new Dimension(140, 25));
        jLabel3.setMinimumSize(new Dimension(140, 25));
        jLabel3.setPreferredSize(new Dimension(140, 25));
        jPanel4.add(jLabel3, new AbsoluteConstraints(10, 72, -1, -1));

        jTabbedPane1.addTab("Contact", jPanel4);

        jPanel6.setFont(new Font("Arial", 0, 12)); // NOI18N

        jTable1.setFont(new Font("Arial", 0, 12)); // NOI18N
        // Starts with eight blank rows under five column headers; none of the panel's methods
        // change this model.
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null}
            },
            new String [] {
                "TicketID", "Date", "Product", "Quantity", "Total"
            }
        ));
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable1.setOpaque(false);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(false);
        jScrollPane2.setViewportView(jTable1);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // The table's scroll pane stretches in both directions from a preferred size of 638 by
        // 388, with default container gaps on every side.
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 638, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Transactions", jPanel6);

        m_jNotes.setFont(new Font("Arial", 0, 12)); // NOI18N
        jScrollPane1.setViewportView(m_jNotes);

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        // The notes area keeps a fixed width of 458, and the gap after it (preferred 190) absorbs
        // any extra width.
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 458, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(190, Short.MAX_VALUE))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Notes", jPanel8);

        jPanel1.add(jTabbedPane1, BorderLayout.CENTER);

        jPanel9.setPreferredSize(new Dimension(10, 50));
        jPanel1.add(jPanel9, BorderLayout.NORTH);

        jIngredients.add(jPanel1, BorderLayout.CENTER);

        jPanel5.add(jIngredients, BorderLayout.CENTER);

        m_jCategories.setMaximumSize(new Dimension(275, 600));
        m_jCategories.setPreferredSize(new Dimension(275, 600));
        // CardLayout shows one child at a time; the list panel is added below under the name
        // "rootcategories", which selectIndicatorCategories uses.
        m_jCategories.setLayout(new CardLayout());

        m_jRootCategories.setFont(new Font("Arial", 0, 11)); // NOI18N
        m_jRootCategories.setMinimumSize(new Dimension(200, 100));
        m_jRootCategories.setPreferredSize(new Dimension(400, 130));
        m_jRootCategories.setLayout(new BorderLayout());

        m_jscrollcat.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The vertical bar is always shown and the horizontal one never, so long names are cut off
        // by the cell rather than scrolled sideways.
        m_jscrollcat.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        m_jscrollcat.setFont(new Font("Arial", 0, 11)); // NOI18N

        m_jListCustomer.setFont(new Font("Arial", 0, 12)); // NOI18N
        // With single selection the min and max selection indices are equal, which the arrow
        // handlers rely on when they read one or the other.
        m_jListCustomer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list never takes keyboard focus, so selection changes come from mouse clicks and the
        // arrow buttons.
        m_jListCustomer.setFocusable(false);
        // This listener copies the selected customer into the form; the listener added in init
        // handles scrolling.
        m_jListCustomer.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                m_jListCustomerValueChanged(evt);
            }
        });
        m_jscrollcat.setViewportView(m_jListCustomer);

        m_jRootCategories.add(m_jscrollcat, BorderLayout.CENTER);

        jPanel2.setLayout(new BorderLayout());

        jPanel3.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Zero rows means any number of rows in one column, stacking the up and down buttons with
        // a 5-pixel vertical gap.
        jPanel3.setLayout(new GridLayout(0, 1, 0, 5));

        m_jUp.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/1uparrow.png"))); // NOI18N
        m_jUp.setFocusPainted(false);
        m_jUp.setFocusable(false);
        m_jUp.setMargin(new Insets(8, 14, 8, 14));
        m_jUp.setRequestFocusEnabled(false);
        m_jUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_jUpActionPerformed(evt);
            }
        });
        jPanel3.add(m_jUp);

        m_jDown.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/1downarrow.png"))); // NOI18N
        m_jDown.setFocusPainted(false);
        m_jDown.setFocusable(false);
        m_jDown.setMargin(new Insets(8, 14, 8, 14));
        m_jDown.setRequestFocusEnabled(false);
        m_jDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_jDownActionPerformed(evt);
            }
        });
        jPanel3.add(m_jDown);

        jPanel2.add(jPanel3, BorderLayout.NORTH);

        m_jRootCategories.add(jPanel2, BorderLayout.LINE_END);

        jPanel7.setPreferredSize(new Dimension(10, 50));
        m_jRootCategories.add(jPanel7, BorderLayout.NORTH);

        m_jCategories.add(m_jRootCategories, "rootcategories");

        jPanel5.add(m_jCategories, BorderLayout.LINE_START);

        add(jPanel5, BorderLayout.CENTER);

        // Draws a one-pixel black line under the title bar only.
        jPanelTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        jPanelTitle.setPreferredSize(new Dimension(1238, 50));

        jLabel1.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setText("Gestion des clients");
        jLabel1.setPreferredSize(new Dimension(200, 30));
        jPanelTitle.add(jLabel1);

        add(jPanelTitle, BorderLayout.PAGE_START);
    }

    /**
     * Moves the selection down one row and clamps at the end: with 5 rows, row 2 becomes 3, row 4
     * stays 4, and no selection becomes row 0.
     */
    private void m_jDownActionPerformed(ActionEvent evt) {                                        

        int i = m_jListCustomer.getSelectionModel().getMaxSelectionIndex();
        if (i < 0){
            i = 0;
        } else if (++i >= m_jListCustomer.getModel().getSize()){
            i = m_jListCustomer.getModel().getSize()-1;
        }
        // Catches the empty list, where i ends as 0 but the size is 0, so nothing is selected.
        if (i >= 0 && i < m_jListCustomer.getModel().getSize()){
            m_jListCustomer.getSelectionModel().setSelectionInterval(i, i);
        }
    }                                       

    /**
     * Moves the selection up one row and clamps at the start: row 0 stays 0, and no selection
     * jumps to the last row.
     */
    private void m_jUpActionPerformed(ActionEvent evt) {                                      

        int i = m_jListCustomer.getSelectionModel().getMinSelectionIndex();
        if (i < 0){
            i = m_jListCustomer.getModel().getSize()-1;
        } else if (--i < 0){
            i = 0;
        }
        // On an empty list i ends as -1 and this test skips the selection.
        if (i >= 0 && i < m_jListCustomer.getModel().getSize()) {
            m_jListCustomer.getSelectionModel().setSelectionInterval(i, i);
        }
    }                                     

    /**
     * Ignores adjusting events and cleared selections (null value), so clearing the selection
     * leaves the form and customerCurrent as they were. Selecting any customer ends new-customer
     * mode, so the next save updates that customer.
     */
    private void m_jListCustomerValueChanged(ListSelectionEvent evt) {                                             
         if (!evt.getValueIsAdjusting() ) {
             
            CustomerInfoExt customer = (CustomerInfoExt)m_jListCustomer.getSelectedValue();
  
            if(customer!=null){
                existElement=true;
                newElement=false;
                customerCurrent=customer;
                m_jName.setText(customer.getName());
                txtPhone.setText(customer.getPhone());
                m_jNotes.setText(customer.getNotes());
            }
                
        }
                                                
    }                                            

    /**
     * newElement chooses between insert and update. Both branches need a non-empty name, while
     * phone and notes may be empty strings.
     */
    private void jSaveActionPerformed(ActionEvent evt) {                                      
       
        if(newElement){
            if(!m_jName.getText().isEmpty()){
                
                // A fresh object is built from the fields, so the customer shown before the add
                // handler ran is not changed.
                customerCurrent=new CustomerInfoExt();
                customerCurrent.setName(m_jName.getText());
                customerCurrent.setPhone(txtPhone.getText());
                customerCurrent.setNotes(m_jNotes.getText());
                
                try { 
                    // On success loadCatalog reselects row 0, which clears newElement, so a second
                    // save updates that first customer instead of inserting again. On failure the
                    // reload is skipped and newElement stays true, so saving again retries the
                    // insert.
                    m_dlCustomers.AddCustomer(customerCurrent);
                    new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Client Ajouté.", 1500, NPosition.CENTER);
                    loadCatalog();
                } catch (BasicException ex) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
                }
             
            }else  new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de préciser tous les champs.", 1500, NPosition.CENTER);
        }     
        else {
              // updating needs a selected customer
              if(customerCurrent!=null && !m_jName.getText().isEmpty()){
                
                // The selected object is changed in place before UpdateCustomer runs, so the
                // list's copy carries the new values even if the update throws, until the next
                // reload.
                customerCurrent.setName(m_jName.getText());
                customerCurrent.setPhone(txtPhone.getText());
                customerCurrent.setNotes(m_jNotes.getText());
                
                try { 
                    m_dlCustomers.UpdateCustomer(customerCurrent);
                    new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Client modifié.", 1500, NPosition.CENTER);
                    // The reload selects row 0, so the edited customer stays selected only if it
                    // ends up first.
                    loadCatalog();
                } catch (BasicException ex) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
                }
             
            }else  new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de préciser tous les champs.", 1500, NPosition.CENTER);
        }

    }                                     

    private void jDeleteActionPerformed(ActionEvent evt) {                                        
       
        // Needs a customer from list selection or a previous save; with none, the else branch only
        // beeps.
        if(customerCurrent!=null){
            int dialogButton = JOptionPane.YES_NO_OPTION;
            int dialogResult = JOptionPane.showConfirmDialog(this.getComponent(), "vous voulez vraiment supprimer ce Client ?","Warning",dialogButton);
            // 0 is JOptionPane.YES_OPTION; No and closing the dialog leave the customer in place.
            if(dialogResult == 0) { 
               try { 
                    // Deletes by id and reloads in the same try, so an exception from either call
                    // shows the error message instead of the success message.
                    m_dlCustomers.deleteCustomer(customerCurrent.getId());
                    loadCatalog();
                    new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Client supprimé.", 1500, NPosition.CENTER);
                } catch (BasicException ex) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
                }
            }

        }else Toolkit.getDefaultToolkit().beep();          
        
    }                                       

    private void jTabbedPane1PropertyChange(PropertyChangeEvent evt) {                                            
    }                                           

    /**
     * Starts new-customer mode by dropping customerCurrent and clearing name and phone. The notes
     * area keeps its text, so saving at once stores the notes last shown. The list selection
     * stays, and picking any row afterwards leaves this mode.
     */
    private void jAddActionPerformed(ActionEvent evt) {                                     
        
        newElement=true;
        existElement=false;
        customerCurrent=null;
        
        m_jName.setText("");
        txtPhone.setText("");
        
    }                                    

    // Variables declaration - do not modify                     
    private JButton jAdd;
    private JButton jDelete;
    private JPanel jIngredients;
    private JLabel jLabel1;
    private JLabel jLabel17;
    private JLabel jLabel3;
    private JPanel jManage;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPanelTitle;
    private JPanel jPersist;
    private JButton jSave;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    private JTable jTable1;
    private JPanel m_jCategories;
    private JButton m_jDown;
    /**
     * A raw JList whose elements are CustomerInfoExt, cast back in the selection handler and the
     * renderer.
     */
    private JList m_jListCustomer;
    private JTextField m_jName;
    private JTextArea m_jNotes;
    private JPanel m_jRootCategories;
    private JButton m_jUp;
    private JScrollPane m_jscrollcat;
    private JTextField txtPhone;
    // End of variables declaration                   
    
    private boolean b;
}
