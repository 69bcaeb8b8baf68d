/*
 * Builds 12-byte identifiers from three ints fixed when an instance is created: the current time
 * in seconds, a MACHINE value computed once in the static block, and a counter shared by every
 * instance in the class loader. compareTo orders by time, then machine, then sequence. Both
 * toString forms render the same twelve big-endian bytes as hex, one as a single run and the other
 * split into three groups by a delimiter.
 */
package com.velvora.are.util;

import com.velvora.are.lang.StringX;

import java.io.IOException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 雪花算法的一种简单实现，生成唯一的数值，常用于数据编号创建，编号由12个字节组成
 * <pre><b>关于UOID标识设计</b>
 * 
 * 时间戳（秒）		 机器码(网卡2Byte + 进程/ClassLoader 2Byte)		 序列编号
 *    4Byte  and     4Byte    and   4Byte
 *    
 *     1纳秒=10^-9   1微秒=10^-6   1毫秒=10^-3
 */
public class UOID implements Comparable<UOID>, Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The high 16 bits come from a hash of all network interface descriptions; the low 16 bits
	 * come from a hash of the runtime name and the class loader identity.
	 */
	private static final int MACHINE;
	
	private static final AtomicInteger INC_SEQ ;
	
	/**
	 * 以秒为单位的时间戳
	 */
	public final int time = (int) (System.currentTimeMillis()/1000);
	
	/**
	 * 机器码、进程编号和加载ClassLoader的编号，用于区分在同一秒内生成的数据编码
	 */
	public final int machine = MACHINE;
	
	/**
	 * 全局递增计数，以区分同一机器同一进程同一秒内生成的UOID
	 */
	public final int sequnce = INC_SEQ.getAndIncrement();

	static{
		int pid = 0, nic_hash = 0, pid_hash = 0;
		
		try{
			StringBuilder sb = new StringBuilder();
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
	        while(e.hasMoreElements()){
	            NetworkInterface nic = e.nextElement();
	            sb.append(nic.toString());
	        }
	        // The shift moves the low half of the hash into the top 16 bits and drops its upper
	        // half.
	        nic_hash = sb.toString().hashCode() << 16;
		}catch(IOException ioe){
			// A failure to list interfaces is rethrown unchecked, which fails class
			// initialization.
			throw new RuntimeException(ioe);
		}
		
		// The random value is kept only if reading the runtime name throws.
		pid = new Random().nextInt();
        try{
            pid = ManagementFactory.getRuntimeMXBean().getName().hashCode();
        }catch(final Throwable t){}
		
        ClassLoader loader = UOID.class.getClassLoader();
        int lid = loader != null ? System.identityHashCode(loader) : 0;

        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toHexString(pid));
        sb.append(Integer.toHexString(lid));
        // Masking to 16 bits keeps this part from overlapping nic_hash when they are ORed
        // together.
        pid_hash = sb.toString().hashCode()&0xFFFF;
        MACHINE = nic_hash | pid_hash;
        
        // The first UOID created gets sequence 1.
        INC_SEQ = new AtomicInteger(1);
	}
	
	@Override
	public int compareTo(UOID o) {
		int c = 0;
		// c is assigned inside the conditional so each difference is computed once before it is
		// tested.
		return (c = time - o.time) != 0?c:(c = Integer.compare(machine, o.machine))!=0?c:(sequnce-o.sequnce);
	}
	
	@Override
	public String toString() {
		return StringX.bytesToHexString(new byte[]{
				(byte) (time >>> 24),
				(byte) (time >>> 16),
				(byte) (time >>> 8),
				(byte) time,
				(byte) (machine >>> 24),
				(byte) (machine >>> 16),
				(byte) (machine >>> 8),
				(byte) machine,
				(byte) (sequnce >>> 24),
				(byte) (sequnce >>> 16),
				(byte) (sequnce >>> 8),
				(byte) sequnce
			}, false);
	}
	
	/**
	 * 获取该对象的16进制字符串表示，与{@link #toString()}不同的是，自动的使用指定的分隔符串连接的UOID各种信息
	 * @param delimiter 分隔符
	 * @return UOID指定分隔符的字符串表示
	 */
	public String toString(String delimiter){
		return new StringBuilder(StringX.bytesToHexString(new byte[]{
				(byte) (time >>> 24),
				(byte) (time >>> 16),
				(byte) (time >>> 8),
				(byte) time
			}, false))
		.append(delimiter)
		.append(StringX.bytesToHexString(new byte[]{
				(byte) (machine >>> 24),
				(byte) (machine >>> 16),
				(byte) (machine >>> 8),
				(byte) machine
			}, false))
		.append(delimiter)
		.append(StringX.bytesToHexString(new byte[]{
				(byte) (sequnce >>> 24),
				(byte) (sequnce >>> 16),
				(byte) (sequnce >>> 8),
				(byte) sequnce
			}, false))
		.toString();
	}
	
	/**
	 * <pre>
	 * 生成一个新的UOID对象，并具备以下特点：
	 * 
	 * 1、同一JVM进程中单机唯一；
	 * 2、该对象具备时间信息（秒）；可区分前/后；
	 * 
	 * </pre>
	 * @return 新的UOID对象
	 */
	public static UOID create(){
		return new UOID();
	}
	
}
