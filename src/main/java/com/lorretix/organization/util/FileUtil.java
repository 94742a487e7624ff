/*
 * Checks whether a file or directory exists at a given path.
 */
package com.lorretix.organization.util;

import java.io.File;

public class FileUtil {

	public static boolean isExist(String path) {
		return new File(path).exists();
	}
}
