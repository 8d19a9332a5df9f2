/*
 * Splits strings on the "@*@" separator and joins them back with it, so a record's fields travel
 * as one string; it also reads every record of an RMS store as text.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class StringUtil {
	public static Vector split(String aString) {
        Vector result = new Vector();
        String pattern = "@*@";
        int pos = 0;
        int lastPos = 0;
        int patternLength = pattern.length();
        // Each pass takes the text before the next separator and moves lastPos past it; once none
        // remains the tail is added, so "a@*@b" gives ["a","b"], "a@*@" gives ["a",""] and ""
        // gives [""].
        while(pos!=-1) {
            pos = aString.indexOf(pattern,lastPos);
            if(pos==-1) {
                //Add the rest
               
                result.addElement(aString.substring(lastPos));
                break;
            }else{
                String current = aString.substring(lastPos,pos);
                
              
                result.addElement(current);
                lastPos = pos+patternLength;
            }
        }
        
        return result;
	}
	public static String join(Vector items) {
	    StringBuffer buf = new StringBuffer();
	    for(int i=0;i<items.size();i++) {
	        buf.append(items.elementAt(i)) ;
	        // The separator goes only between items, so an empty vector joins to "" and one item
	        // joins to itself.
	        if(i!=items.size()-1) {
	            buf.append("@*@");
	        }
	    }
	    return buf.toString();
	}
	
	/**
	 * Returns one string per record in id order, or an empty array when the store is empty or any
	 * read throws.
	 */
	public static String[] readRecords(RecordStore store) {
	    try {
            if(store.getNumRecords()>0) {
                int i=1;
                //This assumes record ids begin from 1 and are contiguous,
                //and that might break...
                String[] result = new String[store.getNumRecords()];
                byte[] data = null;
                while(i<=store.getNumRecords()) {
                    int recordSize = store.getRecordSize(i);
                    data = new byte[recordSize];
                    //Read 
                    int length = store.getRecord(i, data, 0);
                    String record = new String(data,0,length);
                    //Save
                    result[i-1] = record;
                    
                    i++;
                }
               return result;
            }
        } catch (Exception e) {
            System.out.println("Error reading recent numbers: "
                    +e.toString());
        }
        return new String[0];

	}
}
