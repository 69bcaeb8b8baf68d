/*
 * Converter that fills every converted field (string, int, long, double, boolean and date) from
 * the single original value chosen by the type code. Codes 0, 1, 2, 4, 8 and 16 read the string,
 * int, long, double, boolean and date originals in that order; any other code leaves the converted
 * fields as they were.
 */
package com.velvora.are.dpx.dataconvert;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeConvertor extends AbstractConvertor {


        @Override
        protected void realConvert() {
        	switch(originalValueType){
        	// A null string, like a null date in case 16, gives a null string and date, false, and
        	// zeros.
        	case 0:
        		if (originalStringValue == null){
        			convertedStringValue = null;
        			convertedDateValue = null;
        			convertedBooleanValue = false;
                    convertedIntValue = 0;
                    convertedLongValue = 0L;
                    convertedDoubleValue = 0D;
        		}else{
					convertedStringValue = originalStringValue;
					// Date and boolean come from the StringX parsers and numbers from
					// Double.valueOf, so "12.9" gives int 12, long 12 and double 12.9.
					convertedDateValue = StringX.parseDate(convertedStringValue);
					convertedBooleanValue = StringX.parseBoolean(convertedStringValue);
					Number n = null;
					try {
						n = Double.valueOf(convertedStringValue);
					} catch (NumberFormatException e1) {
						ARE.getLog(this.getClass()).debug("Number format invalid:" + convertedStringValue);
						// Text that is not a number, such as "abc", is logged at debug level and
						// sets all three numeric values to 0.
						n = new Double(0D);
					}
					convertedIntValue = n.intValue();
					convertedLongValue = n.longValue();
					convertedDoubleValue = n.doubleValue();
                }
				break;
		    case 1:
		    	convertedStringValue = String.valueOf(originalIntValue);
		        convertedIntValue = originalIntValue;
		        convertedLongValue = originalIntValue;
		        convertedDoubleValue = originalIntValue;
		        // The number is taken as milliseconds since the epoch, as in the other numeric
		        // cases.
		        convertedDateValue = new Date(originalIntValue);
		        convertedBooleanValue = originalIntValue != 0;
		        break;
		    case 2:
		    	convertedStringValue = String.valueOf(originalLongValue);
		        // Narrowing keeps only the low 32 bits, so 4294967297L becomes int 1.
		        convertedIntValue = (int)originalLongValue;
		        convertedLongValue = originalLongValue;
		        convertedDoubleValue = originalLongValue;
		        convertedBooleanValue = originalLongValue != 0L;
		        convertedDateValue = new Date(originalLongValue);
		        break;
		    case 4:
		        convertedStringValue = String.valueOf(originalDoubleValue);
		        // The casts truncate toward zero, so 3.7 gives 3 and -3.7 gives -3; the date is
		        // built from that truncated long.
		        convertedIntValue = (int)originalDoubleValue;
		        convertedLongValue = (long)originalDoubleValue;
		        convertedDoubleValue = originalDoubleValue;
		        convertedBooleanValue = originalDoubleValue != 0;
		        convertedDateValue = new Date(convertedLongValue);
		        break;
		    case 8:
		        convertedStringValue = String.valueOf(originalBooleanValue);
		        convertedIntValue = (originalBooleanValue ? 1 : 0);
		        convertedLongValue = convertedIntValue;
		        convertedDoubleValue = convertedIntValue;
		        convertedBooleanValue = originalBooleanValue;
		        // true maps to 1, so its date is one millisecond after the epoch.
		        convertedDateValue = new Date(convertedIntValue);
		        break;
		    case 16:
		    	if (originalDateValue == null){
		    		convertedStringValue = null;
		    		convertedDateValue = null;
		    		convertedBooleanValue = false;
		            convertedIntValue = 0;
		            convertedLongValue = 0L;
		            convertedDoubleValue = 0D;
		    	}else{
		    		convertedDateValue = originalDateValue;
		    		// The text keeps only year, month and day in the JVM's default time zone and
		    		// drops the time of day.
		    		convertedStringValue = new SimpleDateFormat("yyyy/MM/dd").format(originalDateValue);
		    		convertedLongValue = originalDateValue.getTime();
		    		convertedIntValue = (int) convertedLongValue;
		    		convertedDoubleValue = convertedLongValue;
					convertedBooleanValue = convertedLongValue != 0;
		    	}
		    	break;
        	}
        }
}
