/*
 * Parses command-line tokens of the form name=value into a Properties table once, in the
 * constructor, and then serves typed lookups from it. Each typed getArgument returns the given
 * default when the name is absent. The int, double and date forms also fall back to the default
 * when the text cannot be parsed.
 */
package com.velvora.are.util;

import com.velvora.are.lang.StringX;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CommandLineArgument {

	private Properties arguments = new Properties();
	
	public CommandLineArgument(String[] args){
		splitArguments(args);
	}
	
	public String getArgument(String argmument){
		return arguments.getProperty(argmument);
	}
	
	public int getArgument(String argument , int defaultValue){
		int value = defaultValue;
		String v = arguments.getProperty(argument);
		if(v != null){
			try{
				value = Integer.parseInt(v);
			}
			catch(Exception ex){
				value = defaultValue;
			}
		}
		return value;
	}
	
	public double getArgument(String argument , double defaultValue){
		double value = defaultValue;
		String v = arguments.getProperty(argument);
		if(v != null){
			try{
				value = Double.parseDouble(v);
			}
			catch(Exception ex){
				value = defaultValue;
			}
		}
		return value;
	}
	
	public boolean getArgument(String argument , boolean defaultValue){
		boolean value = defaultValue;
		String v = arguments.getProperty(argument);
		// There is no catch here: whatever StringX.parseBoolean returns for unrecognised text is
		// used as is.
		if(v != null)
			value = StringX.parseBoolean(v);
		return value;
	}
	
	public Date getArgument(String argument , Date defaultValue){
		Date value = defaultValue;
		String v = arguments.getProperty(argument);
		if(v != null){
			try{
				value = StringX.parseDate(v);
			}
			catch(Exception e){
				value = defaultValue;
			}
		}
		return value;
	}
	
	public Date getArgument(String argument , Date defaultValue , String format){
		Date value = defaultValue;
		String v = arguments.getProperty(argument);
		if(v != null){
			// A new formatter is built on each call from the caller's pattern.
			SimpleDateFormat df = new SimpleDateFormat(format);
			try{
				value = df.parse(v);
			}
			catch(Exception ex){
				value = defaultValue;
			}
		}
		return value;
	}
	
	public String getArgument(String argument , String defaultValue){
		return arguments.getProperty(argument , defaultValue);
	}
	
	public String[] getArguments(){
		// Names come back in the hash order of Properties, not in command-line order.
		return arguments.keySet().toArray(new String[]{});
	}
	
	public int size(){
		return arguments.size();
	}
	
	private void splitArguments(String[] args){
		if(args != null){
			for(int i = 0; i < args.length; i++){
				// Splits at the first '=', so a=b=c gives name a and value b=c.
				int p = args[i].indexOf('=');
				String name = null;
				String value = null;
				
				// A bare token such as verbose is stored as a flag with value "true".
				if(p < 0){
					name = args[i];
					value = "true";
				}
				else if(p <= 0 || p >= args[i].length()-1){
					continue;
				}
				else{
					name = args[i].substring(0, p);
					value = args[i].substring(p+1);
				}
				
				// A repeated name overwrites the earlier value, so the last one wins.
				arguments.setProperty(name, value);
			}
		}
	}
	
}
