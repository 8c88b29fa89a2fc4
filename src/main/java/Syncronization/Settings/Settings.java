/*
 * Keeps every setting as a string in one Properties map that the public constructor loads and that
 * reaches disk only through save; nothing is cached, so each typed accessor converts on every
 * call. Booleans, integers, enum names and newline-joined lists go through small private
 * converters, and secrets are AES-encrypted and Base64-encoded before they are stored. Google
 * folders are newline-separated "path|id" entries, and a static list of their display names is
 * refreshed whenever an instance loads or sets them. The licence expiry lives only in memory, set
 * by validateLicense, while the trial start sits in its own per-user file. copy gives an
 * independent object for editing.
 */
package Syncronization.Settings;

import Syncronization.FolderNames;

import Utils.Licensing;
import Utils.license.LicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The program's settings: one stored value per control of the settings window, kept in a plain
 * properties file in the settings folder (system property backend.settings.dir, else
 * ~/.notes-gmail-sync). Passwords are stored encrypted.
 */
public class Settings {
    public static final int TRIAL_DAYS = 30;
    /**
     * Static, so it is shared by every instance: the public constructor and setGoogleFolders
     * overwrite it, while the private constructor behind copy leaves it alone.
     */
    private static String[] labelOptions = new String[0];

    public final Date minDate = new Date(0);
    public final Date maxDate = new Date(253402214400000L);
    public final Date perpetualDate = new Date(253402214400000L);

    /**
     * Working copy of the folders to sync, edited by the folder list dialog and stored by OK.
     */
    public ArrayList<String> selectedFolders;

    /**
     * Holds raw strings only; a key that was never set is absent, which the getters treat
     * differently from a stored empty string.
     */
    private final Properties values;
    // The expiry date the licence server confirmed in this run; never read from the settings file.
    private Date licenseExpiry;

    /**
     * A missing settings file is not an error: the map stays empty and every getter returns its
     * default.
     */
    public Settings() throws IOException {
        values = new Properties();
        File file = getSettingsFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            }
        }
        // Runs after loading, so with no stored folder list the options hold the display name of
        // the placeholder entry.
        labelOptions = names(getGoogleFolders());
    }

    /**
     * Copies the entries into a fresh Properties, so setters on the copy do not change this map.
     */
    private Settings(Properties values) {
        this.values = new Properties();
        this.values.putAll(values);
    }

    public static File getSettingsDir() {
        String dir = System.getProperty("backend.settings.dir");
        File folder = dir != null ? new File(dir) : userFolder();
        // The mkdirs result is ignored; if the folder cannot be made, the later read or write of
        // the file throws instead.
        folder.mkdirs();
        return folder;
    }

    /** The user's own folder, ~/.notes-gmail-sync: the default settings folder and the trial's place. */
    private static File userFolder() {
        return new File(System.getProperty("user.home"), ".notes-gmail-sync");
    }

    private static File getSettingsFile() {
        return new File(getSettingsDir(), "settings.properties");
    }

    public Settings copy() throws IOException {
        Settings copy = new Settings(values);
        // The list is copied so edits in a folder dialog do not reach the original; the strings
        // themselves are shared.
        copy.selectedFolders = selectedFolders == null ? null : new ArrayList<String>(selectedFolders);
        copy.licenseExpiry = licenseExpiry;
        return copy;
    }

    public void save() throws IOException {
        save(getSettingsFile());
    }

    public void save(File file) throws IOException {
        // Overwrites the whole file; Properties.store also writes the comment line and a timestamp
        // line.
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, "Settings");
        }
    }

    public String get(String key, String def) {
        return values.getProperty(key, def);
    }

    public void set(String key, String value) {
        // Null becomes an empty string because Properties, as a Hashtable, rejects null values.
        values.setProperty(key, value == null ? "" : value);
    }

    private boolean getBool(String key, boolean def) {
        // Only a case-insensitive "true" reads as true, so a stored "yes" gives false even when
        // def is true; def is used only when the key is absent.
        return Boolean.parseBoolean(get(key, Boolean.toString(def)));
    }

    private void setBool(String key, boolean value) {
        set(key, Boolean.toString(value));
    }

    private int getInt(String key, int def) {
        try {
            // A missing key yields "" and a non-number throws, so both fall back to def;
            // surrounding spaces are trimmed, so " 45 " gives 45.
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private ArrayList<String> getList(String key) {
        String value = get(key, "");
        // An empty value gives an empty list, so a stored list of one empty string reads back as
        // empty; split drops trailing empty parts, so "a\n\nb" gives three items but "a\n" gives
        // one.
        return value.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split("\n")));
    }

    private void setList(String key, List<String> list) {
        set(key, String.join("\n", list));
    }

    private <T extends Enum<T>> T getEnum(String key, Class<T> type, T def) {
        try {
            // Missing keys read as def through its name, and a stored name that no constant has
            // also gives def.
            return Enum.valueOf(type, get(key, def.name()));
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    private <T extends Enum<T>> void setEnum(String key, T value) {
        // Null writes nothing, so the previously stored value remains.
        if (value != null) set(key, value.name());
    }

    // Passwords: AES with a key derived from the user name, stored as Base64.
    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // The key is the first 16 bytes of a SHA-256 digest over a fixed prefix and the OS user
        // name, giving AES-128; a value stored under one user name does not decrypt under another.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(("notes-gmail-sync:" + System.getProperty("user.name")).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }

    private void setSecret(String key, String value) throws GeneralSecurityException {
        set(key, value == null || value.isEmpty() ? "" : Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8))));
    }

    private String getSecret(String key) throws GeneralSecurityException {
        String value = get(key, "");
        // A value encrypted with a different key makes doFinal throw GeneralSecurityException,
        // which reaches the caller.
        return value.isEmpty() ? "" : new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    // General
    public boolean isAutoSyncEnabled() { return getBool("autoSync", false); }
    public void setAutoSync(boolean value) { setBool("autoSync", value); }
    public boolean isScheduledSyncEnabled() { return getBool("scheduledSync", false); }
    public int getAutoSyncInterval() { return getInt("autoSyncInterval", 60); }
    public void setAutoSyncInterval(String value) { set("autoSyncInterval", value); }
    public boolean isAutorun() { return getBool("autorun", false); }
    public void setAutorun(boolean value) { setBool("autorun", value); }
    // "Miminize when started"
    public boolean isMinimizeOnStart() { return getBool("minimize", false); }
    public void setMinimizeOnStart(boolean value) { setBool("minimize", value); }
    public int getIntervalMinutes() { return getInt("intervalMinutes", 0); }
    public void setIntervalMinutes(int value) { set("intervalMinutes", Integer.toString(value)); }
    public String getInfoText() { return get("infoText", ""); }
    public void setInfoText(String value) { set("infoText", value); }

    // Updates
    public boolean isCheckUpdateOnStart() { return getBool("checkUpdateOnStart", true); }
    public void setCheckUpdateOnStart(boolean value) { setBool("checkUpdateOnStart", value); }
    public boolean isCheckUpdateDaily() { return getBool("checkUpdateDaily", false); }
    public void setCheckUpdateDaily(boolean value) { setBool("checkUpdateDaily", value); }
    /**
     * Stored as epoch milliseconds; a missing key gives Date(0), and a non-numeric stored value
     * throws NumberFormatException, as nothing catches it here.
     */
    public Date getLastUpdateCheck() { return new Date(Long.parseLong(get("lastUpdateCheck", "0"))); }
    public void setLastUpdateCheck(Date date) { set("lastUpdateCheck", Long.toString(date.getTime())); }
    public String getUpdateUrl() { return get("updateUrl", "https://update.invalid/version"); }

    // Network and the Google service address
    public boolean isProxyEnabled() { return getBool("proxyEnabled", false); }
    public void setProxyEnabled(boolean value) { setBool("proxyEnabled", value); }
    public boolean isNoProxy() { return getBool("noProxy", false); }
    public void setNoProxy(boolean value) { setBool("noProxy", value); }
    public String getProxyHost() { return get("proxyHost", ""); }
    public void setProxyHost(String value) { set("proxyHost", value); }
    public int getProxyPort() { return getInt("proxyPort", 8080); }
    public void setProxyPort(String value) { set("proxyPort", value); }
    public String getProtocol() { return get("protocol", "https"); }
    public void setProxyProtocol(String value) { set("protocol", value); }
    public String getHost() { return get("host", "gmail.googleapis.com"); }
    public boolean isProxyAuth() { return getBool("proxyAuth", false); }
    public void setProxyAuth(boolean value) { setBool("proxyAuth", value); }
    public String getProxyUser() { return get("proxyUser", ""); }
    public void setProxyUser(String value) { set("proxyUser", value); }
    public String getProxyPassword() throws GeneralSecurityException { return getSecret("proxyPassword"); }
    public void setProxyPassword(String value) throws GeneralSecurityException { setSecret("proxyPassword", value); }

    // Google account
    public String getAuthUri() { return get("authUri", "https://accounts.google.com/o/oauth2/auth"); }
    public String getTokenUri() { return get("tokenUri", "https://oauth2.googleapis.com/token"); }
    // True while "Use default" is ticked: the built-in client is used.
    public boolean isDefaultClient() { return getBool("defaultClient", true); }
    public void setDefaultClient(boolean value) { setBool("defaultClient", value); }
    public String getClientId() { return get("clientId", ""); }
    public void setClientId(String value) { set("clientId", value); }
    public String getClientSecret() { return get("clientSecret", ""); }
    public void setClientSecret(String value) { set("clientSecret", value); }
    public String getAccountEmail() { return get("googleEmail", ""); }
    public void setGoogleEmail(String value) { set("googleEmail", value); }

    // Google folders, stored as "path|id" entries
    /**
     * Until a list is stored it holds the placeholder folder, as getFolders leaves it with no labels.
     */
    public String[] getGoogleFolders() {
        // The placeholder's path and id are both the default name, matching the default of
        // getGoogleFolderId.
        String placeholder = getDefaultFolderName() + "|" + getDefaultFolderName();
        String value = get("googleFolders", placeholder);
        // An absent key gives the placeholder, but a stored empty string gives an empty array.
        return value.isEmpty() ? new String[0] : value.split("\n");
    }

    public void setGoogleFolders(String[] folders) {
        setList("googleFolders", Arrays.asList(folders));
        // Keeps the static label options in step with the list just stored.
        labelOptions = names(folders);
    }

    private static String[] names(String[] folders) {
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            names[i] = FolderNames.displayName(folders[i]);
        }
        return names;
    }

    /**
     * Display names of the latest folder list that a Settings object loaded or set.
     */
    public static String[] getLabelOptions() { return labelOptions.clone(); }

    public static String getDefaultFolderName() { return "IBM Notes"; }

    public void setDefaultFolder(String name) { setGoogleFolderId(name); }

    /**
     * The "path|id" entry whose path equals the given one, ignoring case; null when none does.
     */
    public String findFolderId(String path) {
        for (String folder : getGoogleFolders()) {
            // Entries without a separator are skipped; the first match wins and the whole
            // "path|id" entry is returned, not only the id.
            if (folder.contains("|") && FolderNames.displayName(folder).equalsIgnoreCase(path.trim())) {
                return folder;
            }
        }
        return null;
    }

    public String getFolderPath(String name) {
        String folder = findFolderId(name);
        // With no matching entry the given name comes back unchanged.
        return folder == null ? name : FolderNames.displayName(folder);
    }

    public String getGoogleFolderId() { return get("googleFolderId", getDefaultFolderName()); }
    public void setGoogleFolderId(String id) { set("googleFolderId", id); }

    /**
     * Name of the selected target folder: the path of the entry holding its id, else the id.
     */
    public String getGoogleFolder() {
        String id = getGoogleFolderId();
        for (String folder : getGoogleFolders()) {
            // With nothing stored, the id "IBM Notes" matches the placeholder "IBM Notes|IBM
            // Notes" by its ending, so the placeholder's display name is returned.
            if (folder.endsWith("|" + id)) {
                return FolderNames.displayName(folder);
            }
        }
        return id;
    }

    public String getRootFolder() { return getGoogleFolder(); }
    public String getInboxLabel() { return getGoogleFolderId(); }
    public void setResyncNeeded(boolean value) { setBool("resyncNeeded", value); }

    // Mail
    public boolean isMailSyncEnabled() { return getBool("mailSync", true); }
    public void setMailSync(boolean value) { setBool("mailSync", value); }
    /**
     * Reads the same stored key as isMailSyncEnabled.
     */
    public boolean isGoogleSyncEnabled() { return isMailSyncEnabled(); }
    /**
     * Reads the same stored key as isSyncContacts.
     */
    public boolean isNotesSyncEnabled() { return isSyncContacts(); }
    public int getSyncDays() { return getInt("syncDays", 30); }
    public void setSyncDays(String value) { set("syncDays", value); }
    public boolean isAddToInbox() { return getBool("addToInbox", true); }
    public void setAddToInbox(boolean value) { setBool("addToInbox", value); }
    public boolean isEncryptedSync() { return getBool("syncEncrypted", false); }
    public void setSyncEncrypted(boolean value) { setBool("syncEncrypted", value); }
    public boolean isMarkRead() { return getBool("markRead", false); }
    public void setMarkRead(boolean value) { setBool("markRead", value); }
    // Unread marks to Google, for the given number of days
    public boolean isUnreadToGoogle() { return getBool("unreadToGoogle", false); }
    public void setUnreadToGoogle(boolean value) { setBool("unreadToGoogle", value); }
    public int getUnreadToGoogleDays() { return getInt("unreadToGoogleDays", 7); }
    public void setUnreadToGoogleDays(int value) { set("unreadToGoogleDays", Integer.toString(value)); }
    // Deletions to Google
    public boolean isDeletionsToGoogle() { return getBool("deletionsToGoogle", false); }
    public void setDeletionsToGoogle(boolean value) { setBool("deletionsToGoogle", value); }
    // Unread marks and deletions to IBM Notes
    public boolean isReadReadStatus() { return getBool("unreadToNotes", false); }
    public void setReadReadStatus(boolean value) { setBool("unreadToNotes", value); }
    public boolean isReadDeletions() { return getBool("deletionsToNotes", false); }
    public void setReadDeletions(boolean value) { setBool("deletionsToNotes", value); }

    // IBM Notes
    public String getNotesPassword() {
        try {
            return getSecret("notesPassword");
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    public void setNotesPassword(String value) throws GeneralSecurityException { setSecret("notesPassword", value); }
    public String getMailServer() { return get("notesServer", ""); }
    public void setNotesServer(String value) { set("notesServer", value); }
    public String getNotesDatabasePath() { return get("notesDatabasePath", ""); }
    public void setNotesDatabasePath(String value) { set("notesDatabasePath", value); }
    public boolean isLocalMail() { return getBool("localDatabase", false); }
    public void setLocalDatabase(boolean value) { setBool("localDatabase", value); }
    public boolean isAllFolders() { return getBool("allFolders", true); }
    public void setAllFolders(boolean value) { setBool("allFolders", value); }

    public ArrayList<String> getSyncedFolders() {
        // An absent key gives null, so callers can tell "never chosen" from a stored empty list,
        // which gives an empty list.
        return get("syncedFolders", null) == null ? null : getList("syncedFolders");
    }

    public void setSyncedFolders(ArrayList<String> folders) {
        if (folders == null) {
            // Removing the key rather than storing "" keeps that null-versus-empty distinction
            // after saving and reloading.
            values.remove("syncedFolders");
        } else {
            setList("syncedFolders", folders);
        }
    }

    /**
     * The categories of the contacts in the address book these settings name.
     */
    public ArrayList<String> getAvailableFolders() throws Exception {
        return Utils.LotusHelper.getCategories(this);
    }

    // Contacts
    public boolean isSyncContacts() { return getBool("syncContacts", false); }
    public void setSyncContacts(boolean value) { setBool("syncContacts", value); }
    public ContSyncMode getContSyncMode() { return getEnum("contSyncMode", ContSyncMode.class, ContSyncMode.TwoWaySelectNewer); }
    public void setContSyncMode(ContSyncMode value) { setEnum("contSyncMode", value); }
    public boolean isUpdateContactsOnSync() { return getBool("updateContactsOnSync", false); }
    public void setUpdateContactsOnSync(boolean value) { setBool("updateContactsOnSync", value); }
    public AddrBookType getAddrBookType() { return getEnum("addrBookType", AddrBookType.class, AddrBookType.LocalMainAddressBook); }
    public void setAddrBookType(AddrBookType value) { setEnum("addrBookType", value); }
    public boolean isAutoDetectServer() { return getBool("autoDetectServer", false); }
    public void setAutoDetectServer(boolean value) { setBool("autoDetectServer", value); }
    public String getAddressBookServer() { return get("addressBookServer", ""); }
    public void setAddressBookServer(String value) { set("addressBookServer", value); }
    public String getAddressBookDatabase() { return get("addressBookDatabase", ""); }
    public void setAddressBookDatabase(String value) { set("addressBookDatabase", value); }
    public ContactsGroupType getContactsGroupType() { return getEnum("contactsGroupType", ContactsGroupType.class, ContactsGroupType.Categories); }
    public void setContactsGroupType(ContactsGroupType value) { setEnum("contactsGroupType", value); }
    public boolean isContactsAutoSync() { return getBool("contactsAutoSync", false); }
    public void setContactsAutoSync(boolean value) { setBool("contactsAutoSync", value); }
    public boolean isRemoveDuplicates() { return getBool("removeDuplicates", false); }
    public void setRemoveDuplicates(boolean value) { setBool("removeDuplicates", value); }
    public boolean isSaveDebugContacts() { return getBool("saveDebugContacts", false); }
    public void setSaveDebugContacts(boolean value) { setBool("saveDebugContacts", value); }
    public boolean isAdvancedFiltering() { return getBool("advancedFiltering", true); }
    public void setAdvancedFiltering(boolean value) { setBool("advancedFiltering", value); }
    public boolean isDeleteOrphans() { return getBool("deleteOrphans", false); }
    public void setDeleteOrphans(boolean value) { setBool("deleteOrphans", value); }
    public boolean isSyncContactGroups() { return getBool("syncContactGroups", false); }
    public void setSyncContactGroups(boolean value) { setBool("syncContactGroups", value); }
    public boolean isContactsFirstSyncDone() { return getBool("contactsFirstSyncDone", false); }
    public ContactsFirstTimeMode getContactsFirstTimeMode() { return getEnum("contactsFirstTimeMode", ContactsFirstTimeMode.class, ContactsFirstTimeMode.Merge); }

    public void setContactsFirstTimeMode(boolean merge, boolean lotusOverwrites, boolean googleOverwrites) {
        // Merge takes precedence, then Lotus overwrites, then Google overwrites; with all three
        // false the mode is null and setEnum stores nothing, so the earlier choice stays.
        setEnum("contactsFirstTimeMode", merge ? ContactsFirstTimeMode.Merge : lotusOverwrites ? ContactsFirstTimeMode.LotusOverwrites
                : googleOverwrites ? ContactsFirstTimeMode.GoogleOverwrites : null);
    }

    public ArrayList<String> getContactGroups() { return getList("contactGroups"); }
    public void setContactGroups(ArrayList<String> value) { setList("contactGroups", value); }
    public ArrayList<String> getAllCategories() { return getList("allCategories"); }
    public void setAllCategories(ArrayList<String> value) { setList("allCategories", value); }
    public ArrayList<String> getSelectedCategories() { return getList("selectedCategories"); }
    public void setSelectedCategories(ArrayList<String> value) { setList("selectedCategories", value); }

    // Activation
    public boolean isDailySync() { return getBool("expiryReminder", false); }
    public void setDailySync(boolean value) { setBool("expiryReminder", value); }
    public int getDailySyncHour() { return getInt("expiryReminderDays", 7); }
    public void setDailySyncHour(int value) { set("expiryReminderDays", Integer.toString(value)); }
    public String getProductKey() { return get("productKey", ""); }
    public void setProductKey(String value) { set("productKey", value); }
    public String getActivationCode() { return get("activationCode", ""); }
    public void setActivationCode(String value) { set("activationCode", value); }
    public String getSerialNumber() { return get("serialNumber", ""); }
    public String getLicenseServerUrl() { return get("licenseServerUrl", "https://license.invalid/activate"); }

    /**
     * The licence's expiry date as the licence server last confirmed it; null while in trial.
     */
    public Date getExpiryDate() {
        return licenseExpiry;
    }

    /**
     * Each new object starts in trial until validateLicense returns a non-null date; copy carries
     * the date over.
     */
    public boolean isTrial() { return getExpiryDate() == null; }
    public boolean isTrialExpired() { return Licensing.Trial.daysLeft(this) <= 0; }

    /**
     * The first run's date, kept once per user in ~/.notes-gmail-sync/trial, whatever settings folder is used.
     */
    public Date getTrialStart() {
        // Built on userFolder rather than getSettingsDir, so changing backend.settings.dir does
        // not restart the trial.
        File file = new File(userFolder(), "trial");
        try {
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                // Only the first call writes the current time; later calls read the same value
                // back.
                Files.write(file.toPath(), Long.toString(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            }
            // The date is always parsed from the file, even just after writing it, so first and
            // later calls agree.
            return new Date(Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()));
        } catch (IOException | NumberFormatException e) {
            // An unreadable or garbled file gives Date(0) rather than an error.
            return new Date(0);
        }
    }

    /**
     * Asks the licence server about the product key; a confirmed key's expiry date is kept in memory.
     */
    public Date validateLicense(boolean online) throws Exception {
        // If check throws, the assignment does not happen and the previous expiry stays.
        licenseExpiry = LicenseManager.check(getLicenseServerUrl(), getProductKey(), getAccountEmail());
        return licenseExpiry;
    }

    /**
     * Constants are stored by name, so renaming one makes stored values fall back to the getter's
     * default.
     */
    public enum ContSyncMode {
        TwoWaySelectNewer, TwoWayGoogleToLotus, TwoWayLotusToGoogle,
        OneWayGoogleToLotus, OneWayGoogleToLotusIfOlder, OneWayLotusToGoogle, OneWayLotusToGoogleIfOlder
    }

    public enum AddrBookType { LocalMainAddressBook, MailDatabase, ManualDatabase }

    public enum ContactsFirstTimeMode { Merge, LotusOverwrites, GoogleOverwrites }

    public enum ContactsGroupType { Categories, Groups, Both }

    public static final class CurrentOS {
        /**
         * Inside CurrentOS the name System means this enum, not java.lang.System.
         */
        public enum System { WINDOWS, MAC, LINUX }
    }
}
