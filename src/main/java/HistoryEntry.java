import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class HistoryEntry {
	/**
	 * An entry in the history of messages that we uses stores
	 * 
	 */
	private String name;

	private String date;

	private String note;
	
	public HistoryEntry(String rmsRecordStr) {
      Vector recordFields = StringUtil.split(rmsRecordStr);
      this.name = (String)recordFields.elementAt(0);
      this.date = (String)recordFields.elementAt(1);
      this.note = (String)recordFields.elementAt(2);
	}
	
	/**
	 * 
	 * @param name -store the number that was sent to. Or what called us.
	 * @param date
	 * @param note
	 */
	public HistoryEntry(String name, Date date, String note) {		
		//Store date in nice format.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH)+1;
		int year = calendar.get(Calendar.YEAR);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		this.date = 
			(day<10?"0":"")+day+"-"+(month<10?"0":"")+month+"-"
			+(year<10?"0":"")+year+"  "+(hours<10?"0":"")+hours+":"+(minutes<10?"0":"")
			+minutes+":"+(seconds<10?"0":"")+seconds; 
		this.name = name;
		this.note = note;
	}

	public final String getName() {
		return name;
	}

	public final String getDate() {
		return date;
	}

	public final String getNote() {
		return note;
	}
	
	public final String serialize() {
		Vector recordFields = new Vector();
		recordFields.addElement(name);
		recordFields.addElement(date);
		recordFields.addElement(note);
		return StringUtil.join(recordFields);
		
	}
}
