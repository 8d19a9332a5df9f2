/*
 * Drives the AFT MIDlet through MicroEmulator with no screen, pressing its commands the way a user
 * would and checking its screens, record stores and HTTP posts. A local HttpServer stands in for
 * the SMS gateway: it records each posted body in posted and replies with answer, and the test
 * thread and server thread share these two static fields. startEmulator writes a temporary JAD
 * that points AFT-Gateway-URL at that server and launches the emulator once for the class. Before
 * each test, wipe deletes every record store and builds a fresh AFT. Calling restart later in a
 * test simulates relaunching the app, so whatever it reads back must have been persisted.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs AFT headless in MicroEmulator and presses its commands as a user would. */
public class AFTTest {
	/**
	 * The server sends this as its reply to every request. Tests set it before a send, and it
	 * keeps its value from one test to the next.
	 */
	static String answer = "41";
	/**
	 * Replaced by each request. The body is decoded as ISO-8859-1 so the percent escapes can be
	 * compared character for character.
	 */
	static String posted;
	AFT aft;

	@BeforeClass
	public static void startEmulator() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the JAD is written.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				posted = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
				// The length comes from answer.length() but the body from getBytes(), so the two
				// agree only while each character is one byte, as in the ASCII answers used here.
				exchange.sendResponseHeaders(200, answer.length());
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(answer.getBytes());
				}
			}
		});
		gateway.start();
		File jad = File.createTempFile("aft", ".jad");
		try (FileWriter w = new FileWriter(jad)) {
			// The context is registered on "/", so it also serves the /sendsms.aspx path that AFT
			// posts to.
			w.write("AFT-Gateway-URL: http://127.0.0.1:" + gateway.getAddress().getPort() + "/sendsms.aspx\n");
		}
		// Record stores are kept in memory, and the system class loader is used so the MIDlet the
		// emulator starts can be checked against the test's own AFT class just below.
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AFT",
				"--propertiesjad", jad.getPath()});
		assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof AFT);
	}

	/** Each test starts on empty record stores. */
	@Before
	public void wipe() throws Exception {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores gives null rather than an empty array when there are no stores, hence
		// the null check.
		for (int i = 0; names != null && i < names.length; i++) {
			RecordStore store = RecordStore.openRecordStore(names[i], false);
			store.closeRecordStore();
			RecordStore.deleteRecordStore(names[i]);
		}
		// The new AFT is built only after the stores are gone, so it starts from empty data.
		restart();
	}

	void restart() {
		aft = new AFT();
		aft.startApp();
	}

	/** The screen shown once the display's queued events have run. */
	Displayable current() throws InterruptedException {
		// callSerially runs after the display's pending events, so the latch opening means earlier
		// screen changes have taken effect. If the 5-second wait times out, the current screen is
		// returned anyway.
		final CountDownLatch shown = new CountDownLatch(1);
		Display.getDisplay(aft).callSerially(new Runnable() {
			public void run() {
				shown.countDown();
			}
		});
		shown.await(5, TimeUnit.SECONDS);
		return Display.getDisplay(aft).getCurrent();
	}

	void press(Command c, Displayable d) {
		// Calls the handler directly on the test thread, so any synchronous screen change is done
		// before this returns.
		aft.commandAction(c, d);
	}

	void saveAccount(String name, int network, String user, String password, String from) {
		press(aft.newAccountCommand, aft.accountsList);
		Account.accountNameTextField.setString(name);
		Account.accountNetworkOption.setSelectedIndex(network, true);
		// Setting the selection in code alone does not notify listeners, so the notification is
		// sent by hand, as a user's choice would send it.
		Account.accountNetworkOption.notifyStateChanged();
		Account.userNameTextField.setString(user);
		Account.passwordTextField.setString(password);
		Account.fromNumberTextField.setString(from);
		press(Account.saveCommand, Account.accountForm);
	}

	/**
	 * Concatenates only StringItem texts and skips other items, so assertions search it with
	 * indexOf or startsWith.
	 */
	static String text(Form form) {
		String out = "";
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				out += ((StringItem) form.get(i)).getText();
			}
		}
		return out;
	}

	static String[] strings(List list) {
		String[] out = new String[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.getString(i);
		}
		return out;
	}

	@Test
	public void startShowsNewAccountFormThenMessageBox() throws Exception {
		assertSame(Account.accountForm, current());
		saveAccount("Home", 0, "alice", "secret", "");
		restart();
		assertSame(aft.messageBox, current());
	}

	@Test
	public void accountsSaveListDefaultDeleteAndPersist() throws Exception {
		// An empty user name must bring up an Alert and store no account.
		saveAccount("Home", 0, "", "secret", "");
		assertTrue(current() instanceof Alert);
		assertEquals(0, aft.accounts.size());

		saveAccount("Home", 0, "alice", "secret", "");
		// Switches the network to index 5 and then saves with index 4, and expects the form to
		// hold 4 items afterwards.
		Account.accountNetworkOption.setSelectedIndex(5, true);
		Account.accountNetworkOption.notifyStateChanged();
		saveAccount("Cheap", 4, "bob", "pass", "0851111111");
		assertSame(aft.accountsList, current());
		assertEquals(4, Account.accountForm.size());
		// The "* " prefix marks the default account, which is the first one saved until
		// setDefaultCommand moves it.
		assertArrayEquals(new String[] {"* Home", "Cheap"}, strings(aft.accountsList));

		aft.accountsList.setSelectedIndex(1, true);
		press(List.SELECT_COMMAND, aft.accountsList);
		assertEquals("Cheap", Account.detailForm.getTitle());
		assertTrue(text(Account.detailForm).indexOf("From:<0851111111>") != -1);
		press(Account.setDefaultCommand, Account.detailForm);
		restart();
		assertArrayEquals(new String[] {"Home", "* Cheap"}, strings(aft.accountsList));

		aft.accountsList.setSelectedIndex(1, true);
		press(Account.deleteCommand, aft.accountsList);
		assertArrayEquals(new String[] {"* Home"}, strings(aft.accountsList));
		restart();
		assertArrayEquals(new String[] {"* Home"}, strings(aft.accountsList));
	}

	@Test
	public void sendPostsDefaultAccountAndShowsAnswer() throws Exception {
		// The '&', '+' and space characters here check the encoding: the expected body turns them
		// into %26, %2b and %20, and network 4 yields s=vb together with an f field.
		saveAccount("Cheap", 4, "bob&co", "pa+ss", "+353851111111");
		restart();
		aft.messageBox.setString("Hello & bye");
		press(aft.chooseNumberOkCommand, aft.messageBox);
		// Pressing Done without a number must show an Alert and leave the recent numbers empty.
		press(aft.chooseNumberDoneCommand, aft.chooseNumberForm);
		assertTrue(current() instanceof Alert);
		assertEquals(0, aft.recentNumbers.length);

		answer = "41";
		aft.phoneField.setString("+353871234567");
		press(aft.chooseNumberDoneCommand, aft.chooseNumberForm);
		// The send finishes off the test thread, so this polls up to 100 times, 50 ms apart plus
		// each current() wait, until the result screen appears.
		for (int i = 0; i < 100 && current() != aft.resultForm; i++) {
			Thread.sleep(50);
		}
		assertEquals("u=bob%26co&p=pa%2bss&s=vb&f=%2b353851111111&d=%2b353871234567&m=Hello%20%26%20bye", posted);
		assertTrue(text(aft.resultForm).indexOf("You have 41 messages left") != -1);
		assertTrue(text(aft.resultForm).indexOf("<Cheap>") != -1);
		assertEquals("", aft.messageBox.getString());
		restart();
		assertEquals("+353871234567", aft.recentNumbers[0]);
		assertEquals("Hello & bye", aft.recentMessages[0].getMessage());
	}

	@Test
	public void recentTextsShowForwardAndDeleteAll() throws Exception {
		aft.contactStore.saveContact(new Contact("Bob", "0871234567"));
		aft.addRecentMessage("Hi there", "0871234567");
		press(aft.recentTextsCommand, aft.messageBox);
		assertArrayEquals(new String[] {"Hi there"}, strings(aft.recentMessagesList));

		aft.recentMessagesList.setSelectedIndex(0, true);
		press(List.SELECT_COMMAND, aft.recentMessagesList);
		String shown = text(aft.messageForm);
		// The message view starts with the date, then the contact name looked up from the number,
		// then the text.
		assertTrue(shown.startsWith(aft.recentMessages[0].getDate() + "\nBob\nHi there"));

		press(aft.forwardCommand, aft.messageForm);
		assertSame(aft.messageBox, current());
		assertEquals("Hi there", aft.messageBox.getString());

		press(aft.recentTextsCommand, aft.messageBox);
		press(aft.clearHistoryCommand, aft.recentMessagesList);
		assertEquals(0, aft.recentMessagesList.size());
		restart();
		assertEquals(0, aft.recentMessages.length);
	}

	@Test
	public void contactsAddDeleteInsertAndNameFromResult() throws Exception {
		String[] people = {"Zed", "0861", "amy", "0862", "Bob", "0863"};
		for (int i = 0; i < people.length; i += 2) {
			press(aft.addContactCommand, aft.contactsList);
			((TextField) Contact.contactForm.get(0)).setString(people[i]);
			((TextField) Contact.contactForm.get(1)).setString(people[i + 1]);
			press(Contact.saveCommand, Contact.contactForm);
		}
		// Contacts are listed as "name  (number)" with two spaces and are sorted without regard to
		// case, so amy comes before Bob and Zed.
		assertArrayEquals(new String[] {"amy  (0862)", "Bob  (0863)", "Zed  (0861)"}, strings(aft.contactsList));
		aft.contactsList.setSelectedIndex(1, true);
		press(aft.deleteContactCommand, aft.contactsList);
		assertArrayEquals(new String[] {"amy  (0862)", "Zed  (0861)"}, strings(aft.contactsList));

		press(aft.chooseNumberOkCommand, aft.messageBox);
		press(aft.insertContactCommand, aft.chooseNumberForm);
		aft.contactsList.setSelectedIndex(1, true);
		press(List.SELECT_COMMAND, aft.contactsList);
		assertSame(aft.chooseNumberForm, current());
		assertEquals("0861", aft.phoneField.getString());

		// Typing a name for the recipient and pressing Back on the result form should save a new
		// contact. After restart there are three contacts: amy, Zed and Dan.
		aft.recipient = "0864";
		aft.recipientNameField.setString("Dan");
		press(aft.backCommand, aft.resultForm);
		restart();
		assertEquals("Dan", aft.contactStore.nameForNumber("0864"));
		assertEquals(3, aft.contactsList.size());
	}

	@Test
	public void settingsSavedAndReadBack() {
		saveAccount("Home", 0, "alice", "secret", "");
		for (int flash = 0; flash < 2; flash++) {
			press(aft.settingsCommand, aft.messageBox);
			// The two passes set flash and vibrate to opposite values, so each setting is checked
			// both on and off after a restart.
			aft.optionsGroup.setSelectedIndex(0, flash == 1);
			aft.optionsGroup.setSelectedIndex(1, flash == 0);
			press(aft.settingsOkCommand, aft.settingsForm);
			restart();
			assertEquals(flash == 1, aft.flashAfterSend);
			assertEquals(flash == 0, aft.vibrateAfterSend);
		}
	}

	@Test
	public void increaseMessageSizeUpTo800() {
		// Four presses give maximum sizes of 320, 480, 640 and 800, and a fifth press leaves it at
		// 800.
		for (int size = 320; size <= 800; size += 160) {
			press(aft.increaseSizeCommand, aft.messageBox);
			assertEquals(size, aft.messageBox.getMaxSize());
		}
		press(aft.increaseSizeCommand, aft.messageBox);
		assertEquals(800, aft.messageBox.getMaxSize());
	}

	@Test
	public void sendTaskReadsGatewayAnswerCodes() throws Exception {
		saveAccount("Home", 0, "alice", "secret", "");
		String problem = "\nThere was a problem sending your message.";
		// Each case pairs a gateway reply with the start of the result text: -1, -3 and -4 map to
		// specific errors, a number such as 999 means the message was sent, and non-numeric text
		// gives the general error.
		String[][] cases = {{"-1", problem + " Invalid acccount\n"}, {"-3", problem + " Insufficient Messages left\n"},
				{"-4", problem + " 959 number does not exist\n"}, {"999", "\nMessage sent.\n\n"}, {"Busy", problem + "\n\n"}};
		for (int i = 0; i < cases.length; i++) {
			answer = cases[i][0];
			aft.messageBox.setString("Hi");
			// Runs the task directly on the test thread, so the result form is complete without
			// any polling. The message box keeps "Hi" in every case.
			new SendTask(aft, Display.getDisplay(aft), "d=1&m=Hi", "1").run();
			assertTrue(answer, text(aft.resultForm).startsWith(cases[i][1]));
			assertEquals(answer, "Hi", aft.messageBox.getString());
		}
	}

	@Test
	public void deletingAccountsKeepsTheDefaultOnItsAccount() {
		saveAccount("Home", 0, "alice", "secret", "");
		saveAccount("Work", 1, "carol", "pw", "");
		aft.accountsList.setSelectedIndex(1, true);
		press(Account.setDefaultCommand, aft.accountsList);
		aft.accountsList.setSelectedIndex(0, true);
		press(Account.deleteCommand, aft.accountsList);
		assertArrayEquals(new String[] {"* Work"}, strings(aft.accountsList));
		aft.accountsList.setSelectedIndex(0, true);
		press(Account.deleteCommand, aft.accountsList);
		assertEquals(0, aft.accountsList.size());
		// With no accounts left, the default index reads back as -1.
		assertEquals(-1, aft.loadDefaultAccountIndex());
	}

	@Test
	public void recentNumbersMoveToFrontAndKeepTen() {
		String[] numbers = {"a", "b", "c"};
		// Adding "c" to {a, b, c} moves it to the front, giving {c, a, b}. Adding the element
		// already at the front returns the same array. Adding to a full list of ten drops the last
		// entry.
		assertArrayEquals(new String[] {"c", "a", "b"}, RecentList.addRecent("c", numbers));
		assertSame(numbers, RecentList.addRecent("a", numbers));
		String[] ten = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		assertArrayEquals(new String[] {"x", "0", "1", "2", "3", "4", "5", "6", "7", "8"}, RecentList.addRecent("x", ten));
	}

	@Test
	public void historyKeepsTwentyNewestFirst() {
		HistoryEntry[] history = new HistoryEntry[0];
		for (int i = 0; i <= 20; i++) {
			// Adds 21 entries, m0 to m20, newest first. Only 20 are kept, so m0 falls off and m1
			// ends up last.
			history = HistoryUtil.prependEntry("m" + i, "0861", history);
		}
		assertEquals(20, history.length);
		assertEquals("m20", history[0].getMessage());
		assertEquals("m1", history[19].getMessage());
	}

	@Test
	public void stringUtilSplitsWhatItJoins() {
		Vector fields = new Vector();
		fields.addElement("1");
		fields.addElement("a b");
		fields.addElement("");
		// Fields are joined with "@*@" between them, so an empty last field leaves a trailing
		// separator. split reverses this, and text with no separator gives a single field.
		assertEquals("1@*@a b@*@", StringUtil.join(fields));
		assertEquals(fields, StringUtil.split("1@*@a b@*@"));
		assertEquals(1, StringUtil.split("plain").size());
	}

	@Test
	public void urlEncoderEscapesAllButLettersAndDigits() {
		assertEquals("Hello%20%26%20bye%0a%3d", UrlEncoder.encode("Hello & bye\n="));
		// Non-ASCII characters are escaped as their UTF-8 bytes in lowercase hex: two bytes each
		// here.
		assertEquals("%d0%96%c3%a9", UrlEncoder.encode("\u0416\u00e9"));
		assertNull(UrlEncoder.encode(null));
	}

	@Test
	public void queryStringNamesEachNetwork() {
		String[] codes = {"o", "m", "v", "a", "vb", "sd"};
		for (int type = 0; type < codes.length; type++) {
			String from = type > 3 ? "@*@0851" : "";
			assertEquals("u=u&p=p&s=" + codes[type] + (type > 3 ? "&f=0851" : ""),
					new Account(type + "@*@name@*@u@*@p" + from).buildQueryString());
		}
	}
}
