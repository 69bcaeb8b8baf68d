/*
 * Holds per-thread details of the current operation: its id, start time, user, organisation,
 * tenants, addresses, agent, application path and data, and auth token. The context lives in an
 * InheritableThreadLocal, so threads started while it is set receive the same instance.
 * getThreadContext creates a default context on first use, filling it from the local host, the
 * system user and the default locale, and starts the framework if it has not been started. The
 * setContextInfo overloads then overwrite fields and copy selected values into the SLF4J MDC keys
 * log_opid, log_userid, log_orgid, log_ip and log_path, so log lines carry them. clear drops both
 * the thread value and those MDC keys.
 */
package com.velvora.are.lang;

import com.velvora.are.ARE;
import com.velvora.are.AREUtilsException;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.MDC;

/**
 * 操作上下文，该上下文中记录了前台调用的上下文信息。 OperationContext记录操作上下文，便于实现操作日志、权限处理、服务处理的衔接。
 * 通过获取用户上下文，可实现不同用户下的权限处理、动态数据等处理能力。
 * 
 *
 */
public class OperationContext implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Uses a random UUID in upper case, so ids are 36-character strings with hyphens and
	 * upper-case hex digits.
	 */
	private static String createOperationId() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	// ---------------------------------- 操作信息
	/**
	 * 操作编号
	 * 
	 */
	private String operationId = null;
	/**
	 * 操作时间
	 * 
	 */
	private long operationTime = 0;

	/**
	 * 操作所在租户信息
	 */
	private int operationTenant = Integer.MIN_VALUE;

	// ---------------------------------- 操作用户信息
	/**
	 * 操作用户代码
	 */
	private String userId = null;

	/**
	 * 操作用户名称
	 */
	private String userName = null;

	/**
	 * 用户区域信息
	 */
	private String userLocale = null;

	/**
	 * 用户所在法人租户信息，<0为未知
	 */
	private int userTenant = -1;
	// ---------------------------------- 操作用户所在单位信息
	/**
	 * 操作用户所在单位代码
	 */
	private String orgId = null;

	/**
	 * 操作用户所在单位名称
	 */
	private String orgName = null;
	// ---------------------------------- 操作信息扩展信息
	/**
	 * 当前服务器IP地址
	 */
	private String serverAddress = null;
	/**
	 * 客户端地址
	 */
	private String clientAddress = null;

	/**
	 * Fills the current thread's context, creating it first if absent. An argument that
	 * StringX.isEmpty reports as empty leaves its field unchanged, so this overload cannot blank a
	 * field. Tenants and authToken cannot be set here; only the DataElement overload sets them.
	 */
	public static OperationContext setContextInfo(String operationId, String userId, String userName, String userLocale, String orgId, String orgName,
			String serverAddress, String clientAddress, String agent, String applicationPath, String applicationData) {

		OperationContext ctx = getThreadContext();
		if (!StringX.isEmpty(operationId)) {
			ctx.operationId = operationId;
			// Keeps the MDC in step with the field so later log lines show the new operation id
			// instead of the generated one.
			MDC.put("log_opid", ctx.operationId);
		}
		if (!StringX.isEmpty(userId)) {
			ctx.userId = userId;
			MDC.put("log_userid", ctx.userId);
		}
		if (!StringX.isEmpty(userName))
			ctx.userName = userName;

		if (!StringX.isEmpty(userLocale))
			ctx.userLocale = userLocale;

		if (!StringX.isEmpty(orgId)) {
			ctx.orgId = orgId;
			MDC.put("log_orgid", ctx.orgId);
		}
		if (!StringX.isEmpty(orgName))
			ctx.orgName = orgName;

		if (!StringX.isEmpty(serverAddress))
			ctx.serverAddress = serverAddress;

		if (!StringX.isEmpty(clientAddress)) {
			ctx.clientAddress = clientAddress;
			// log_ip changes only when a client address is given; otherwise the MDC keeps the
			// local host address written when the context was created.
			MDC.put("log_ip", ctx.clientAddress);
		}
		if (!StringX.isEmpty(agent))
			ctx.agent = agent;

		if (!StringX.isEmpty(applicationPath)) {
			ctx.applicationPath = applicationPath;
			MDC.put("log_path", ctx.applicationPath);
		}
		if (!StringX.isEmpty(applicationData))
			ctx.applicationData = applicationData;

		return ctx;
	}

	/**
	 * Each element is matched by name, ignoring case. The continue after a match means an element
	 * sets at most one field, names that match nothing are skipped, and a later element with the
	 * same name overrides an earlier one.
	 */
	public static OperationContext setContextInfo(DataElement... prop) {
		OperationContext ctx = getThreadContext();
		// A null array still creates the thread context before returning it.
		if (prop == null)
			return ctx;
		for (DataElement p : prop) {
			if ("operationId".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.operationId = p.getString();
				MDC.put("log_opid", ctx.operationId);
				continue;
			}

			if ("userId".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.userId = p.getString();
				MDC.put("log_userid", ctx.userId);
				continue;
			}

			if ("userName".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.userName = p.getString();
				continue;
			}

			if ("userLocale".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.userLocale = p.getString();
				continue;
			}

			if ("orgId".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.orgId = p.getString();
				MDC.put("log_orgid", ctx.orgId);
				continue;
			}

			if ("orgName".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.orgName = p.getString();
				continue;
			}

			if ("serverAddress".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.serverAddress = p.getString();
				continue;
			}

			if ("clientAddress".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.clientAddress = p.getString();
				MDC.put("log_ip", ctx.clientAddress);
				continue;
			}

			if ("agent".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.agent = p.getString();
				continue;
			}

			if ("applicationPath".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.applicationPath = p.getString();
				MDC.put("log_path", ctx.applicationPath);
				continue;
			}

			if ("applicationData".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.applicationData = p.getString();
				continue;
			}

			if ("authToken".equalsIgnoreCase(p.getName()) && !StringX.isEmpty(p)) {
				ctx.authToken = p.getString();
				continue;
			}

			// Tenant entries are tested with isNull rather than emptiness and read with getInt,
			// unlike the string fields above.
			if ("userTenant".equalsIgnoreCase(p.getName()) && !p.isNull()) {
				ctx.userTenant = p.getInt();
				continue;
			}

			if ("operationTenant".equalsIgnoreCase(p.getName()) && !p.isNull()) {
				ctx.operationTenant = p.getInt();
				continue;
			}
		}

		return ctx;
	}

	/**
	 * 构建操作上下文，生成新的操作编号
	 */
	protected OperationContext() {
		// Only this constructor writes the new id to the MDC; the String constructor leaves the
		// MDC as it is.
		this.operationId = OperationContext.createOperationId();
		MDC.put("log_opid", this.operationId);
		operationTime = System.currentTimeMillis();

	}

	protected OperationContext(String operationId) {
		this.operationId = operationId;
		operationTime = System.currentTimeMillis();
	}

	/**
	 * 返回操作ID
	 * 
	 */
	public String getOperationId() {
		return this.operationId;
	}

	/**
	 * 返回当前操作时间（毫秒）
	 * 
	 */
	public long getOperationTime() {
		return this.operationTime;
	}

	/**
	 * 返回操作用户ID
	 * 
	 */
	public String getUserId() {
		// Fills the field on first read from the user.name system property, or "unknown" if it is
		// absent, and keeps that value for later calls.
		if (userId == null) {
			userId = System.getProperty("user.name", "unknown");
		}
		return this.userId;
	}

	/**
	 * 返回操作用户名，未设置时返回用户ID
	 * 
	 */
	public String getUserName() {
		// Falls back to the user id and stores it, so a later change to userId does not change the
		// cached name.
		if (this.userName == null) {
			this.userName = getUserId();
		}
		return this.userName;
	}

	/**
	 * 返回当前用户所在机构
	 * 
	 */
	public String getOrgId() {
		return this.orgId;
	}

	/**
	 * 返回当前用户所在机构名称
	 * 
	 */
	public String getOrgName() {
		return this.orgName;
	}

	/**
	 * 返回服务器地址，未设置时取本机IP，获取失败则返回null
	 * 
	 */
	public String getServerAddress() {
		// Looks up the local host address only while the field is null. A failed lookup is logged
		// at debug level and leaves null, so the next call tries again.
		if (this.serverAddress == null) {
			try {
				this.serverAddress = java.net.InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				ARE.getLog(OperationContext.class).debug(e);
			}
		}
		return this.serverAddress;
	}

	/**
	 * 返回客户端IP，未设置时返回服务器地址
	 * 
	 */
	public String getClientAddress() {
		// An unset client address falls back to the server address, which may itself be null.
		return this.clientAddress == null ? getServerAddress() : this.clientAddress;
	}

	/**
	 * 用户代理信息
	 * 
	 */
	private String agent = null;

	/**
	 *  返回远程用户代理浏览器信息
	 */
	public String getAgent() {
		return this.agent;
	}

	/**
	 * 返回当前用户地域信息
	 * 
	 */
	public String getUserLocale() {
		return this.userLocale;
	}

	private String authToken = null;

	public String getAuthToken() {
		return this.authToken;
	}

	/**
	 * 设置应用的URI
	 * 
	 * @param applicationPath
	 *            应用标识
	 */
	public void setApplicationPath(String applicationPath) {
		this.applicationPath = applicationPath;
	}

	/**
	 * 获取当前应用标识
	 * 
	 * @return String
	 */
	public String getApplicationPath() {
		return this.applicationPath;
	}

	/**
	 * 设置自定义应用数据
	 */
	public void setApplicationData(String data) {
		this.applicationData = data;
	}

	/**
	 * 返回自定义应用数据
	 * 
	 */
	public String getApplicationData() {
		return this.applicationData;
	}

	/**
	 * 当前应用标识
	 */
	private String applicationPath = null;
	/**
	 * 自定义应用数据,自行管理
	 */
	private String applicationData = null;

	/**
	 * 返回用户所在法人租户信息
	 */
	public int getUserTenant() {
		return userTenant;
	}

	/**
	 * 返回该操作所在法人租户信息，如果没有设置则返回用户所在法人租户信息
	 */
	public int getOperationTenant() {
		// Integer.MIN_VALUE marks an unset operation tenant. For example, with operationTenant
		// unset and userTenant 5 this returns 5; with both unset it returns -1, the user tenant's
		// "unknown" default.
		return operationTenant == Integer.MIN_VALUE ? getUserTenant() : operationTenant;
	}

	// ********************* user context **********************/
	private static ThreadLocal<OperationContext> threadLocal = new InheritableThreadLocal<OperationContext>();

	/**
	 * 查询上下文
	 */
	public static Optional<OperationContext> getContext() {

		// Only reads the thread value. Unlike getThreadContext it never creates a context, so the
		// result is empty until a context has been set on this thread or on a parent thread.
		Optional<OperationContext> ctx = Optional.ofNullable(threadLocal.get());
		return ctx;
	}

	/**
	 * 返回用户上下文。
	 * 
	 * @exception AREUtilsException
	 *                , 获取当前用户上下文发生异常
	 */
	public static OperationContext currentContext() throws AREUtilsException {
		OperationContext ctx = null;
		try {
			// Optional.get on an empty result throws NoSuchElementException, which is caught and
			// passed to AREUtilsException.error with code S0017. ctx stays null on that path and
			// is returned unless error throws.
			ctx = getContext().get();
		} catch (Exception e) {
			AREUtilsException.error(AREUtilsException.S0017_CTX_NOT_INIT, e);
		}
		return ctx;
	}
	

	/**
	 * 内部方法，仅供框架使用
	 */
	public static OperationContext createDefault() {
		// Same lazy creation as the setContextInfo overloads, but without setting any fields.
		OperationContext ctx = getThreadContext();
		return ctx;
	}

	private static OperationContext getThreadContext() {
		OperationContext ctx = threadLocal.get();
		if (ctx == null) {
			ctx = new OperationContext();
			try {
				// One lookup fills both addresses; if it fails, both stay null and log_ip is not
				// set.
				String runAddress = InetAddress.getLocalHost().getHostAddress();
				ctx.serverAddress = runAddress;
				ctx.clientAddress = runAddress;
				MDC.put("log_ip", ctx.clientAddress);
			} catch (UnknownHostException e) {
				ARE.getLog(OperationContext.class).debug(e);
			}
			ctx.userId = System.getProperty("user.name", "unknown");
			MDC.put("log_userid", ctx.userId);
			ctx.userName = ctx.userId;
			// Locale.toString gives forms such as "zh_CN".
			ctx.userLocale = Locale.getDefault().toString();
			// The context is stored before ARE.init runs, so any call on this thread during init
			// finds this instance instead of building a second one.
			threadLocal.set(ctx);
			
			//框架不能直接使用“自身”，需要进行框架初始化，
			if(!ARE.isInitOk()) {
				ARE.init();
			}
		}
		return ctx;
	}

	/**
	 * 清除线程上下文内容，该方法属于执行者必须使用的方法。
	 * 在请求开始时调用本方法清除很有必要，原因是通信传输工具或线程池中的线程可能已经包含了前一个调用的上下文内容。
	 */
	public static void clear() {
		// After removal, the next getThreadContext call builds a fresh context with a new
		// operation id. The MDC keys are removed as well because the MDC is also kept per thread
		// and would otherwise carry the previous request's values into log lines.
		threadLocal.remove();
		MDC.remove("log_opid");
		MDC.remove("log_userid");
		MDC.remove("log_orgid");
		MDC.remove("log_path");
		MDC.remove("log_ip");
	}

}
