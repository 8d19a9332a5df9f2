/*
 * Runs a text-messaging app on a MIDP phone: the user writes a message, picks a recipient from a
 * typed number, recent numbers or saved contacts, and the message is posted over HTTP to a gateway
 * using the default account. One commandAction dispatcher handles the commands of all its screens
 * by comparing command and screen objects by identity. Five record stores, opened in the
 * constructor, hold settings, recent numbers, message history, contacts and accounts, and they
 * must be open before any list or setting is read. Sending runs on two extra threads that share
 * the sending flag, the progress image and the result form with this class.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AFT extends MIDlet implements CommandListener {
    
    Command exitCommand;

    //main message screen commands                                   
    Command settingsCommand, contactsCommand, recentTextsCommand;
    /**
     * Both are labelled OK; the dispatcher tells them apart by object identity, so one opens the
     * number picker and the other sends.
     */
    Command chooseNumberOkCommand, chooseNumberDoneCommand;

    Command backCommand;
    Command settingsOkCommand;
    Command clearHistoryCommand;
    
    Command accountsCommand;
    Command newAccountCommand;

    Command addContactCommand;
    Command deleteContactCommand;
    Command insertContactCommand;
    Command backFromContactsCommand;

    Command increaseSizeCommand;
    Command forwardCommand;

    //main message screen stuff
    TextBox messageBox;
    Form resultForm;
    Form sendingForm;
    TextField phoneField, recipientNameField;

    //choose number screen stuff
    Form chooseNumberForm;

    //settings screen stuff
    Form settingsForm;
    ChoiceGroup recentNumbersGroup;
    /**
     * Recipient numbers in the same order as the choices of recentNumbersGroup, so a selected
     * choice index maps straight back to a number.
     */
    String[] recentNumbers;
    ChoiceGroup optionsGroup;
    /**
     * Persisted as "1" or "0" in settings records 2 and 3.
     */
    boolean flashAfterSend,  vibrateAfterSend;

    //recent messages screen stuff
    String[] recentMessageRecords;
    HistoryEntry[] recentMessages;
    
    Form messageForm;
    List accountsList;

    List recentMessagesList;
    
    ContactBook contactStore;  
    List contactsList;
    
    RecordStore settingsStore = null;
    RecordStore recentNumbersStore = null;
    RecordStore recentMessagesStore = null;
    RecordStore contactsStore = null;
    RecordStore accountsStore = null;

    String recipient = null;
    /**
     * Index into accounts of the account used to send; -1 means none, and settings record 1 stores
     * it as text.
     */
    int defaultAccountIndex = -1;
    /**
     * Remembered when a history entry is opened so the forward command knows which entry to copy.
     */
    int selectedMessageIndex;
    /**
     * Shared with ProgressAnimator and SendTask: the animator sets it true and loops while it
     * stays true, and SendTask sets it false once the result is shown.
     */
    boolean sending = true;

    public AFT() {
	// Stores must be open first, because the record reads, ContactBook and the settings lookups
	// below all use them.
	openRecordStores();
	chooseNumberOkCommand = new Command("OK", Command.OK, 1);
	chooseNumberDoneCommand = new Command("OK", Command.OK, 1);
	settingsOkCommand = new Command("OK", Command.OK, 1);

	recentTextsCommand = new Command("Recent Texts", Command.SCREEN, 4);
	settingsCommand = new Command("Settings", Command.SCREEN, 5);
	accountsCommand = new Command("Accounts", Command.SCREEN, 5);
	newAccountCommand = new Command("New", Command.SCREEN, 5);
	contactsCommand = new Command("AFT Contacts", Command.SCREEN, 6);
	exitCommand = new Command("Exit", Command.EXIT, 2);
	backCommand = new Command("Back", Command.BACK, 1);
	insertContactCommand = new Command("Insert AFT Contact", Command.SCREEN, 6);
	backFromContactsCommand = new Command("Back", Command.BACK, 1);
	increaseSizeCommand = new Command("Increase Msg Size", Command.SCREEN, 7);
	clearHistoryCommand = new Command("Delete All", Command.SCREEN, 2);
	addContactCommand = new Command("Add", Command.ITEM, 1);

	deleteContactCommand = new Command("Delete", Command.ITEM, 2);
	forwardCommand = new Command("Forwd", Command.OK, 1);

	// Starts at 160 characters; increaseMessageSize raises this limit in steps of 160.
	messageBox = new TextBox("Write new", "", 160, TextField.INITIAL_CAPS_SENTENCE);
	messageBox.addCommand(chooseNumberOkCommand);
	messageBox.addCommand(settingsCommand);
	messageBox.addCommand(accountsCommand);
	messageBox.addCommand(contactsCommand);
	messageBox.addCommand(recentTextsCommand);
	messageBox.addCommand(increaseSizeCommand);
	messageBox.addCommand(exitCommand);
		
	messageBox.setCommandListener(this);

	resultForm = new Form("Result");
	resultForm.addCommand(backCommand);
	resultForm.addCommand(exitCommand);
	resultForm.setCommandListener(this);
	// Both history arrays are loaded once here, then kept in memory and written back record by
	// record after each send.
	recentNumbers = StringUtil.readRecords(recentNumbersStore);
	//set up stores
	recentMessageRecords = StringUtil.readRecords(recentMessagesStore);
	recentMessages = HistoryUtil.toEntries(recentMessageRecords);
	contactStore = new ContactBook(contactsStore);
	contactsList = contactStore.getList();
	contactsList.addCommand(backCommand);
	contactsList.addCommand(addContactCommand);
	contactsList.addCommand(deleteContactCommand);
	contactsList.setCommandListener(this);
	Contact.contactForm.setCommandListener(this);
	chooseNumberForm = new Form("Choose number");
	chooseNumberForm.addCommand(backCommand);
	chooseNumberForm.addCommand(chooseNumberDoneCommand);
	chooseNumberForm.addCommand(insertContactCommand);
	chooseNumberForm.setCommandListener(this);
	
	// The default index is read only when accounts exist, so with no accounts it stays -1 and
	// refreshAccountList marks nothing.
	accounts = loadAccounts();
	accountNames = accountNames(accounts);

	if (accounts.size() > 0) {
	    defaultAccountIndex = loadDefaultAccountIndex();
	}
	refreshAccountList();
	
	Account.accountForm.setCommandListener(this);
	Account.detailForm.setCommandListener(this);

	settingsForm = new Form("Settings");
	recipientNameField = new TextField("Add name for recipient", "", 20, TextField.INITIAL_CAPS_SENTENCE);
	optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[]{"Flash after send", "Vibrate after send"}, null);
	// A missing setting reads as "" and counts as enabled, so a fresh install has both options on.
	flashAfterSend = isFlashEnabled();

	vibrateAfterSend = isVibrateEnabled();
	

	optionsGroup.setSelectedIndex(0, flashAfterSend);
	optionsGroup.setSelectedIndex(1, vibrateAfterSend);
	
	settingsForm.append(optionsGroup);
	settingsForm.setCommandListener(this);
	settingsForm.addCommand(settingsOkCommand);

        try {
            // The five frames are 70 by 10 crops of one image whose left edge steps back 5 pixels
            // each time (23, 18, 13, 8, 3), so cycling them shifts the picture sideways. If
            // loading throws, the frames stay null.
            image = Image.createImage("/image1.png");
            frame0 = Image.createImage(image, 23, 0, 70, 10, Sprite.TRANS_NONE);
            frame1 = Image.createImage(image, 18, 0, 70, 10, Sprite.TRANS_NONE);
            frame2 = Image.createImage(image, 13, 0, 70, 10, Sprite.TRANS_NONE);
            frame3 = Image.createImage(image, 8, 0, 70, 10, Sprite.TRANS_NONE);
            frame4 = Image.createImage(image, 3, 0, 70, 10, Sprite.TRANS_NONE);
        } catch (IOException ex) {
        }
        progressItem = new ImageItem("\n", frame1, ImageItem.LAYOUT_CENTER, "My Image");

	sendingForm = new Form("Sending...");
    }
    Image image;
    Image frame0;
    Image frame1;
    Image frame2;
    Image frame3;
    Image frame4;
    ImageItem progressItem;

    Vector accounts;
    String[] accountNames;

    /**
     * Builds the names in the same order as the accounts vector, so list positions and vector
     * indices match.
     */
    private static String[] accountNames(Vector accounts) {
	String[] result = new String[accounts.size()];
	for(int i = 0; i < accounts.size(); i++) {
	    result[i] = ((Account) accounts.elementAt(i)).accountName;
	}

	return result;
    }

    /**
     * Rebuilds one Account per stored record, in record order.
     */
    final Vector loadAccounts() {
	String[] records = StringUtil.readRecords(accountsStore);
	Vector result = new Vector();

	for(int i = 0; i < records.length; i++) {
	    result.addElement(new Account(records[i]));
	}

	return result;
    }
	
    
    /**
     * With no accounts the account form opens first, so one can be created before sending.
     */
    protected void startApp() {
	if (accounts.size() == 0) {
	    Display.getDisplay(this).setCurrent(Account.accountForm);
	}
	else {
	    Display.getDisplay(this).setCurrent(messageBox);
	}
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Branches are tested in order and the first match wins; some also test the screen because the
     * same command object, such as backCommand or List.SELECT_COMMAND, is shared by several
     * screens.
     */
    public void commandAction(Command c, Displayable d) {
	Display disp = Display.getDisplay(this);
	
	if (c == exitCommand) {
	    // Exiting from the result screen still saves a typed name for the last recipient, as Back
	    // does.
	    if (d == resultForm) {
		String name = recipientNameField.getString();
		if (!recipientNameField.getString().equals("")) {
		    contactStore.saveContact(new Contact(name, recipient));
		}
	    }
	    try {
		settingsStore.closeRecordStore();
		recentNumbersStore.closeRecordStore();
		recentMessagesStore.closeRecordStore();
		contactsStore.closeRecordStore();
		accountsStore.closeRecordStore();
	    } catch (Exception ex) {

		System.out.println(ex.toString());
	    }

	    destroyApp(false);
	    notifyDestroyed();
	}
	else if (c == settingsCommand) {
	    // Reloads the check boxes from the saved flags, so changes left unconfirmed on an earlier
	    // visit are dropped.
	    optionsGroup.setSelectedIndex(0, flashAfterSend);
	    optionsGroup.setSelectedIndex(1, vibrateAfterSend);
	    disp.setCurrent(settingsForm);
	}
	else if (c == contactsCommand) {
	    disp.setCurrent(contactStore.getList());
	}
	else if (c == backCommand) {
	    if (d == chooseNumberForm || d == recentMessagesList || d == contactsList || d == accountsList) {
		disp.setCurrent(messageBox);
	    }
	    else if (d == messageForm) {
		disp.setCurrent(recentMessagesList);
	    }
	    else if (d == resultForm) {
		String name = recipientNameField.getString();
		if (!recipientNameField.getString().equals("")) {
		    contactStore.saveContact(new Contact(name, recipient));
		}

		disp.setCurrent(messageBox);
	    }	    
	}
	else if (c == chooseNumberOkCommand) {
	    // The form is rebuilt on every visit so the recent-number choices reflect the latest
	    // sends.
	    chooseNumberForm.deleteAll();

	    phoneField = new TextField("Enter phone number", "", 32, TextField.PHONENUMBER);
				       
	    chooseNumberForm.append(phoneField);

	    String[] choices = contactStore.mapNames(recentNumbers);
	    recentNumbersGroup = 
		new ChoiceGroup("Recent numbers: ", ChoiceGroup.EXCLUSIVE, choices, null);
	    recentNumbersGroup.append("Enter manually", null);
	    // The manual-entry choice is always last and selected by default; for example three recent
	    // numbers give four choices, with index 3 meaning manual.
	    recentNumbersGroup.setSelectedIndex(recentNumbersGroup.size() - 1, true);
	    chooseNumberForm.append(recentNumbersGroup);	

	    disp.setCurrent(chooseNumberForm);
	}
	else if (c == chooseNumberDoneCommand) {
	    // The last index means the typed number; any other index reads recentNumbers directly,
	    // which relies on mapNames keeping that array's order.
	    recipient = (recentNumbersGroup.getSelectedIndex() == (recentNumbersGroup.size() - 1)) 
		? phoneField.getString()
		: recentNumbers[recentNumbersGroup.getSelectedIndex()];
	    
	    if (recipient.equals("")) {
		disp.setCurrent(new Alert("Warning", "\n\n You must enter a phone number. ", null,AlertType.CONFIRMATION));
		return;
	    }

	    if (accounts.size() == 0) {
		disp.setCurrent(new Alert("Warning", 
					  "\n\nPlease add new account before sending. ", 
					  null,AlertType.CONFIRMATION));
		return;
	    }

	    String msg = messageBox.getString();
	    // The message is encoded here, while buildRequestBody encodes the recipient itself.
	    String urlEncodedmsg = UrlEncoder.encode(msg);
	    
	    sendingForm.deleteAll();
	    sendingForm.append(progressItem);
	    sendingForm.append(
			       "\nYour message is being sent to: " + recipient + "\nPlease Wait.");
	    
	    disp.setCurrent(sendingForm);
	    
            String data = buildRequestBody(recipient, urlEncodedmsg);

	    // Start up the second thread
            new ProgressAnimator(this, sendingForm).start();
            SendTask sendTask = new SendTask(this, disp, data, recipient);
            sendTask.start();

	    // These history updates run on this thread while the send is still in flight, so the
	    // number and message are recorded before the reply is known.
	    recentNumbers = RecentList.addRecent(recipient, recentNumbers);
	    
	    // Record ids follow array positions, so position i is written to id i + 1.
	    for (int i = 0; i < recentNumbers.length; i++) {
		writeRecord(recentNumbersStore, recentNumbers[i], i + 1);
	    }

	    addRecentMessage(msg, recipient);
	}	
	else if (c == settingsOkCommand) {
	    disp.setCurrent(messageBox);
	    // The flags are read back from the check boxes and then written to settings records 2 and
	    // 3.
	    flashAfterSend = optionsGroup.isSelected(0);
	    vibrateAfterSend = optionsGroup.isSelected(1);
	    saveSettings();
	}
	else if (c == recentTextsCommand) {
	    // A new list is built from the in-memory history each time, so it shows entries added
	    // since the last visit.
	    recentMessagesList = new List("Recent messages", Choice.IMPLICIT, 
					  HistoryUtil.toStrings(recentMessages),
					  null);
	    recentMessagesList.addCommand(backCommand);
	    recentMessagesList.addCommand(clearHistoryCommand);
	    recentMessagesList.setCommandListener(this);
	    disp.setCurrent(recentMessagesList);	    
	}
	else if (d == recentMessagesList && c == List.SELECT_COMMAND) {
	    selectedMessageIndex = recentMessagesList.getSelectedIndex();
	    // The title counts from 1 while the index counts from 0.
	    messageForm = new Form("Message " + (selectedMessageIndex + 1));
	    
	    HistoryEntry selectedMessage = recentMessages[selectedMessageIndex];
	    messageForm.append(selectedMessage.getDate() + "\n");
	    messageForm.append(contactStore.nameForNumber(selectedMessage.getRecipient()) + "\n");
	    messageForm.append(selectedMessage.getMessage());

	    messageForm.addCommand(backCommand);
	    messageForm.addCommand(forwardCommand);
	    messageForm.setCommandListener(this);
	    disp.setCurrent(messageForm);
	}
	else if (c == forwardCommand) {
	    String selectedMessage = 
		recentMessagesList.getString(selectedMessageIndex);
	    // The box limit grows in 160-character steps until the copied text fits, since setString
	    // rejects text longer than the limit.
	    while (selectedMessage.length() > messageBox.getMaxSize()) {
		increaseMessageSize();
	    }
	    messageBox.setString(selectedMessage);
	    disp.setCurrent(messageBox);
	}
	else if (c == addContactCommand) {
	    Contact.clearFields();
	    disp.setCurrent(Contact.contactForm);
	}
	else if (c == deleteContactCommand) {
	    int contactToDeleteIndex = contactsList.getSelectedIndex();
	    // The list position is used directly as an index into contactStore.contacts.
	    Contact contactToDelete = (Contact) contactStore.contacts.elementAt(contactToDeleteIndex);
	    contactStore.deleteContact(contactToDelete);
	    // getList is called again after the delete, and the three commands and the listener are
	    // added to the list it returns.
	    contactsList = contactStore.getList();
	    contactsList.addCommand(backCommand);
	    contactsList.addCommand(addContactCommand);
	    contactsList.addCommand(deleteContactCommand);
	    contactsList.setCommandListener(this);

	    disp.setCurrent(contactsList);
	}
	else if (c == Contact.backCommand) {
	    disp.setCurrent(contactsList);
	}
	else if (c == Contact.saveCommand) {
	    Contact newContact = new Contact(Contact.contactForm);
	    contactStore.saveContact(newContact);
	    disp.setCurrent(contactsList);
	}
	else if (c == insertContactCommand) {
	    // Switches the contact list into picking mode: its usual commands are swapped for a Back
	    // that returns to the number form.
	    contactsList.removeCommand(backCommand);
	    contactsList.removeCommand(addContactCommand);
	    contactsList.removeCommand(deleteContactCommand);
	    contactsList.addCommand(backFromContactsCommand);

	    disp.setCurrent(contactsList);
	}
	else if (d == contactsList && c == List.SELECT_COMMAND) {
	    // Picking a contact copies the number inside its last parentheses into the phone field and
	    // restores the list's usual commands.
	    phoneField.setString(extractParenthesized(contactsList.getString(contactsList.getSelectedIndex())));
	    contactsList.addCommand(backCommand);
	    contactsList.addCommand(addContactCommand);
	    contactsList.addCommand(deleteContactCommand);
	    contactsList.removeCommand(backFromContactsCommand);

	    disp.setCurrent(chooseNumberForm);
	}
	else if (c == backFromContactsCommand) {
	    contactsList.addCommand(backCommand);
	    contactsList.addCommand(addContactCommand);
	    contactsList.addCommand(deleteContactCommand);
	    contactsList.removeCommand(backFromContactsCommand);

	    disp.setCurrent(chooseNumberForm);
	}
	else if (c == increaseSizeCommand) {
	    increaseMessageSize();

	}
	else if (c == clearHistoryCommand) {
	    try {
		recentMessagesStore.closeRecordStore();
		// Deleting and reopening the store clears every history record and restarts record ids at
		// 1.
		RecordStore.deleteRecordStore("RecentMessagesStore");
		recentMessagesStore = RecordStore.openRecordStore("RecentMessagesStore", true);
	    } catch (Exception ex) {
		System.out.println(ex.toString());
	    }
	    recentMessageRecords = StringUtil.readRecords(recentMessagesStore);
	    recentMessages = HistoryUtil.toEntries(recentMessageRecords);
	    recentMessagesList.deleteAll();
	}
	else {
	    // Account screens share one exit: each branch sets nextScreen, which is shown at the end
	    // unless a branch returns early.
	    Displayable nextScreen = null;
	    if (c == accountsCommand) {
		nextScreen = accountsList;
	    }
	    else if (c == newAccountCommand) {
		nextScreen = Account.accountForm;
	    }
	    else if (c == Account.deleteCommand) {
		if (accounts.size() <= 0) {
		    return;
		}
		
		// The list still holds the old entries here, so getSelectedIndex below keeps giving the
		// position just removed from the vector.
		accounts.removeElementAt(accountsList.getSelectedIndex());

		// Default index repair after removing position s: deleting the default moves it to 0,
		// deleting the last account sets -1, and deleting below the default shifts it down by one;
		// for example default 2 and s = 0 give default 1.
		if (accountsList.getSelectedIndex() == defaultAccountIndex && accounts.size() > 0) {
		    defaultAccountIndex = 0;
		    writeRecord(settingsStore, "" + defaultAccountIndex, 1);
		}

		if (accounts.size() == 0) {
		    defaultAccountIndex = -1;
		    writeRecord(settingsStore, "" + defaultAccountIndex, 1);		    
		}
		
		if (accountsList.getSelectedIndex() < defaultAccountIndex) {
		    defaultAccountIndex--;		
		    writeRecord(settingsStore, "" + defaultAccountIndex, 1);
		}

		// The list is rebuilt before saving so its names and marker match the shortened vector.
		refreshAccountList();		
		saveAccounts();
		
		nextScreen = accountsList;
	    }
	    else if (c == Account.saveCommand) {
		// All three fields must be filled in; otherwise only a warning is shown and nothing is
		// stored.
		if (    (Account.userNameTextField.getString().equals(""))
			|| (Account.passwordTextField.getString().equals(""))
			|| (Account.accountNameTextField.getString().equals(""))
		    ) {
		    nextScreen = new Alert("Warning", 
					   "\n\n You must enter a username and password.\nThis will be saved for future sessions. ", 
					   null,AlertType.CONFIRMATION); 
		    
		}
		else {
		    accounts.addElement(new Account());
		    // The first account added becomes the default.
		    if (accounts.size() == 1) {
			defaultAccountIndex = 0;
			writeRecord(settingsStore, "" + defaultAccountIndex, 1);		    
		    }
		    
		    refreshAccountList();
		    saveAccounts();
		    Account.clearFields();
		    nextScreen = accountsList;
		}
	    }
	    else if (c == Account.backCommand) {
		    // Returns directly so the detail form is emptied after switching back, skipping the
		    // shared setCurrent at the end.
		    disp.setCurrent(accountsList);
		    Account.detailForm.deleteAll();
		    return;
	    }
	    else if (c == Account.setDefaultCommand) {
		if (accounts.size() <= 0) {
		    return;
		}
		
		defaultAccountIndex = accountsList.getSelectedIndex();

		writeRecord(settingsStore, "" + defaultAccountIndex, 1);
		
		refreshAccountList();
		// refreshAccountList creates a new list, so the selection is set again on it.
		accountsList.setSelectedIndex(defaultAccountIndex, true);
		
		nextScreen = accountsList;
	    }
	    else if (d == accountsList 
		     && c == List.SELECT_COMMAND) {
		// Selecting an account opens a detail form built from that Account.
		nextScreen = ((Account) accounts.elementAt(accountsList.getSelectedIndex())).buildDetailForm();
	    }
	    else {
		return;
	    }

	    disp.setCurrent(nextScreen);
	}
    }

    /**
     * Rewrites the whole store: deleting and reopening removes records of deleted accounts and
     * makes ids restart at 1, so account i goes to id i + 1.
     */
    private void saveAccounts() {
	try {
	    accountsStore.closeRecordStore();
	    RecordStore.deleteRecordStore("AccountsStore");
	    accountsStore = RecordStore.openRecordStore("AccountsStore", true);
	} catch (Exception ex) {
	    System.out.println(ex.toString());
	}
	
	for (int i = 0; i < accounts.size(); i++) {
	    writeRecord(accountsStore, ((Account) accounts.elementAt(i)).serialize(), i + 1);
	}
    }

    /**
     * Creates a fresh list on each call, so the accountsList field is replaced and the commands
     * and listener are attached again every time. The default entry gets a "* " prefix unless it
     * already starts with '*'.
     */
    private void refreshAccountList() {
	accountNames = accountNames(accounts);
	accountsList = new List("* = default acct", Choice.IMPLICIT, accountNames, null);

	if (defaultAccountIndex != -1) {
	    String selectedAcc = accountsList.getString(defaultAccountIndex);
	    if (!selectedAcc.startsWith("*")) {
		selectedAcc = "* " + selectedAcc;
		accountsList.set(defaultAccountIndex, selectedAcc, null);
	    }
		
	}

	
	accountsList.addCommand(newAccountCommand);
	accountsList.addCommand(Account.deleteCommand);

	accountsList.addCommand(backCommand);
	accountsList.addCommand(Account.setDefaultCommand);

	accountsList.setCommandListener(this);	
    }


    /**
     * Grows the limit by 160 only while it is under 800, so the steps run 160, 320, 480, 640, 800
     * and stop there.
     */
    public final void increaseMessageSize() {

	if (messageBox.getMaxSize() < 800) {
	    messageBox.setMaxSize(messageBox.getMaxSize() + 160);
	}
    }

    /**
     * Returns the text after the last '(' without its final character, so "Ann (5551234)" gives
     * "5551234". With no '(' the start is 0 and only the last character is dropped.
     */
    public static String extractParenthesized(String name) {
	int startIndex = name.lastIndexOf('(') + 1;
	int endIndex = name.length() - 1;
	
	return name.substring(startIndex, endIndex);
    }
    
    /**
     * The new entry goes first and then every entry is rewritten, so each older entry moves up one
     * record id.
     */
    final void addRecentMessage(String msg, String recipientNumber) {
	recentMessages = HistoryUtil.prependEntry(msg, recipientNumber, recentMessages);
	
	for (int i = 0; i < recentMessages.length; i++) {

	    writeRecord(recentMessagesStore, recentMessages[i].serialize(), i + 1);
	    
	}
    }
    
    /**
     * Starts with the default account's query string, then appends the recipient, URL-encoded
     * here, and the message, which the caller has already encoded; for example d "123" and m "hi"
     * add "&d=123&m=hi". defaultAccountIndex must point at an existing account.
     */
    final String buildRequestBody(String d, String m) {
	String out = "";
	Account a = (Account) accounts.elementAt(defaultAccountIndex);
	out += a.buildQueryString();
	out += "&d=" + UrlEncoder.encode(d);
	out += "&m=" + m;
	
	return out;
    }

    /**
     * Settings record 1 holds the default account index; records 2 and 3 hold the flash and
     * vibrate flags.
     */
    final void saveSettings() {
	writeRecord(settingsStore, flashAfterSend? "1" : "0", 2);
	writeRecord(settingsStore, vibrateAfterSend? "1" : "0", 3);
    }

    /**
     * Each store is created if absent; any exception is only printed.
     */
    public final void openRecordStores() {
	try {
	    settingsStore = RecordStore.openRecordStore("SettingsStore", true);
	    recentNumbersStore = RecordStore.openRecordStore("RecentNumbersStore", true);
	    recentMessagesStore = RecordStore.openRecordStore("RecentMessagesStore", true);
	    contactsStore = RecordStore.openRecordStore("Contacts", true);
	    accountsStore = RecordStore.openRecordStore("AccountsStore", true);
	} catch (Exception ex) {
	    System.out.println(ex.toString());
	}
    }

    /**
     * Writes text as a record: when the store has fewer than id records it appends one and the
     * store assigns its id, otherwise it overwrites id. Callers write positions in order, so ids
     * are expected to run 1, 2, 3 without gaps.
     */
    public static void writeRecord(RecordStore store, String txt, int id) {
	byte[] rec = txt.getBytes();
	try {
	    if (store.getNumRecords() < id) {
		store.addRecord(rec, 0, rec.length);
	    }
	    else {
		store.setRecord(id, rec, 0, rec.length);
	    }
	} catch (Exception ex) {
	    System.out.println("Cannot write " + ex.toString());
	}
    }

    /**
     * Any value other than "0", including "" from an empty store, counts as enabled.
     */
    public final boolean isFlashEnabled() {
	String setting = readSetting(2);
	if (setting.equals("0")) {
	    return false;
	}
	else {
	    return true;
	}
    }

    public final boolean isVibrateEnabled() {
	String setting = readSetting(3);
	if (setting.equals("0")) {
	    return false;
	}
	else {
	    return true;
	}
    }

    /**
     * An empty setting means no default and gives -1.
     */
    public final int loadDefaultAccountIndex() {
	String defAccString = readSetting(1);

	if (!defAccString.equals("")) {
	    return Integer.parseInt(defAccString);
	}
	else {
	    return -1;
	}
    }
 

    /**
     * Returns "" when the store is empty or the read throws; otherwise the record's bytes decoded
     * with the platform default encoding.
     */
    public final String readSetting(int record) {
	String out = "";
	try {

	    if (settingsStore.getNumRecords() == 0) {
		return out;
	    }
	    byte[] backToBytes = new byte[settingsStore.getRecordSize(record)];
	    int numBytes = settingsStore.getRecord(record, 
						     backToBytes, 
						     0);

	    out += new String(backToBytes, 0, numBytes);

	} catch (Exception ex) {
	    System.out.println("Cannot read " + ex.toString());
	}

	return out;
    }

    /**
     * Sends request as a form-urlencoded POST body and returns the response bytes, each read as
     * one char. On any exception the text holds the exception message followed by "ERROR", which
     * is not a number, so SendTask reports a general failure.
     */
    static String postRequest(String url, String request) {
	HttpConnection connection = null;
	DataInputStream is = null;

        DataOutputStream out = null;
	StringBuffer sb = new StringBuffer();

	try {

	    // Create new connection to URL.
	    connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);

	    // Specify POST method in order to send.
	    connection.setRequestMethod("POST");
	    connection.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");

	    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            out = connection.openDataOutputStream();
            byte[] content = request.getBytes();

	    for (int i=0; i<content.length; i++) {
		out.writeByte(content[i]);
	    }
	    is = new DataInputStream(connection.openInputStream());

            // Read content data from server into a buffer character by character.
            int ch;
            while((ch = is.read()) != -1) {
                sb.append((char)ch);
            }
	} catch (Exception ex) {
    	    ex.printStackTrace();
	    sb.append(ex.getMessage());
	    sb.append("ERROR");
	} finally {
	    try {
		if (connection != null) connection.close();
		if (is != null) is.close();
		if (out != null) out.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}

	return sb.toString();
    }
    
    }
