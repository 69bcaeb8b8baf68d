/*
 * Turns a text file into a stream of String records, one per line. open() must run before
 * readObject(): it builds a BufferedReader from filename and encoding, which readObject() then
 * reads and close() releases. The end of the file shows as a null record.
 */
package com.velvora.are.dpx.pcm.producer.stream;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.AREException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 文本文件生产者<p>
 * 按行读取文本文件，每行作为一条记录
 *
 */
public class FileProducer extends StreamProducer< String > {
    
    private String filename = null;
    
    /**
     * Uses the JVM file.encoding, or utf-8 when that property is unset.
     */
    private String encoding = System.getProperty("file.encoding", "utf-8");
    
    private BufferedReader reader = null;
    
    
    /**
     * filename must be set first. A missing file and an unknown encoding are both logged and
     * rethrown as AREException.
     */
    public void open() throws A3Exception {
        try {
            // A null filename makes this constructor throw NullPointerException, which neither
            // catch below handles.
            FileInputStream fis = new FileInputStream (filename);
            try {
                reader = new BufferedReader(new InputStreamReader(fis,getEncoding()));
            } catch (UnsupportedEncodingException e) {
                // The stream is already open but no reader wraps it yet, so close() would not
                // reach it; it is closed here to avoid leaking the file handle.
                try {
                    fis.close();
                } catch (IOException ex) {
                    ARE.getLog(getClass()).warn(ex);
                }
                // Rethrown so the outer catch logs it and wraps it in AREException.
                throw e;
            }
        } catch (FileNotFoundException e) {
            ARE.getLog(getClass()).warn(e);
            throw new AREException("Open file error!",e);
        } catch (UnsupportedEncodingException e) {
            ARE.getLog(getClass()).warn(e);
            throw new AREException("Open file error!",e);
        }
    }

    @Override
    public String readObject() throws IOException {
        // readLine returns null once the file is exhausted. It also needs open() to have
        // succeeded, since reader is null before that.
        return reader.readLine();
    }
    

    /**
     * A failure while closing is only logged, never thrown.
     */
    public void close() throws A3Exception {
        // The check covers a close() after a failed open(), when reader was never set.
        if(reader != null) {
            try {
                 reader.close();
            } catch (IOException e) {
                ARE.getLog(getClass()).warn(e);
            }
        }
    }
    
    
    public String getFilename() {
        return filename;
    }

    
    public void setFilename(String filename) {
        this.filename = filename;
    }

    
    public String getEncoding() {
        return encoding;
    }

    
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
