import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * This is the Contact Book, stored in the RMS.
 *
 */

public final class ContactBook {
	/**
	 * The List view for this contact book
	 */
	List listView  = new List("Contacts",List.IMPLICIT);
	/**
	 * The sorted list of the contacts
	 */
	Vector contacts = new Vector();
    /**
	 * Reference to the rms record store
	 */
	RecordStore store;

	/**
	 * Constructor contact book. Takes a recordstore opened
	 * for read/write
	 */
	public ContactBook(RecordStore store) {
		this.store = store;
		loadContacts();
	}

	public final List getList() {
		return listView;
	}

	private void loadContacts() {
		try {
			// With no filter or comparator, records come back in no set order. The loop below
			// sorts them.
			RecordEnumeration records = store.enumerateRecords(null,null,false);
			while(records.hasNextElement()) {
				int recId = records.nextRecordId();
				Contact contact = new Contact(recId,store.getRecord(recId));
				int i = 0;
				// Insertion by lowercased name: a contact goes before the first name that compares
				// greater, so equal names keep the order they were read in.
				for (i = 0; i < contacts.size(); i++) {
					if(((Contact)contacts.elementAt(i)).fields[0].toLowerCase().
							compareTo(contact.fields[0].toLowerCase())>0) {
						contacts.insertElementAt(contact,i);	
						break;			
					}
				}
				// If no greater name was found, i equals the size and the contact is added at the
				// end. After an insert the size has grown, so this does not add it twice.
				if(contacts.size()==0 || i == contacts.size()) {
					contacts.addElement(contact);
				}
				
			}
		} catch (Exception e) {
			System.out.println("Cannot read "+e.toString());
		}
		refreshList();
	}

	/**
	 * Delete a contact's record and rebuild the list view
	 * @param contact
	 */
	public final void deleteContact(Contact contact)  {
		try {
			store.deleteRecord(contact.recordId);
			contacts.removeElement(contact);
			
			//Refresh the List View
			String[] contactsStr = new String[contacts.size()];
			for(int i=0;i<contactsStr.length;i++) {
				contactsStr[i] = contacts.elementAt(i).toString();
			}
			// listView is replaced with a new List, so getList must be called again to show the
			// result.
			this.listView = new List("Contacts",List.IMPLICIT,contactsStr,null);
		} catch (Exception e) {
					
		}
	}
	/**
	 * Save a new contact, add it to the sorted contacts collection,
	 * and save the record
	 * @param contact
	 */
	public final void saveContact(Contact contact)  {
		try {
			byte[] contactBytes = contact.toBytes();
			// The record is stored first so the contact gets its record id. If addRecord throws,
			// the contact is not added to the list.
			contact.recordId = store.addRecord(contactBytes, 0, contactBytes.length);
			int i=0;
			for (i = 0; i < contacts.size(); i++) {
				if(((Contact)contacts.elementAt(i)).fields[0].toLowerCase().
						compareTo(contact.fields[0].toLowerCase())>0) {
					contacts.insertElementAt(contact,i);	
					break;			
				}
			}
			if(contacts.size()==0 || i == contacts.size()) {
				contacts.addElement(contact);
			}
			refreshList();
		} catch (Exception e) {
		}		
	}
	
	private void refreshList() {
		listView.deleteAll();
		int size = contacts.size();
		for(int i=0;i<size;i++) {
            listView.append(contacts.elementAt(i).toString(), null);	
		}
	}

	/**
	 * Returns one name per phone, in the same order, falling back to the number itself.
	 */
	public final String[] mapNames(String[] phones) {
		String[] nameMap = new String[phones.length];
		for(int i=0;i<phones.length;i++) {
			nameMap[i] = nameForNumber(phones[i]);
		}
		return nameMap;
	}

	/**
	 * Numbers must match exactly. The first match in name order wins, and an unknown number is
	 * returned unchanged.
	 */
	public final String nameForNumber(String number) {
		for (int i = 0, size = contacts.size(); i < size; i++) {
			Contact contact = (Contact)contacts.elementAt(i);
			if(contact.fields[1].equals(number)) {
				return contact.fields[0];
			}
		}
		return number;
	}


}
