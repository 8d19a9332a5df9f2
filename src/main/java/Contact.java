import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A phone book entry where fields[0] is the name and fields[1] the number.
 */
public final class Contact {


	/**
	 * The contact fields, name=0, number=1
	 */
	String[] fields = new String[2];
	/**
	 * The index of the RMS record that this contact is linked to, to save.
	 */
	int recordId;
	
	/**
	 * this is the form that displays us 
	 */
	
	 static  Form contactForm = 
		 new Form("Contact",
				 new TextField[]{new TextField("Name","",40,TextField.INITIAL_CAPS_SENTENCE),
				 new TextField("Phone","",20,TextField.PHONENUMBER)});
	 static Command backCommand = new Command("Back", Command.BACK, 0);
	 static Command saveCommand = new Command("Save", Command.OK, 1);
	 static {
		 contactForm.addCommand(backCommand);
		 contactForm.addCommand(saveCommand);
	 }
	 
	/**
	 * Used when loading from the record store. recordId is kept so the record can later be
	 * deleted.
	 */
	Contact(int recordId, byte[] data) {
		this.recordId = recordId;
		readFields(data);
	}
	
	public Contact(String name, String number) {
		this.fields[0] = name;
		this.fields[1] = number;
	}
	
	/**
	 * Reads form items 0 and 1 in order, so the form must hold TextFields with the name first and
	 * the phone second. Any other item type throws ClassCastException.
	 */
	public Contact(Form form) {
		for(int i=0;i<fields.length;i++) {
			this.fields[i] = ((TextField)form.get(i)).getString();
		}
	}
	
	public static void clearFields() {
		//Clear all fields
		for(int i=0;i<Contact.contactForm.size();i++) {
			((TextField)Contact.contactForm.get(i)).setString("");
		}
	}
	
	/**
	 * Returns name  (number)
	 * */
	public final String toString() {
		return (fields[0]+"  ("+fields[1]+")");
	}
	/**
	 * Get a byte array representing this contact
	 * @return the serialized fields
	 */
	final byte[] toBytes() {
		ByteArrayOutputStream  byteArrayOutStream =
		      new ByteArrayOutputStream();  //byte output stream
		DataOutputStream outDataStream = new DataOutputStream( byteArrayOutStream );

	    try {
	    	for(int i=0;i<fields.length;i++) {
	    		// A null field is written as an empty string, so the output is always two UTF
	    		// strings. Each has a two-byte length prefix, so "Bob" and "123" take 10 bytes.
	    		outDataStream.writeUTF(fields[i]==null?"":fields[i]);
	    	}
	    	outDataStream.close();
	    }catch ( Exception e ) {
	    	try {
	    		outDataStream.close();
	    	} catch (IOException ioe) {
	    	}
	    }
	    return byteArrayOutStream.toByteArray();
	}
	/**
	 * Read a byte array into fields of this contact
	 * @param data
	 */
	private void readFields(byte[] data) {
		DataInputStream inDataStream = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for(int i=0;i<fields.length;i++) {
				fields[i] = inDataStream.readUTF();
			}
			inDataStream.close();
		} catch (Exception e) {
	    	try {
	    		inDataStream.close();
	    	} catch (IOException ioe) {
	    	}
	    }
	}
}
