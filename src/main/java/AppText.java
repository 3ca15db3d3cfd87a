/*
 * Holds the localized UI text as static fields, plus the text helpers that fill them. loadLocale
 * walks the lang-N MIDlet properties, each of which gives a locale prefix, a field the code does
 * not read and a resource path. It loads the first entry whose prefix matches the device locale
 * and whose resource passes loadConfig; otherwise it falls back to the first well-formed entry.
 * loadConfig checks a fixed eleven-line layout and fills the public fields that App and the menus
 * read, so loadLocale must succeed before any menu is built.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class AppText {
	/**
	 * Read once when the class loads and again in loadLocale; the title below uses the value from
	 * class load.
	 */
	private static String locale = System.getProperty("microedition.locale");
	// Don't internationalize general info:
	private static final String title = "M-SuDoKu v0.9.8[" + locale
		+ "] (C) 2009 Dario.N";
	private static String langPrefix = "lang-";
	public static final String invalidProperties =
		"Invalid " + langPrefix + " MIDlet properties";
	// Actual text data
	public static String mainMenuItems = null;
	public static String[] menuLabels = new String[3];
	public static String levelItems = null;
	public static String solveMenuItems = null;
	public static String inputModeItems = null;
	public static String[] timeUnits = new String[3];
	public static String aboutHeading, solvedPrefix, aboutText, helpPath;
	public static String editMenuItems = null;
	
	//
	// INFRASTRUCTURE:
	//

	// Reads a whole resource as text; returns null if it is missing:
	public static String readResource(String path, Object owner) {
		// Looked up through the owner's class, so the path resolves the way
		// Class.getResourceAsStream resolves it for that class.
		InputStream in = owner.getClass().getResourceAsStream(path);
		String s = null;
		byte[] buffer = new byte[2048];
		ByteArrayOutputStream out =
			new ByteArrayOutputStream(buffer.length);
		int read;
		System.gc();
		if (in == null) return null;
		try {
			// Reads until read() returns -1; a zero-length read just loops again.
			do {
				read = in.read(buffer);
				if (read > 0) out.write(buffer, 0, read);
			} while (read >= 0);
			try {
				s = new String(out.toByteArray(), "UTF-8");
			} catch (Exception ex) {
				s = out.toString();
			}
			in.close();
			out.close();
		} catch (IOException ex) { }
		return s;
	}
	
	/**
	 * Splits on newlines, strips a trailing carriage return, and drops empty lines and lines
	 * starting with '#' after trimming; "a\r\n#x\n\nb" gives {"a", "b"}. Non-final lines that
	 * start with a byte-order mark are also dropped, and null input gives null.
	 */
	public static String[] splitLines(String text) {
		String[] result;
		int index = 0, entry = 0;
		Vector v = new Vector();
		System.gc();
		if (text == null) return null;
		// First step: collect entries:
		do {
			if ((entry = text.indexOf("\n", index)) >= 0) {
				String s = text.substring(index, entry);
				// Remove any remaining ending escape:
				if (s.endsWith("\r"))
					s = s.substring(0, s.length() - 1);
				if (!"".equals(s) && !s.trim().startsWith("#") && !s.startsWith(
						"\ufeff")) v.addElement(s);
				index = entry + 1;
			} else {
				String s = text.substring(index);
				// Remove any leading escape:
				if (s.startsWith("\r"))
					s = s.substring(1);
				if (!"".equals(s) && !s.trim().startsWith("#"))
					v.addElement(s);
				index = text.length();
			}
		} while (index < text.length());
		// Second step: create array:
		result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
	// Collects the properties kind + index, kind + (index + 1), ... until
	// one of them is missing; n is not used:
	public static String[] collectProperties(MIDlet owner, String kind,
		int index, int n) {
		String s;
		Vector v = new Vector();
		for (;
			(s = owner.getAppProperty(kind + index)) != null;
			index++)
			v.addElement(s);
		String[] items = new String[v.size()];
		v.copyInto(items);
		return items;
	}
	/**
	 * Keeps empty fields and never trims, so "a,,b" gives {"a", "", "b"} and "" gives {""}.
	 */
	public static String[] splitCommas(String text) {
		int index = 0, comma;
		String[] fields;
		System.gc();
		if (text == null) return null;
		Vector v = new Vector();
		while ((comma = text.indexOf(',', index)) >= 0) {
			v.addElement(text.substring(index, comma));
			index = comma + 1;
		}
		v.addElement(text.substring(index));
		fields = new String[v.size()];
		v.copyInto(fields);
		return fields;
	}
	
	public static byte loadLocale(MIDlet owner) {
		byte result = 1;
		String def = null;
		locale = System.getProperty("microedition.locale");
		String[] locales = collectProperties(owner, langPrefix, 1, -1);
		System.gc();
		for (int i = 0; i < locales.length; i++) {
			String[] params; 
			if ((params = splitCommas(locales[i])) == null) continue;
			if (params.length != 3) continue;
			// The fallback is the first well-formed entry, whatever its locale.
			if (def == null) def = params[2];
			// Match by locale prefix:
			String[] res;
			// Matching is a case-insensitive prefix test, so locale "en-US" matches prefix "en";
			// the resource is read only after the prefix matches.
			if (
				locale != null && locale.toLowerCase().startsWith(params[0].toLowerCase())
				&& (res = splitLines(readResource(params[2], owner))) != null
				&& res.length == 11
				&& loadConfig(res) == 0) {
				result = 0;
				break;
			}
		}
		// If no entry was well formed, def stays null and the result stays 1.
		if (result != 0 && def != null)
			result = loadConfig(splitLines(readResource(def, owner)));
		return result;
	}
	
	/**
	 * Counts every comma in s, so a list of k items has k - 1 commas.
	 */
	public static int countCommas(char c, String s) {
		int index = 0, result = 0;
		while ((index = s.indexOf(',', index)) >= 0) {
			result++;
			index++;
		}
		return result;
	}

	/**
	 * Line order is fixed: main menu (10 items), menu labels (3), levels (2), solve menu (5),
	 * input modes (3), time units (hours, minutes, seconds), help path, about text (3 parts),
	 * about heading, solved prefix (3 parts) and edit menu (3). Fields assigned before a failed
	 * check keep the values from this file.
	 */
	private static byte loadConfig(String[] lines) {
		String[] items;
		if (lines == null || lines.length != 11) return 1;
		mainMenuItems = lines[0];
		// Count must equal vector length - 1:
		if (countCommas(',', mainMenuItems) != 9)
			return 1;
		// menuLabels[0] becomes the board's menu command label and menuLabels[1] the menus' back
		// command label.
		if ((items = splitCommas(lines[1])).length != menuLabels.length)
			return 1;
		menuLabels = items;
		levelItems = lines[2];
		if (countCommas(',', levelItems) != 1)
			return 1;
		solveMenuItems = lines[3];
		if (countCommas(',', solveMenuItems) != 4)
			return 1;
		inputModeItems = lines[4];
		if (countCommas(',', inputModeItems) != 2)
			return 1;
		if ((items = splitCommas(lines[5])).length != timeUnits.length)
			return 1;
		timeUnits = items;
		helpPath = lines[6];
		if ((items = splitCommas(lines[7])).length != 3)
			return 1;
		aboutText = title + "\n\n" + items[0] + " "
			+ "http://puzzle-site.example"
			+ "\n" + items[1] + "\n" + items[2];
		aboutHeading = lines[8];
		if ((items = splitCommas(lines[9])).length != 3)
			return 1;
		// Parts "A", "B" and "C" give "A\nB\nC: ", and App appends the elapsed time.
		solvedPrefix = items[0] + "\n" + items[1] + "\n" + items[2] + ": ";
		editMenuItems = lines[10];
		if (countCommas(',', editMenuItems) != 2)
			return 1;
		return 0;
	}
}
