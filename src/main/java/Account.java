import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * An account used for sending SMS. serialize and the String constructor share one field order:
 * type, name, username, password, then the from number only when one is set.
 */
public final class Account {
	/**
	 * Account fields.
	 */
	String accountName;			//User description for this account
	String username;			//Login information for the account
	String password;			//Login information for the account
	String fromNumber;			//Optional fromNumber
	boolean fromNumberSet = false;
										
	int accountType;			//Account types are : 
											//0 -O2 
											//1 -Meteor
											//2 Vodafone
											//3 AFT
											//4 VoipBuster
											//5 SMSDiscount
	
	static TextField accountNameTextField = new TextField("Enter account name","",20,TextField.INITIAL_CAPS_SENTENCE);
	static TextField userNameTextField = new TextField("Enter username","",20,TextField.ANY);
	static TextField passwordTextField = new TextField("Enter password","",20,TextField.PASSWORD);
	static TextField fromNumberTextField = new TextField("Enter from number","",20,TextField.ANY);
	static String[] accountTypes = new String[]{"O2 IRL", "Meteor IRL", "Vodafone IRL", "AFTUser", "VoipBuster", "SMSDiscount"};
	static ChoiceGroup accountNetworkOption = 
		new ChoiceGroup("Choose network ",ChoiceGroup.POPUP, accountTypes ,null);
	
	//Form for creating a new account
	static Form accountForm = new Form("New Account");
	static Command saveCommand = new Command("Save", Command.SCREEN,5);
	static Command backCommand = new Command("Back", Command.SCREEN,5);
	static Command deleteCommand = new Command("Delete", Command.SCREEN,5);
	static Command setDefaultCommand = new Command("Set as Default", Command.SCREEN,5);
	static Form detailForm = new Form("");
	static {
		
		accountForm.append(accountNameTextField);
		accountForm.append(accountNetworkOption) ;
		accountForm.append(userNameTextField);
		accountForm.append(passwordTextField);
		ItemStateListener networkListener = new ItemStateListener() {
			public final void itemStateChanged(Item item) {
				if(item == accountNetworkOption) {
					//VoipBuster and SMSDiscount need a from number
					int index = accountNetworkOption.getSelectedIndex();
					// Only indexes 4 and 5, the last two entries of accountTypes, get the from
					// number field. It is appended as item 4, after the four fixed items.
					if(index>3) {
						// This size check stops the field being appended twice when a high index
						// is picked again.
						if(accountForm.size()==4) {
							accountForm.append(fromNumberTextField);
						}
					} else {
						// Item 4 can only be the from number field, so deleting it restores the
						// four-item form.
						if(accountForm.size()>4) {
							accountForm.delete(4);
						}
					}
				}
			}
		};
		accountForm.setItemStateListener(networkListener);
		accountForm.addCommand(saveCommand);
		accountForm.addCommand(backCommand);
		
	}
	
	/**
	 * This is the constructor for creating new Account from
	 * saved data.
	 */
	Account(String recordString) {
		// Fields are read in the order serialize writes them, and a fifth field exists only when a
		// from number was saved. Fewer than four fields makes elementAt throw, and a non-numeric
		// type throws NumberFormatException.
		Vector allOptions = StringUtil.split(recordString);
		//First option is AccountType
		accountType = Integer.parseInt((String)allOptions.elementAt(0));
		accountName = (String)allOptions.elementAt(1);
		username = (String)allOptions.elementAt(2) ;
		password = (String)allOptions.elementAt(3);
		if(allOptions.size() > 4) {
			fromNumber = (String)allOptions.elementAt(4);
			fromNumberSet = true;
		}
		
	}
	
	/**
	 * Called when creating a new account to save.
	 */
	Account() {
		accountName = accountNameTextField.getString();
		username = userNameTextField.getString();
		password = passwordTextField.getString();
		//Check the fromNumber option.
		if(accountNetworkOption.getSelectedIndex()>3) {
			fromNumberSet = true;
			fromNumber = fromNumberTextField.getString();
		} 
		// The selected index is stored as is, so the order of accountTypes must match
		// buildQueryString and the saved records.
		accountType = accountNetworkOption.getSelectedIndex();
	}
	
	public final String serialize() {
		Vector accountFields = new Vector();
		accountFields.addElement(accountType+"");
		accountFields.addElement(accountName);
		accountFields.addElement(username);
		accountFields.addElement(password);
		if(fromNumberSet) {
			accountFields.addElement(fromNumber);
		}
		return StringUtil.join(accountFields);
	}
	
	static void clearFields() {
		//Clear fields
				accountNameTextField.setString("");
				userNameTextField.setString("");
				passwordTextField.setString("");
				fromNumberTextField.setString("");
				//Set the first element to be selected
				accountNetworkOption.setSelectedIndex(0,true);
				//Setting it in code tells no listener, so take the from number off too
				accountNetworkOption.notifyStateChanged();
	}
	
	/**
	 * This creates a form for viewing account details
	 * @return the detail form
	 */
	final Form buildDetailForm() {
		// detailForm is shared by all accounts. It is cleared on each build so only one account's
		// details show.
		detailForm.deleteAll();
		detailForm.setTitle(accountName);
		detailForm.append("\n");	
		// accountType indexes accountTypes directly, so a value outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException.
		String accountTypeName = accountTypes[accountType];
		detailForm.append("Type:<"+accountTypeName+"> \n");
		detailForm.append("\n");
		detailForm.append("Username:<"+username+">\n");
		detailForm.append("Password:<password hidden>\n");
		detailForm.append("\n");
		// A command already on a Displayable is not added again, so rebuilding does not duplicate
		// these.
		detailForm.addCommand(backCommand);
		detailForm.addCommand(setDefaultCommand);
		detailForm.addCommand(deleteCommand);
	
		if(fromNumberSet) {
			detailForm.append("From:<"+fromNumber+">");
		}
		return detailForm;
	}

	/**
	 * This method creates the "u", "p", "s", "f" parameters for sending
	 * the SMS
	 * Example: "u=<username>&p=<password>&s=<accounttype>&f=<fromnumber>
	 */
	final String buildQueryString() {
		String queryString = "";
		queryString+= ("u="+UrlEncoder.encode(username));
		queryString+=("&p="+UrlEncoder.encode(password));
		queryString+=("&s=");
		// Any type above 4 falls through to "sd". Example: type 1 with username "a b" gives
		// "u=a%20b&p=...&s=m".
		if(accountType==0) {
			queryString+="o"; //O2
		} else if(accountType==1) {
			queryString+="m"; //METEOR
		} else if(accountType==2) {
			queryString+="v"; //VODAFONE
		} else if(accountType==3) {
			queryString+="a"; //AFTUser
		} else if(accountType==4) {
			queryString+="vb"; 
		} else {
			queryString+="sd";
		}
		//Only accounts with a from number send it
		if(fromNumberSet) {
			queryString+=("&f="+UrlEncoder.encode(fromNumber));
		}
		return (queryString);
	}
}
