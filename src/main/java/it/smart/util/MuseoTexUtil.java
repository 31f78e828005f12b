/*
 * Splits script text into lines and strips trailing comments that start with ';' or '#'. Each
 * surviving line is trimmed and added to the command list in order.
 */
package it.smart.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MuseoTexUtil {

	/** getCmdList costruisce una lista di comandi separati dagli eventuali commenti
	 */
	public static List getCmdList(String tex) throws Exception {
		String[] linee = StringUtils.split(tex, "\n");
		List cmdList = new ArrayList();
		for (int i = 0; i < linee.length; i++) {
			String string = linee[i];
			String cmd = stripComment(string, ";");
			cmd = stripComment(cmd, "#");
			if (cmd != null)
				cmdList.add(cmd);

		}
		return cmdList;
	}

	/**
	 * Returns null when the marker is at index 0, so lines that are only a comment are dropped.
	 * Indented comments such as " ;x" yield "" and are kept. "MOVE 10 ; go" gives "MOVE 10".
	 */
	private static String stripComment(String string, String comment) {
		String ret = null;
		if (string == null)
			return ret;
		int index = string.indexOf(comment);
		if (index == -1) {
			ret = string.trim();
		} else if (index > 0) {
			ret = string.substring(0, index).trim();
		}
		return ret;
	}
}
