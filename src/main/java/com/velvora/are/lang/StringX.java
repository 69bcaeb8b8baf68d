/*
 * Static string helpers: null-aware comparators, heuristic and explicit date parsing, brace-list
 * parsing into arrays, maps and Properties, hex encoding, whitespace trimming, emptiness checks,
 * delimiter splitting and wildcard matching. The brace parser feeds the map parser, which feeds
 * the Properties builder and reuses trimAll for keys. A wildcard pattern is split at '*' once when
 * compiled, and those parts are reused on every match; patterns made only of wildcard characters
 * share the ANY instance.
 */
package com.velvora.are.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Predicate;

import org.slf4j.LoggerFactory;

public class StringX {
	
	/**
	 * Orders null before any non-null string and treats two nulls as equal; two non-null strings
	 * use natural String order.
	 */
	public static final Comparator<String> Comparator = new Comparator<String>() {
		public int compare(String s1, String s2) {
			int c = 0;
			if(s1 != null && s2 != null) {
				c = s1.compareTo(s2);
			}
			else {
				c = (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
			}
			return c;
		}
	};
	/**
	 * Same null ordering as Comparator, but non-null strings compare ignoring case.
	 */
	public static final Comparator<String> IgnoreCaseComparator = new Comparator<String>() {
		public int compare(String s1, String s2) {
			int c = 0;
			if(s1 != null && s2 != null) {
				c = s1.compareToIgnoreCase(s2);
			}
			else {
				c = (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
			}
			return c;
		}
	};


	/**
	 * Guesses the format from the first ten characters. The first of '/', '-', '.' found at index
	 * 4 gives year first, found earlier gives month-day-year, and found later gives null. With no
	 * separator, a first pair above "12" means yyyyMMdd, otherwise MMddyyyy. Strings under eight
	 * characters give null.
	 */
	public static Date parseDate(String str) {
		if(str == null) {
			return null;
		}
		Date d = null;
		String format = null;
		char split[] = new char[] { '/', '-', '.' };
		if(str.length() < 8) {
			return d;
		}
		String date = null, time = null;
		if(str.length() > 10) {
			date = str.substring(0, 10);
			time = str.substring(10);
		}
		else {
			date = str;
		}
		int k = 0;
		for(int i = 0; i < split.length; i++) {
			k = date.indexOf(split[i]);
			if(k < 0) {
				continue;
			}
			if(k == 4) {
				format = "yyyy" + split[i] + "M" + split[i] + "d";
			}
			else if(k >= 4) {
				return null;
			}
			else {
				format = "M" + split[i] + "d" + split[i] + "y";
			}
			break;
		}
		if(format == null) {
			if(date.substring(0, 2).compareTo("12") > 0) {
				format = "yyyyMMdd";
			}
			else {
				format = "MMddyyyy";
			}
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		try {
			d = df.parse(date);
		}
		catch(ParseException e) {
			// If the guessed pattern fails, the default SimpleDateFormat pattern is tried before
			// the result becomes null.
			try {
				d = new SimpleDateFormat().parse(date);
			}
			catch(ParseException e2) {
				d = null;
				LoggerFactory.getLogger(StringX.class).trace("Parse date error", e);
			}
		}
		if(time != null && d != null) {
			int[] tp = new int[4];
			// For " 13:45:10" the parts are "", "13", "45" and "10", so tp becomes 13, 45, 10, 0
			// and 49,510,000 ms are added to the date.
			String[] t = time.split("[^\\d+]");
			if(t.length > 0) {
				// hours, minutes, seconds and milliseconds from the non-empty parts
				k = 0;
				for(int j = 0; (j < t.length) & (k < 4); j++) {
					if(t[j].length() > 0) {
						tp[k] = Integer.parseInt(t[j]);
						k++;
					}
				}
				if(k > 0) {
					d = new Date(d.getTime() + ((tp[0] * 60 * 60) + (tp[1] * 60) + tp[2]) * 1000 + tp[3]);
				}
			}
		}
		return d;
	}
	/**
	 * A null or empty format falls back to the guessing parser; text that does not fit the format
	 * gives null instead of an exception.
	 */
	public static Date parseDate(String str, String format) {
		if(str == null) {
			return null;
		}
		if(isEmpty(format)) {
			return parseDate(str);
		}
		Date d = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(format);
			d = df.parse(str);
		}
		catch(ParseException e) {
			d = null;
			LoggerFactory.getLogger(StringX.class).trace("Parse date error", e);
		}
		return d;
	}
	
	/**
	 * True for true, t, yes or y in any case, or for any text containing a digit from 1 to 9, so
	 * "10" is true while "0" and "no" are false.
	 */
	public static boolean parseBoolean(String str) {
		if(str == null) {
			return false;
		}
		return (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("t") || str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("y") || str.matches(".*[1-9]+.*")) ? true : false;
	}
	/**
	 * Returns the text inside each top-level brace pair, keeps nested braces and drops text
	 * outside braces. For "{a}{b{c}}" the inner '}' brings ec to 1 while sc is 2, so the result is
	 * "a" and "b{c}". Null gives null, and text with no braces gives an empty array.
	 */
	static public String[] parseArray(String str) {
		if(str == null) {
			return null;
		}
		ArrayList<String> l = new ArrayList<String>();
		int sc = 0, ec = 0;
		int sp = -1;
		for(int p = 0; p < str.length(); p++) {
			if(str.charAt(p) == '{') {
				sc++;
				if(sc == 1) {
					sp = p + 1;
				}
			}
			else if(str.charAt(p) == '}') {
				ec++;
				if(ec != sc) {
					continue;
				}
				l.add(str.substring(sp, p));
				sp = -1;
				sc = 0;
				ec = 0;
			}
		}
		return l.toArray(new String[l.size()]);
	}
	/**
	 * Splits each braced item at its first '=' into a trimmed key and an untrimmed value, so "{a =
	 * 1}" maps "a" to " 1". Items with no '=' or with '=' at index 0 are skipped. A repeated key
	 * replaces the value but keeps its first position, and null input yields an empty map.
	 */
	public static Map<String, String> parseMap(String str) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String[] s = parseArray(str);
		if(s != null && s.length > 0) {
			for(int i = 0; i < s.length; i++) {
				int eqPos = s[i].indexOf('=');
				if(eqPos < 1 || eqPos == s[i].length()) {
					continue;
				}
				String n = trimAll(s[i].substring(0, eqPos));
				if(n == "") {
					continue;
				}
				String v = s[i].substring(eqPos + 1);
				p.put(n, v);
			}
		}
		return p;
	}
	/**
	 * Properties does not keep the map's order.
	 */
	public static Properties parseProperties(String str) {
		Properties p = new Properties();
		p.putAll(parseMap(str));
		return p;
	}
	
	/**
	 * Writes two hex digits per byte, high nibble first; masking each nibble with 0xf handles
	 * negative bytes, so -1 becomes "ff".
	 */
	public static String bytesToHexString(byte[] bytes, boolean toUpperCase) {
		if(bytes == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0, t; i < bytes.length; i++) {
			t = bytes[i];
			sb.append(Integer.toString((t >> 4) & 0xf, 16)).append(Integer.toString(t & 0xf, 16));
		}
		String ret = sb.toString();
		return toUpperCase ? ret.toUpperCase() : ret.toLowerCase();
	}

	/**
	 * Uses Character.isWhitespace; null stays null and all-whitespace text becomes empty.
	 */
	public static String trimStart(String str) {
		String s = null;
		int p = 0;
		if(str != null) {
			for(p = 0; p < str.length() && Character.isWhitespace(str.charAt(p)); p++) {
			}
			s = p < str.length() ? str.substring(p) : "";
		}
		return s;
	}
	public static String trimEnd(String str) {
		String s = null;
		int p = 0;
		if(str != null) {
			// p ends at the last non-whitespace index, or at -1 for all-whitespace text.
			for(p = str.length() - 1; p >= 0 && Character.isWhitespace(str.charAt(p)); p--) {
			}
			s = p >= 0 ? str.substring(0, p + 1) : "";
		}
		return s;
	}
	
	public static String trimAll(String str) {
		String s = null;
		if(str != null) {
			s = trimEnd(trimStart(str));
		}
		return s;
	}
	
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
	/**
	 * Null, empty and whitespace-only text all count as space.
	 */
	public static boolean isSpace(String str) {
		if(str == null) {
			return true;
		}
		boolean r = true;
		for(int i = 0; i < str.length(); i++) {
			if(!Character.isWhitespace(str.charAt(i))) {
				r = false;
				break;
			}
		}
		return r;
	}
	public static boolean isEmpty(DataElement de) {
		return de == null || de.isNull() || isEmpty(de.getString());
	}
	public static boolean isSpace(DataElement de) {
		return isEmpty(de) || isSpace(de.getString());
	}
	
	/**
	 * The sequence keeps a reference to the given array, so later writes to the array show through
	 * it.
	 */
	public static CharSequence toSequence(char[] charArray) {
		if(charArray == null) {
			return null;
		}
		return new CharArraySequnce(charArray);
	}
	/**
	 * Views array[start, end) without copying; subSequence offsets are relative to this view's
	 * start, and bounds are checked only by the array access.
	 */
	private static class CharArraySequnce implements CharSequence {
		private char[] array = null;
		int start, end;
		
		CharArraySequnce(char[] array) {
			this.array = array;
			this.start = 0;
			this.end = array.length;
		}
		CharArraySequnce(char[] array, int start, int end) {
			this.array = array;
			this.start = start;
			this.end = end;
		}
		public int length() {
			return end - start;
		}
		public char charAt(int index) {
			return array[start + index];
		}
		public CharSequence subSequence(int start, int end) {
			return new CharArraySequnce(array, this.start + start, this.start + end);
		}
		public String toString() {
			return String.valueOf(array, start, end - start);
		}
	}
	
	/**
	 * Returns the text before the first delimiter, or null when the delimiter is absent or is the
	 * zero char, never the whole string.
	 */
	public static String firstPart(String string, char delimit) {
		if(string == null || delimit == 0) {
			return null;
		}
		int p = string.indexOf(delimit);
		return p >= 0 ? string.substring(0, p) : null;
	}
	public static String firstPart(String string, String delimit) {
		if(string == null || delimit == null) {
			return null;
		}
		int p = string.indexOf(delimit);
		return p >= 0 ? string.substring(0, p) : null;
	}
	public static String lastPart(String string, char delimit) {
		if(string == null || delimit == 0) {
			return null;
		}
		int p = string.lastIndexOf(delimit);
		return p >= 0 ? string.substring(p + 1) : null;
	}
	/**
	 * The whole delimiter is skipped, so lastPart("a::b", "::") is "b".
	 */
	public static String lastPart(String string, String delimit) {
		if(string == null || delimit == null) {
			return null;
		}
		int p = string.lastIndexOf(delimit);
		return p >= 0 ? string.substring(p + delimit.length()) : null;
	}

	public static WildcardPattern compileWildcard(String pattern) {
		return compileWildcard(pattern, false);
	}
	/**
	 * Empty text and text made only of '*' and '?' map to ANY, so "??" matches any non-null string
	 * whatever its length.
	 */
	public static WildcardPattern compileWildcard(String pattern, boolean caseSensitive) {
		return WildcardPattern.isPureWildcard(pattern) ? WildcardPattern.ANY : new WildcardPattern(pattern, caseSensitive);
	}
	public static boolean matchWildcard(String string, String pattern, boolean caseSensitive) {
		return compileWildcard(pattern, caseSensitive).match(string);
	}
	public static boolean matchWildcard(String string, String pattern) {
		return compileWildcard(pattern, false).match(string);
	}
	public static class WildcardPattern implements Predicate<String> {

		public static final char ANY_STRING = '*';
		public static final char ANY_CHAR = '?';
		public static final WildcardPattern ANY = new WildcardPattern("*", false);

		private String patternString = null;
		private boolean caseSensitive = false;
		private String[] pattern = null;
		private boolean matchAny = false;

		private WildcardPattern(String pattern, boolean caseSensitive) {
			this.caseSensitive = caseSensitive;
			if(pattern == null) {
				return;
			}
			complilePattern(pattern);
		}
		private void complilePattern(String patternString) {
			this.patternString = patternString;
			if((this.matchAny = isPureWildcard(patternString))) {
				return;
			}
			String pat = patternString;
			int off = 0, next = 0, end = pat.length();
			ArrayList<String> parts = new ArrayList<String>();
			// A leading '*' still adds an empty first part, which leaves the start unanchored, and
			// runs of '*' add nothing more. Case-insensitive "a*b*" becomes "A", "B", "".
			while(off < end && ((next = pat.indexOf(ANY_STRING, off)) != -1)) {
				if(parts.size() == 0 || next > off) {
					parts.add(caseSensitive ? pat.substring(off, next) : pat.substring(off, next).toUpperCase());
				}
				off = next + 1;
			}
			// The tail after the last '*' is always added and is empty when the pattern ends with
			// '*'; with no '*' the whole pattern is the only part.
			parts.add(caseSensitive ? (off == 0 ? pat : pat.substring(off)) : (off == 0 ? pat : pat.substring(off)).toUpperCase());
			this.pattern = parts.toArray(new String[parts.size()]);
		}

		public boolean match(String string) {
			if(string == null) {
				return false;
			}

			if(this.matchAny) {
				return true;
			}

			String str = caseSensitive ? string : string.toUpperCase();
			boolean m = true;
			// With no '*', the string must have the same length and agree at each position that is
			// not '?'.
			if(this.pattern.length == 1) {
				if(this.pattern[0].length() != str.length()) {
					return false;
				}
				int c = 0;
				char ch;
				for(; c < this.pattern[0].length() && ((ch = this.pattern[0].charAt(c)) == ANY_CHAR || ch == str.charAt(c)); c++) {
				}

				return c == this.pattern[0].length();
			}

			int p = 0, q;
			for(int i = 0; i < this.pattern.length; i++) {
				String t = this.pattern[i];
				// Empty parts come from a leading or trailing '*' and constrain nothing.
				if(t.length() == 0) {
					continue;
				}
				// the last part has to close the string, so it is searched at the tail
				q = pIndexOf(str, t, i == this.pattern.length - 1 ? Math.max(p, str.length() - t.length()) : p);
				if(q < 0) {
					m = false;
					break;
				}
				if(i == 0 && q != 0) {
					m = false;
					break;
				}
				if(i == this.pattern.length - 1) {
					m = t.length() == 0 || q + t.length() == str.length();
					break;
				}
				// Each later part is searched after the previous match. For "A*B" on "AXXB", "A"
				// is found at 0, and "B" is searched from max(1, 3) and ends at 4, so the pattern
				// matches.
				p = q + t.length();
			}

			return m;
		}

		/**
		 * Returns the first index at or after from where each non-'?' character of s_x equals s,
		 * or -1. With no '?' this is plain indexOf, and an empty s_x matches at from.
		 */
		private int pIndexOf(String s, String s_x, int from) {
			if(s_x.length() == 0) {
				return from;
			}
			if(s.length() - from < s_x.length()) {
				return -1;
			}

			if(s_x.indexOf(ANY_CHAR) == -1) {
				return s.indexOf(s_x, from);
			}
			else {
				char first = s_x.charAt(0);
				int max = s.length() - s_x.length();
				for(int i = from, j, k, end; i <= max; i++) {
					if(!(first == ANY_CHAR || first == s.charAt(i))) {
						++i;
						while(i <= max) {
							if(s.charAt(i) == first) {
								break;
							}
							++i;
						}
					}

					if(i <= max) {
						k = 1;
						end = s_x.length();
						j = i + 1;
						for(char ch; k < end && ((ch = s_x.charAt(k)) == ANY_CHAR || ch == s.charAt(j)); k++, j++) {
						}
						if(k == end) {
							return i;
						}
					}
				}
			}
			return -1;
		}

		public boolean test(String t) {
			return match(t);
		}

		public String toString() {
			return patternString;
		}
		/**
		 * Equality and hashCode both rest on the source text and the case flag.
		 */
		public boolean equals(Object obj) {
			return obj instanceof WildcardPattern && caseSensitive == ((WildcardPattern) obj).caseSensitive && Objects.equals(patternString, ((WildcardPattern) obj).patternString);
		}
		public int hashCode() {
			return Objects.hashCode(patternString) * 31 + (caseSensitive ? 1 : 0);
		}

		/**
		 * True for empty text or text made only of '*' and '?'; false for null.
		 */
		public static boolean isPureWildcard(String str) {
			if(str == null) {
				return false;
			}
			int i = -1, l = str.length();
			char c = 0;
			while(++i < l && ((c = str.charAt(i)) == ANY_STRING || c == ANY_CHAR)) {
			}
			return i == l;
		}
		/**
		 * True when the text holds at least one '*' or '?'.
		 */
		public static boolean isWildcard(String str) {
			if(str == null) {
				return false;
			}
			int i = -1, l = str.length();
			char c = 0;
			while(++i < l && ((c = str.charAt(i)) != ANY_STRING && c != ANY_CHAR)) {
			}
			return i < l;
		}
	}
}
