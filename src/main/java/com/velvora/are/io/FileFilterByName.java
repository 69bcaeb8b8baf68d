/*
 * Accepts or rejects files by matching the file name against one or more wildcard patterns, and
 * serves as a Swing chooser filter, a java.io.FileFilter and a FilenameFilter at once. The pattern
 * text is compiled on the first accept call and cached. setNamePattern and setCaseSensitive clear
 * that cache so the next call recompiles. Directories are rejected before any name check unless
 * directory inclusion is on.
 */
package com.velvora.are.io;

import com.velvora.are.lang.StringX;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * 按文件名过滤
 * 
 */
public class FileFilterByName extends FileFilter implements java.io.FileFilter, FilenameFilter {
	private String namePattern = "*";
	/**
	 * Compiled form of namePattern; null until accept builds it.
	 */
	private StringX.WildcardPattern pattern[] = null;
	
	private String description = null;
	private boolean directoryInclude = true;  
	private boolean caseSensitive = false; //是否大小写敏感
	
	public FileFilterByName() {}

	public FileFilterByName(String description) {
		this.description = description;
	}
	
	/**
	 * 多个模式可以使用;或者,分割
	 * @param description
	 * @param wilcardPattern
	 */
	public FileFilterByName(String description, String wilcardPattern) {
		this.namePattern = wilcardPattern;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		//对于目录是否允许
		if (f.isDirectory() && !isDirectoryInclude())
			return false;
		
		//编译模式
		if(pattern==null){
			// Splits on ";" or ",", so "*.txt; *.log" gives two patterns, and each is trimmed
			// before compiling.
			String regex[] = namePattern.split("[;,]");
			pattern = new StringX.WildcardPattern[regex.length];
			for (int i = 0; i < regex.length; i++) {
				pattern[i] = StringX.compileWildcard(StringX.trimAll(regex[i]),caseSensitive);
			}
		}

		//检查文件名字
		String s = f.getName(); 
		// A pattern made only of separators, such as ";", splits into zero entries, so every name
		// is rejected.
		if(pattern.length < 1)
			return false;

		boolean accept = false;

		// Accepts on the first pattern that matches, so the order of the patterns does not change
		// the result.
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].match(s)) {
				accept = true;
				break;
			}
		}

		return accept;
	}
	
	public String getDescription() {
		return description;
	}

	public boolean isDirectoryInclude() {
		return directoryInclude;
	}
	
	public void setDirectoryInclude(boolean includeDirectory) {
		this.directoryInclude = includeDirectory;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public void setNamePattern(String namePattern) {
		this.namePattern = namePattern;
		pattern = null;
	}

	/**
	 * @return the caseSensitive
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @param caseSensitive the caseSensitive to set
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
		pattern = null;
	}

	@Override
	public boolean accept(File dir, String name) {
		// Joins dir and name so the directory check and the name match run exactly as in the
		// single-argument accept.
		return accept(new File(dir, name));
	}

	
}
