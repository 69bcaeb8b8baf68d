package com.velvora.are.lang;

import com.velvora.are.lang.json.JsonElement;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 月份类
 * 月份是: 年、月 构成的表达方式，如 2020/02
 */
public class Month implements Serializable, Cloneable, Comparable<Object>{

	private static final long serialVersionUID = -8085428437069400214L;
	
	private int year=0;		//年
	private int month=0;	//月
	/**
	 * 创建当前月份对象
	 */
	public Month(){
		Calendar t=Calendar.getInstance();
		year=t.get(Calendar.YEAR);
		month=t.get(Calendar.MONTH)+1;	
	}
	/**
	 * 创建制定年、月对象
	 * @param year	4位年
	 * @param month	月份
	 */
	public Month(int year,int month){
		this.year=year;
		setMonth(month);
	}
	
	/**
	 * 当前年
	 * @return	年
	 */
	final public int getYear() {
		return year;
	}
	/**
	 * 设置年
	 * @param year	年
	 */
	final public void setYear(int year) {
		this.year = year;
	}
	/**
	 * 当前月
	 * @return	月
	 */
	final public int getMonth() {
		return month;
	}
	/**
	 * 设置月
	 * @param month	月
	 */
	final public void setMonth(int month) {
		// Zero or negative months fall back to the current month; otherwise values wrap without
		// touching the year, so 13 becomes 1 and 14 becomes 2.
		this.month = (month<=0 ? Calendar.getInstance().get(Calendar.MONTH):(month-1)%12)+1;
	}
	/**
	 * 增加/减少年
	 * @param year	年
	 * @return Month	当前月份
	 */
	final public Month addYear(int year){
		this.year+=year;
		return this;
	}
	/**
	 * 增加/减少月
	 * @param month	月
	 * @return Month	当前月份
	 */
	final public Month addMonth(int month){
		int m=this.month+month;
		if (m>0){			
			// Month 11 plus 3 gives m=14, so the year moves up by 1 and the month becomes 2.
			this.year+=(m-1)/12;
			this.month=(m-1)%12+1;
		}else{
			this.year=this.year+m/12-1;
			this.month=12+m%12;
		}
		return this;
	}
	/**
	 * 增加/减少 年、月
	 * @param year	年
	 * @param month	月
	 * @return Month	当前月份
	 */
	final public Month add(int year,int month){
		this.year+=year;
		addMonth(month);
		return this;
	}
	/**
	 * 获取当月的第一天 01日
	 * @return Date	LocalTime 0x0
	 */
	final public Date firstDate(){
		return new DateX(year,month,1).getTime();
	}
	/**
	 * 获取当月的最后一天，考虑了闰年的2月
	 * @return Date LocalTime 0x0
	 */
	final public Date lastDate(){
		int ld=(month==4||month==6||month==9||month==11) ? 30 : (month==2) ? 28 : 31;
		// February ends on the 29th in leap years.
		return new DateX(year,month,month==2&&isLeapYear() ? ld+1 : ld).getTime();
	}
	/**
	 * 获取当月的第一天 yyyy/MM/01
	 * @return String 2021/01/01
	 */
	final public String firstDateString(){
		return toString()+"/01";
	}
	/**
	 * 获取当月的最后一天，考虑了闰年的2月
	 * @return String 2021/06/30
	 */
	final public String lastDateString(){
		int ld=(month==4||month==6||month==9||month==11) ? 30 : (month==2) ? 28 : 31;
		return toString()+"/"+(month==2&&isLeapYear() ? ld+1 : ld);
	}
	/**
	 * 是否闰年<br>
	 * 规则：能被100整除除和被400整除，或者不能被100整除但能被4整除的，都是闰年<br>
	 * @return boolean 是闰年，返回 true
	 */
	public boolean isLeapYear(){
		// By this rule 1900 is not a leap year and 2000 is.
		return year%100==0 ? (year%400==0):(year%4==0);
	}
	/**
	 * 比较月份
	 * @param o Object 需要比较的月份，支持字符串、Date、Calendar、DateX、Month
	 * @return int	年份不同时返回年差，同年时返回月差
	 */
	@Override
	public int compareTo(Object o) {
		if (o==null) return 1;
		int oy,om;
		if (o instanceof Month){
			oy=((Month)o).getYear();
			om=((Month)o).getMonth();
		}
		else if (o instanceof java.util.Date) {
			Calendar c=Calendar.getInstance();
			c.setTime((java.util.Date)o);
			oy=c.get(Calendar.YEAR);
			om=c.get(Calendar.MONTH)+1;
		}
		else if (o instanceof Calendar) {
			Calendar c=(Calendar)o;
			oy=c.get(Calendar.YEAR);
			om=c.get(Calendar.MONTH)+1;
		}
		else if (o instanceof DateX){
			DateX c=(DateX)o;
			oy=c.getYear();
			om=c.getMonth();
		}
		else{
			Month m=Month.month(o);
			oy=m.getYear();
			om=m.getMonth();
		}
		// Different years return the year difference and ignore the months, so callers should only
		// rely on the sign.
		return year==oy ? month-om:year-oy;
	}
	/**
	 * 判断月份是否相等
	 * @param o Object(Month) 需要比较的对象
	 * @return boolean	月份一致，返回 true
	 */
	@Override
	public boolean equals(Object o) {
		return o!=null&&o instanceof Month&&year==((Month)o).year&&month==((Month)o).month;
	}
	/**
	 * 月份的哈希值，与 equals 保持一致
	 * @return int	哈希值
	 */
	@Override
	public int hashCode() {
		return year*31+month;
	}
	/**
	 * 获取当月的字符串格式，yyyy/MM
	 * @return String 日期字符串
	 */
	@Override
	public String toString() {
		return year+"/"+(month<10 ? "0" : "")+month;
	}
	
	/**
	 * 按格式输出月份，支持 yyyy、y、MM、m，最多处理前10个字符
	 * @param fmt	格式字符串，为空时使用 yyyy/MM
	 * @return String 月份字符串
	 */
	public String toString(String fmt){
		if (fmt==null) return toString();
		
		StringBuilder sb=new StringBuilder();
		// Tokens are collapsed to single characters first, so the 10-character limit counts the
		// replaced string.
		String f=fmt.replaceAll("yyyy", "Y").replaceAll("MM", "M");
		char c='\0';
		int l=Math.min(f.length(), 10);
		for(int i=0;i<l;i++){
			if ((c=f.charAt(i))=='Y'){
				// The year is zero-padded to at least four digits, while "y" below is not padded.
				sb.append(year>999 ? year : year>99 ? "0"+year : "00"+year);
			}else if (c=='y'){
				sb.append(year%100);
			}else if (c=='M'){
				sb.append(month<10?"0"+month:month);
			}else if (c=='m'){
				sb.append(month);
			}else {
				sb.append(c);
			}
		}
		
		return sb.toString();
	}
	/**
	 * 克隆月份
	 * @return	Month	新的月份对象
	 */
	@Override
	public Month clone() {
		try {
			return (Month)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
	/**
	 * 克隆月份并添加月，如果 month 小于0，视为减的月份
	 * @param month	增加/减少月
	 * @return Month	克隆的月份对象
	 */
	final public Month clone(int month){
		// Only the copy is shifted; this object stays unchanged.
		return clone().addMonth(month);
	}
	/**
	 * 获取当前年和月的格式化信息，格式：yyyy/MM
	 * @return Month	含有当前年，月的对象
	 */
	public static Month month(){
		return new Month();
	}
	/**
	 * 构造指定年、月的对象
	 * @param year	年
	 * @param month	月
	 * @return Month	月份对象
	 */
	public static Month month(int year,int month){
		return new Month(year,month);
	}
	/**
	 * 格式化日期对象，根据格式化字符串构造一个新的 Month 对象。
	 * @param dateobject	需要格式化的日期对象，支持字符串、Date、Calendar、DateX、Month
	 * @return Month	月份对象
	 */
	public static Month month(Object dateobject){
		// Null input yields the current month.
		if (dateobject==null) return new Month();
		
		if (dateobject instanceof Month){
			Month c=(Month)dateobject;
			return new Month(c.getYear(),c.getMonth());
		}
		if (dateobject instanceof Calendar) {
			Calendar c=(Calendar)dateobject;
			return new Month(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1);
		}
		else if (dateobject instanceof java.util.Date) {
			Calendar c=Calendar.getInstance();
			c.setTime((java.util.Date)dateobject);
			return new Month(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1);
		}
		else if (dateobject instanceof DateX){
			DateX c=(DateX)dateobject;
			return new Month(c.getYear(),c.getMonth());
		}
		else if (dateobject instanceof JsonElement) {
			return month(((JsonElement)dateobject).getDate());
		}
		else if (dateobject instanceof Element) {
			return month(((Element)dateobject).getValue());
		}
		else if (dateobject instanceof String) {
			return cast((String)dateobject);
		}
		else{
			return cast(dateobject.toString());
		}
	}
	/**
	 * 格式化字符串日期
	 * @param month String 月份
	 * @return Month	月份对象
	 */
	private static Month cast(String month) {
		if (StringX.isSpace(month)) return new Month();
		String m=StringX.trimAll(month);
		String ms[]=m.split("\\D+",0);
		if (ms.length<1) return new Month();
		int ye=0;
		int mo=0;
		// A single digit run is split by length. "202106" gives 2021/6, "2106" gives 21/6, and one
		// or two digits take the current year.
		if (ms.length==1){
			int l=ms[0].length()>6?6:ms[0].length();
			if (l>4){
				ye=Integer.parseInt(ms[0].substring(0,4));
				mo=Integer.parseInt(ms[0].substring(4,l));
			}
			else if (l>=3){
				ye=Integer.parseInt(ms[0].substring(0,2));
				mo=Integer.parseInt(ms[0].substring(2));
			}
			else{
				ye=Calendar.getInstance().get(Calendar.YEAR);
				mo=Integer.parseInt(ms[0]);
			}
		}else{
			ye=Integer.parseInt(ms[0]);
			mo=Integer.parseInt(ms[1]);
			// Month-first input such as "06/2021" is swapped to 2021/6.
			if (ye<=12&&mo>12){
				int t=ye;
				ye=mo;	//月份在前的写法，交换年、月
				mo=t;
			}
		}
		// Two-digit years below 30 map to the 2000s and the rest to the 1900s, so "21" gives 2021
		// and "98" gives 1998.
		if (ye<1000) {
			ye=(ye<30?2000:1900)+ye;
		}
		return new Month(ye,mo);
	}

}
