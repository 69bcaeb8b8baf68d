/*
 * Serves multipart POST uploads. init reads servlet parameters into a public-access flag, a
 * break-on-error flag, a URI-to-path-template map and an optional filter. doPost walks the parts,
 * resolves a target path for each, calls the filter hooks and the subclass's handlePart, and sends
 * a per-part status array back as a JSON service message. Path templates expand ${...} variables
 * from upload details, request attributes and parameters and ARE properties, with an optional
 * [start,end] substring suffix. One configured filter instance serves every request to this
 * servlet.
 */
package com.velvora.are.ws.multipart;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.DateX;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.log.Log;
import com.velvora.are.util.ParamBuilder;
import com.velvora.are.security.acl.manage.BaseServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * 根据web.xml配置参数，处理post上来的文件内容，配置参数如下：
 * allowPublicAccess 是否允许公共访问，默认：true
 * breakOnError 出错后是否中断处理其它文件，默认：false
 * targetMap 文件存储位置映射，按请求uri检索
 *   存储位置中可用${}替换变量：date:格式、uuid、userid、username、partname、filename、fileextension，
 *   请求内的属性、参数，以及ARE属性，也可以用子字串获取${filename[0,2]}
 * 
 * filter 过滤器类名
 *    以filter.开头的参数作为过滤器属性，比如filter="com.velvora.are.ws.multipart.FileUploadFilterTest" filter.param1="test1"
 * 
 * @param <T> 每个part的处理结果类型
 */
public abstract class MultipartServlet<T> extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Matches ${name}, where the name may not start with a brace or contain a closing brace, so
	 * ${} and ${{x}} stay literal text.
	 */
	private static final String VAR_PATTERN = "\\$\\{([^\\{\\}][^\\}]*)\\}";
	/**
	 * Matches a trailing [start,end] or [start,] on a variable name, with spaces allowed; start
	 * must be digits, end may be empty.
	 */
	private static final String ARRAY_PATTERN = "\\[\\s*\\d+\\s*\\,\\s*\\d*\\s*\\]\\s*$";
	
	private boolean allowPublicAccess = true;
	private boolean breakOnError = false;
	/**
	 * Keys are request URIs with the context path removed; values are path templates.
	 */
	private Map<String, String> targetMap = new HashMap<>();
	private MultipartFilter<T> filter = null;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Log log = ARE.getLog(this.getClass());
		if(filter != null) {
			try {
				// before runs ahead of the encoding setup and of any part being read; if it fails,
				// the request ends with a ServletException and no JSON body.
				filter.before(request, response);
			} catch(Exception e) {
				log.debug("Filter before error!", e);
				throw new ServletException("Filter before error!", e);
			}
		}
		
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		PrintWriter out = response.getWriter();

		Collection<Part> parts = request.getParts();
		if(parts == null || parts.isEmpty()) {
			log.warn("No part to process");
			ServiceMessage<Json> resp = ServiceMessage.getFailedMessage("\u6570\u636e\u4e3a\u7a7a");
			// after runs before the reply is written, so an error in the filter's after hook
			// replaces the JSON reply with a ServletException.
			after(request, response, log);
			JsonEncoder.encode(resp, out);
			out.close();
			return;
		}
		// i counts parts visited, err counts parts that threw, and ignore counts empty parts;
		// after a break, later parts get no entry in result.
		int i = 0;
		int err = 0;
		int ignore = 0;
		int total = parts.size();
		Json result = Json.createArray();
		if(log.isDebugEnabled()) {
			log.debug("Multipart process begin...");
		}
		for(Part part : parts) {
			i++;
			try {
				if(log.isTraceEnabled()) {
					log.trace("Process the " + i + " part...");
				}
				// The path is null when the URI has no template, and that null is still passed on
				// to preHandle and handlePart.
				String targetPath = getTargetPath(request, part);
				if(filter != null) {
					// The path is evaluated once and shared with handlePart, so ${uuid} and
					// ${date:...} are the same in both calls. preHandle also sees empty
					// parts.
					filter.preHandle(request, response, part, targetPath);
				}
				// Empty parts get code 2, skip handlePart and postHandle, and do not count as
				// errors.
				if(part.getSize() < 1) {
					log.debug("Part is empty, ignore!");
					result.putElement(createResult(i, part, 2));
					ignore++;
					continue;
				}
				T handled = handlePart(request, response, part, targetPath);
				if(filter != null) {
					filter.postHandle(request, response, part, targetPath, handled);
				}
				if(log.isTraceEnabled()) {
					log.trace("Process the " + i + " part sucessful!");
				}
				result.putElement(createResult(i, part, 0));
			} catch(Exception e) {
				log.error("Process part "+ i + " error!", e);
				result.putElement(createResult(i, part, 1));
				err++;
				if(breakOnError) {
					log.info("Process breaked on error!");
					break;
				}
			}
		}
		if(log.isDebugEnabled()) {
			log.debug("Multipart process finish, total: " + total + ", processed: " + (i - ignore) + ", sucessful: " + (i - err - ignore) + ", failed: " + err);
		}
		// The early return for no parts above calls after() itself.
		after(request, response, log);
		// One failed part makes the whole reply a failure message, even if others succeeded, while
		// empty parts alone still give OK.
		ServiceMessage<Json> resp = err == 0 ? ServiceMessage.getOKMessage() : ServiceMessage.getFailedMessage();
		resp.setBodyObject(result);
		JsonEncoder.encode(resp, out);
		out.close();
	}
	
	/**
	 * Runs the filter's after hook and wraps any failure in a ServletException.
	 */
	private void after(HttpServletRequest request, HttpServletResponse response, Log log) throws ServletException {
		if(filter != null) {
			try {
				filter.after(request, response);
			} catch(Exception e) {
				log.debug("Filter after error!", e);
				throw new ServletException("Filter after error!", e);
			}
		}
	}
	
	private static String[] message = {"\u6210\u529f", "\u5931\u8d25", "\u7a7a\u6587\u4ef6", "\u8d85\u957f"};
	/**
	 * result indexes the message array: 0 for success, 1 for failure, 2 for an empty part.
	 */
	private Json createResult(int idx, Part part, int result) {
		return Json.createObject()
				.putElement("index", idx)
				.putElement("filename", part.getSubmittedFileName())
				.putElement("result", result)
				.putElement("message", message[result]);
	}

	/**
	 * 返回目标存储路径
	 * @param request
	 * @param part
	 * @return
	 */
	protected String getTargetPath(HttpServletRequest request, Part part) {
		// The lookup uses the exact URI after the context path: /app/upload/img in context /app
		// looks up /upload/img.
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		String expression = targetMap.get(uri);
		if(StringX.isEmpty(expression)) {
			return null;
		}
		Map<String, String> vars = new HashMap<>(10);
		// Without an operation context, fixed placeholder values are used so the template still
		// expands.
		try {
			vars.put("userid", OperationContext.currentContext().getUserId());
			vars.put("username", OperationContext.currentContext().getUserName());
		} catch(AREException e) {
			vars.put("userid", "unknow_userid");
			vars.put("username", "unknow_username");
		}
		
		vars.put("partname", part.getName());// 表单中file的name
		String fileName = part.getSubmittedFileName();// 文件原始名称
		// A missing file name is replaced by a random UUID, which has no dot, so its fileextension
		// is the whole UUID.
		if(fileName == null) {
			fileName = UUID.randomUUID().toString();
		}
		vars.put("filename", fileName);
		// The extension is the text after the last dot, so photo.jpg gives jpg; with no dot,
		// lastIndexOf returns -1 and the whole name is used.
		vars.put("fileextension", fileName.substring(fileName.lastIndexOf('.') + 1));
		
		return evalTargetPath(expression, vars, request);
	}

	/**
	 * Replaces each ${name} in order and copies the text between matches unchanged; names that
	 * resolve to nothing become empty strings.
	 */
	String evalTargetPath(String expression, Map<String, String> vars, HttpServletRequest request) {
		Pattern pattern = Pattern.compile(VAR_PATTERN);
		Pattern arrayPattern = Pattern.compile(ARRAY_PATTERN);
		Matcher m = null;
		StringBuffer sb = new StringBuffer();
		m = pattern.matcher(expression);
		// One timestamp serves the whole expression, so several ${date:...} variables agree, while
		// each ${uuid} gets a new UUID.
		Date date = new Date();
		while(m.find()) {
			String name = expression.substring(m.start() + 2, m.end() - 1);
			String value = null;
			boolean segment = false;

			int arrayIndex = -1, subIndex = -1, endIndex = 0X7fffffff;
			Matcher arrayMatcher = arrayPattern.matcher(name);
			// Example: filename[0,2] splits into "", "0", "2", "", so subIndex is 0, endIndex is 2
			// and the name becomes filename; report.pdf then becomes re. An empty end as in [3,]
			// keeps endIndex at Integer.MAX_VALUE, which means up to the end of the value.
			if(arrayMatcher.find()) {
				arrayIndex = arrayMatcher.start();
				String[] parts = arrayMatcher.group().split("\\s*[\\[\\,\\]]\\s*", -1);
				String startText = parts[1], endText = parts[2];
				if(!StringX.isEmpty(startText)) {
					subIndex = Integer.parseInt(startText);
				}
				if(!StringX.isEmpty(endText)) {
					endIndex = Integer.parseInt(endText);
				}
				// With a reversed range such as [3,1] the bracket stays in the name used for
				// lookup; a number too large for int throws NumberFormatException, which fails the
				// part.
				if(subIndex < 0 || endIndex <= subIndex) {
					log.warn("subtring index " + name.substring(arrayIndex) + " error, not substract substring!");
				} else {
					name = name.substring(0, arrayIndex);
				}
			}
			if(name.startsWith("date:")) {
				value = DateX.format(date, name.substring(5));
			} else if(name.equals("uuid")) {
				value = UUID.randomUUID().toString();
			} else {
				//find form current var set
				value = vars.get(name);
				// segment is set for values from the upload variables or from request parameters;
				// request attributes, ARE properties, dates and UUIDs are inserted as they are.
				segment = value != null;
				if(value == null && request != null) {
					Object attribute = request.getAttribute(name);
					if(attribute == null) {
						attribute = request.getParameter(name);
						segment = attribute != null;
					}
					if(attribute != null) {
						value = attribute.toString();
					}
				}
				// ARE properties are the last fallback, after the upload variables, request
				// attributes and request parameters.
				if(value == null) {
					value = ARE.getProperty(name);
				}
			}
			if(value == null) {
				value = "";
			}
			// A start past the end keeps the whole value, so [5,8] on abc logs a warning and keeps
			// abc; an end past the length is clamped, so [1,99] on abc gives bc.
			if(arrayIndex >= 0) {
				if(subIndex < value.length() && endIndex > subIndex) {
					value = value.substring(subIndex, Math.min(endIndex, value.length()));
				} else {
					log.warn("subtring index " + arrayMatcher.group() + " error, not substract substring!");
				}
			}
			// The substring is taken before the segment rewrite.
			if(segment) {
				value = toPathSegment(value);
			}
			// quoteReplacement keeps $ and \ in values from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		
		return sb.toString();
	}
	
	/**
	 * Replaces /, \ and NUL with _, and turns a value that is exactly . or .. into _ or __, so the
	 * value stays one path segment.
	 */
	private static String toPathSegment(String value) {
		String segment = value.replace('/', '_').replace('\\', '_').replace('\0', '_');
		if(segment.equals(".") || segment.equals("..")) {
			segment = segment.replace('.', '_');
		}
		return segment;
	}

	/**
	 * Handles one non-empty part; the return value goes only to postHandle, and any exception
	 * marks the part failed.
	 */
	protected abstract T handlePart(HttpServletRequest request, HttpServletResponse response, Part part, String targetPath) throws Exception;

	/**
	 * Init parameters that are absent keep the field defaults: public access on, breakOnError off,
	 * an empty map and no filter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init() throws ServletException {
		String allowPublicAccess = getInitParameter("allowPublicAccess");
		if(allowPublicAccess != null) {
			this.allowPublicAccess = StringX.parseBoolean(allowPublicAccess);
		}
		String breakOnError = getInitParameter("breakOnError");
		if(breakOnError != null) {
			this.breakOnError = StringX.parseBoolean(breakOnError);
		}
		String filter = getInitParameter("filter");
		if(!StringX.isSpace(filter)) {
			try {
				// The filter class is created from its trimmed name; each init parameter named
				// filter.x is then set on it as property x, with the text up to the first dot
				// dropped.
				this.filter = (MultipartFilter<T>) ObjectX.createObject(StringX.trimAll(filter));
				Enumeration<String> params = this.getInitParameterNames();
				String paramName = null;
				ParamBuilder pb = new ParamBuilder();
				while(params.hasMoreElements()) {
					paramName = params.nextElement();
					if(paramName.startsWith("filter.")) {
						pb.add(paramName.substring(paramName.indexOf('.') + 1), getInitParameter(paramName));
					}
				}
				ObjectX.setProperties(this.filter, pb.asList());
			} catch(AREException e) {
				throw new ServletException("Init servlet filter error!", e);
			}
		}
		String targetMap = getInitParameter("targetMap");
		if(targetMap != null) {
			// Parsed entries are added to the map, and their keys must match the context-relative
			// URI built in getTargetPath.
			Map<String, String> targetMapValues = StringX.parseMap(targetMap);
			this.targetMap.putAll(targetMapValues);
		}
	}

	/**
	 * Returns the configured flag, true unless init set allowPublicAccess otherwise.
	 */
	@Override
	protected boolean allowPublicAccess() {
		return allowPublicAccess;
	}
}
