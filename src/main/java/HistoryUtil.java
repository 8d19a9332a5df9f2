import java.util.Date;

public final class HistoryUtil {

	/**
	 * Returns a new array with the new entry first, capped at 20. With 20 old entries the new
	 * array copies history[0] to history[18] and drops the last one.
	 */
	public static HistoryEntry[] prependEntry(String message, String recipient,
			HistoryEntry[] history) {

		//Create a new history list
		HistoryEntry[] newHistoryList;
		//Size will be size of old history list +1
		
		int newHistoryListSize = history.length + 1;
		
		//Max of 20 items is allowed in the history
		if (newHistoryListSize > 20) {
			newHistoryListSize = 20;
		}
		
		newHistoryList = new HistoryEntry[newHistoryListSize];
		//Put the latest smsentry at the top of the list
		newHistoryList[0] = new HistoryEntry(message, new Date(System
				.currentTimeMillis()), recipient);
		for (int i = 1; i < newHistoryList.length; i++) {
			newHistoryList[i] = history[i-1];
		}
		return newHistoryList;
	}

	/**
	 * One entry per record, in the same order.
	 */
	public static HistoryEntry[] toEntries(String[] rmsRecords) {
		HistoryEntry[] entries = new HistoryEntry[rmsRecords.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new HistoryEntry(rmsRecords[i]);
		}
		return entries;
	}
	
	public static String[] toStrings(HistoryEntry[] entries) {
		String[] strings = new String[entries.length];
		for(int i=0;i<strings.length;i++) {
			strings[i] = entries[i].getMessage();
		}
		return strings;
	}

}
