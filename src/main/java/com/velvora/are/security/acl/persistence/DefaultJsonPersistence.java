/*
 * Stores the whole ACL as JSON text in one UTF-8 file whose path is held in the file property.
 * Loading reads the entire file and decodes it, and saving encodes the given Json and overwrites
 * the file. The path must be set before either call, or both fail with FileNotFoundException.
 */
package com.velvora.are.security.acl.persistence;

import com.velvora.are.AREException;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 以JSON文件为存储格式的权限信息持久化实现。<br>
 * 通过 {@link #setFile(String) } 设置存储文件名。
 *
 */
public class DefaultJsonPersistence extends JsonPersistence{
	
	private String file;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	@Override
	protected Json loadAcl() throws Exception{
		if(StringX.isEmpty(file)){
			throw new FileNotFoundException("Empty filename!");
		}
		//文件中保存JSON文本
		Json acl = null;
		File aclFile = new File(file);
		// A missing file is not an error here; null is returned, and the base class then treats
		// the store as holding no ACL data.
		if(aclFile.exists()){
			try(InputStreamReader reader = new InputStreamReader(new FileInputStream(file),"utf-8")){
				acl = loadFromStream(reader);
			}
		}
		return acl;
	}
	
	@Override
	protected void saveAcl(Json acl) throws Exception{
		if(StringX.isEmpty(file)){
			throw new FileNotFoundException("Empty filename!");
		}
		// FileOutputStream truncates an existing file, so each save replaces the stored ACL
		// completely.
		try(FileOutputStream out = new FileOutputStream(file)){
			out.write(JsonEncoder.encode(acl).getBytes("utf-8"));
		}
		acl = null;
	}
	
	private Json loadFromStream(Reader reader) throws IOException, AREException{
		StringBuilder sb = new StringBuilder();
		char[] cb = new char[1024];
		int r = 0;
		// Reads in 1024-char chunks until end of stream, appending only the r chars actually read
		// on each pass.
		while((r = reader.read(cb)) != -1){
			sb.append(cb,0, r);
		}
		
		return JsonDecoder.decode(sb,true);
	}
}
