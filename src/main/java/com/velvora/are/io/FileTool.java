/*
 * Collects the files under a directory tree whose names match a wildcard pattern. The public
 * method builds one name filter and hands it down a depth-first walk. In each directory the
 * entries are sorted, matching files are added, and only then are its subdirectories visited in
 * sorted order, so a directory's own files always come before its subdirectories' files.
 */
package com.velvora.are.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件工具
 * 
 */
public class FileTool {

	private FileTool() {
	}

	/**
	 * 在目录及其各级子目录中查找文件名匹配的文件
	 * 
	 * @param dir 目录，不存在或不是目录时返回空列表
	 * @param pattern 文件名通配符，多个模式用;或,分割（见{@link FileFilterByName}）
	 * @return 匹配的文件，同一目录内按名称排序，子目录的文件跟在其后
	 */
	public static List<File> listFiles(File dir, String pattern) {
		FileFilterByName filter = new FileFilterByName(null, pattern);
		filter.setDirectoryInclude(false);
		List<File> files = new ArrayList<File>();
		listFiles(dir, filter, files);
		return files;
	}

	private static void listFiles(File dir, FileFilterByName filter, List<File> files) {
		File[] entries = dir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, and that
		// branch then adds nothing.
		if (entries == null)
			return;
		Arrays.sort(entries);
		List<File> dirs = new ArrayList<File>();
		for (File f : entries) {
			if (f.isDirectory())
				dirs.add(f);
			else if (filter.accept(f))
				files.add(f);
		}
		for (File d : dirs) {
			listFiles(d, filter, files);
		}
	}
}
