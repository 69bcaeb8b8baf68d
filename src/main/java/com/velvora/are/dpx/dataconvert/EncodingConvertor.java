/*
 * Converter that passes every original value through unchanged except a string value, which it
 * re-encodes: the text is turned into bytes with fromEncoding and those bytes are read back as
 * toEncoding. No re-encoding happens when either encoding is null, when both match ignoring case,
 * or when the string is null.
 */
package com.velvora.are.dpx.dataconvert;

import com.velvora.are.ARE;

import java.io.UnsupportedEncodingException;

/**
 * 编码转换类。
 *  <p>
 *
 */
public class EncodingConvertor extends AbstractConvertor {
        /** 源编码 **/
        private String fromEncoding = null;
        /** 目的编码 **/
        private String toEncoding = null;

        /**
         * 构造方法，默认从本地编码转到本地编码。
         * 
         */
        public EncodingConvertor() {
                // 默认从本地编码转到本地编码
                fromEncoding = System.getProperty("file.encoding");
                // With equal encodings, realConvert skips re-encoding until a setter changes one
                // of them.
                toEncoding = fromEncoding;
        }

        /**
         * 构造方法。
         * 
         * @param toEncoding
         */
        public EncodingConvertor(String toEncoding) {
                // fromEncoding stays null here, so no re-encoding happens until setFromEncoding is
                // called.
                this.toEncoding = toEncoding;
        }

        /**
         * 构造方法。
         * 
         * @param fromEncoding
         *            源编码
         * @param toEncoding
         *            目的编码
         */
        public EncodingConvertor(String fromEncoding, String toEncoding) {
                this.toEncoding = toEncoding;
                this.fromEncoding = fromEncoding;
        }

        /**
         * 取源编码
         * 
         * @return 源编码
         */
        public String getFromEncoding() {
                return fromEncoding;
        }

        /**
         * 取目的编码
         * 
         * @return 目的编码
         */
        public String getToEncoding() {
                return toEncoding;
        }

        /**
         * 设置源编码。
         * 
         * @param fromEncoding
         */
        public void setFromEncoding(String fromEncoding) {
                this.fromEncoding = fromEncoding;
        }

        /**
         * 设置目的编码
         * 
         * @param toEncoding
         */
        public void setToEncoding(String toEncoding) {
                this.toEncoding = toEncoding;
        }

        @Override
        protected void realConvert() {
                // All typed values are copied first, so non-string inputs, and strings that skip
                // re-encoding, come out as they went in.
                convertedBooleanValue = originalBooleanValue;
                convertedDateValue = originalDateValue;
                convertedDoubleValue = originalDoubleValue;
                convertedIntValue = originalIntValue;
                convertedLongValue = originalLongValue;
                convertedStringValue = originalStringValue;

                //只对原值类型为字符串(0)的数据做转码
                if ((originalValueType == 0) && (fromEncoding != null) && (toEncoding != null)
                		&& !fromEncoding.equalsIgnoreCase(toEncoding) && (convertedStringValue != null)) {
                        try {
							// For example, with fromEncoding "UTF-8" and toEncoding "ISO-8859-1",
							// a character stored as two UTF-8 bytes comes back as two separate
							// ISO-8859-1 characters.
							convertedStringValue = new String(convertedStringValue.getBytes(fromEncoding), toEncoding);
						} catch (UnsupportedEncodingException ex) {
							// An unknown encoding name is only logged at debug level, and the
							// copied string stays unchanged.
							ARE.getLog(getClass()).debug(ex);
						}
                }
        }
}
