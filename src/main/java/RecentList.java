public final class RecentList {

	/**
	 * Returns a new array, or the same array when the recipient is already first.
	 */
	public static String[] addRecent(String recipient,
			String[] recentListItems) {
		return updateRecent(recipient,recentListItems);
	}
	
	/**
	 * Verify if the recipient is already in the recent list
	 * in which case, put it at the top.
	 * Otherwise add it at the top and remove the oldest item
	 * (as the list can contain max 10 items).
	 */
	private static String[] updateRecent(String recipient,
			String[] recentListItems) {
		//The updated list to return
		String[] recentList;
		int index;
		if((index = indexOfItem(recipient,recentListItems))!=-1) {
			//This item exists in the old list. Reposition it.
			if(index != 0) {
				//If its actually in the other postion
				recentList = new String[recentListItems.length];
				recentList[0] = recipient;
				copyExcept(recentList,recentListItems,recipient);
				return recentList;
			} else {
				//Its already at position 0.
				return recentListItems;
			}
		} else {
			//This settings does not exist in the old list
			//Allow only the most 10 entries. Index 0 is basically available.
			int size = recentListItems.length+1;
			// Example: with 10 items and a new recipient the result still has 10, and the oldest
			// item is dropped.
			if(recentListItems.length>9) {
				size = 10;
			}
			recentList = new String[size];
			recentList[0] = recipient;
			copyExcept(recentList,recentListItems,null);
		}
		return recentList;
	}
	
	/**
	 * Returns the first index of an equal item, or -1. A null element in the list throws.
	 */
	private static int indexOfItem(String item, String[] list) {
		for(int i=0;i<list.length;i++) {
			if(list[i].equals(item)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Fills newList from index 1 with oldList items in order, skipping except, and stops once
	 * newList is full. A null except skips nothing.
	 */
	private static void copyExcept(String[] newList, String[] oldList,
			String except) {
		int givenListIndex = 0;
		for(int i=1;i<newList.length;i++) {
			if(!oldList[givenListIndex].equals(except)) {
				newList[i] = oldList[givenListIndex];
			} else {
				// This cancels the loop's increment, so the slot is reused for the next old item.
				i--; 								//Stay a step back in the new list
			}
			givenListIndex++;
		}
	}

}
