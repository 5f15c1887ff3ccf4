package com.telvozo.pos.config;

import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The backup page: its Save button zips the till's installation folder (the folder of the settings
 * file, which also holds the event journal, the period archives and the signing keys) into a zip
 * file in the folder chosen on the page. The page keeps no setting in the settings file.
 */
public class JPanelConfigBack extends javax.swing.JPanel implements PanelConfig {

    private final AppView oApp;
    /**
     * The field starts on the user's home folder and is free text. A typed folder is used as is
     * and must exist for the zip to be written.
     */
    private final JTextField jtxtFolder = new JTextField(System.getProperty("user.home"), 30);

    /**
     * @param oApp the application, whose settings file names the folder to back up
     */
    public JPanelConfigBack(AppView oApp) {
        this.oApp = oApp;
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(6, 6, 6, 6);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(AppLocal.getIntString("label.backupfolder")), c);
        add(jtxtFolder, c);
        JButton jbtnFolder = new JButton("...");
        jbtnFolder.addActionListener(e -> chooseFolder());
        add(jbtnFolder, c);
    }

    private void chooseFolder() {
        JFileChooser chooser = new JFileChooser(jtxtFolder.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jtxtFolder.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Zips the installation folder into procaisse-yyyyMMdd-HHmmss.zip in the chosen folder, and
     * tells the user whether it worked.
     */
    public void saveConfigBack() {
        // getAbsoluteFile comes first so that a settings path given as a bare file name still has
        // a parent folder.
        File installation = oApp.getProperties().getConfigFile().getAbsoluteFile().getParentFile();
        // The name changes every second. Two saves within the same second write to the same name,
        // and the second save replaces the first zip.
        String zipName = "procaisse-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".zip";
        try {
            zipFolder(installation.getPath(), new File(jtxtFolder.getText(), zipName).getPath());
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, AppLocal.getIntString("message.backupdone"), 1500, NPosition.CENTER);
        } catch (IOException ex) {
            // Only IOException is caught. The failure is logged and shown, and a partly written
            // zip can remain in the chosen folder.
            Logger.getLogger(JPanelConfigBack.class.getName()).log(Level.SEVERE, null, ex);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("message.backupfailed"), 1500, NPosition.CENTER);
        }
    }

    /**
     * Writes every file under the folder, subfolders included, into a new zip file; each entry is
     * named by its path from the folder, with "/" between the names.
     *
     * @param folder the folder to zip
     * @param zipPath the zip file to write; its folder must exist
     * @throws IOException if a file cannot be read or the zip cannot be written
     */
    public static void zipFolder(String folder, String zipPath) throws IOException {
        Path root = Paths.get(folder);
        List<Path> files;
        // The file list is collected in full before the zip is opened. A zip written inside the
        // installation folder is therefore never one of its own entries.
        try (Stream<Path> walk = Files.walk(root)) {
            // Only regular files become entries, so empty folders are not kept in the zip.
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (OutputStream out = Files.newOutputStream(Paths.get(zipPath));
                ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                // Entry names use "/" whatever the platform separator is, as the zip format
                // expects. For example, sub\file.txt on Windows becomes sub/file.txt.
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                // The file is copied into the open entry, and closeEntry ends that entry before
                // the next one starts.
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }

    @Override
    public void loadProperties(AppConfig config) {
        // no setting: the folder to back up comes from the settings file's place
    }

    @Override
    public void saveProperties(AppConfig config) {
        // no setting: the backup is made by saveConfigBack
    }

    @Override
    public boolean hasChanged() {
        // This is always false, because the page has nothing to write to the settings file.
        return false;
    }

    @Override
    public Component getConfigComponent() {
        return this;
    }
}
