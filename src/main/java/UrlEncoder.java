/**
 * Percent-encodes a string's UTF-8 bytes, keeping ASCII letters and digits and writing every other
 * byte as "%" plus two lowercase hex digits, so a space gives "%20" and a newline "%0a"; the loop
 * stops when reading past the last byte throws, and null input returns null.
 */
public final class UrlEncoder {

	public static String encode(String url) {
		if(url!=null) {
		    StringBuffer ret = new StringBuffer();
		    byte[] utf8;
		    try {
		      utf8 = url.getBytes("UTF-8");
		    } catch(java.io.UnsupportedEncodingException e) {
		      return null;
		    }
		    for(int byteIndex=0;;) {
		      try {
		        char c = (char)(utf8[byteIndex++] & 0xff);
		        if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') ||
		          (c >= 'a' && c <= 'z')) {
		          ret.append(c);
		          continue;
		        }
		        //Escape every other UTF-8 byte as a hex code
		        ret.append("%");
		        if(c<=0x0f) {
		          ret.append("0");
		        }
		        ret.append(Integer.toHexString(c));
		      } catch(Exception e) {
		        break; //We reached the end of the string.
		      }
		    }
		    return ret.toString();
		  }
		  return null;
	}

}
