import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * One sent message: its text, formatted send time and recipient, stored as three fields joined by
 * StringUtil.
 */
public final class HistoryEntry {
	/**
	 * An entry in the history of messages that we uses stores
	 * 
	 */
	private String message;

	private String date;

	private String recipient;
	
	public HistoryEntry(String rmsRecordStr) {
      // Expects the order serialize writes: message, date, recipient.
      Vector recordFields = StringUtil.split(rmsRecordStr);
      this.message = (String)recordFields.elementAt(0);
      this.date = (String)recordFields.elementAt(1);
      this.recipient = (String)recordFields.elementAt(2);
	}
	
	/**
	 * 
	 * @param message -the text that was sent
	 * @param date
	 * @param recipient -the number it was sent to
	 */
	public HistoryEntry(String message, Date date, String recipient) {		
		//Store date in nice format.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at zero, so 1 is added.
		int month = calendar.get(Calendar.MONTH)+1;
		int year = calendar.get(Calendar.YEAR);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		// Format is dd-MM-yyyy, two spaces, then HH:mm:ss. Any part below 10 gets a leading zero,
		// so 7 minutes becomes "07".
		this.date = 
			(day<10?"0":"")+day+"-"+(month<10?"0":"")+month+"-"
			+(year<10?"0":"")+year+"  "+(hours<10?"0":"")+hours+":"+(minutes<10?"0":"")
			+minutes+":"+(seconds<10?"0":"")+seconds; 
		this.message = message;
		this.recipient = recipient;
	}

	public final String getMessage() {
		return message;
	}

	public final String getDate() {
		return date;
	}

	public final String getRecipient() {
		return recipient;
	}
	
	public final String serialize() {
		Vector recordFields = new Vector();
		recordFields.addElement(message);
		recordFields.addElement(date);
		recordFields.addElement(recipient);
		return StringUtil.join(recordFields);
		
	}
}
