/*
 * Describes a permission over a resource of type R, and builds one from JSON or writes one back.
 * createPrivilege loads the class named by "type", calls its constructor that takes the id, then
 * applies actions, name, description, scope and leftover attributes. convertToJson writes the same
 * layout: the six known fields sit at the top level and every other property is nested under
 * "attributes". The default setters ignore their argument, so an implementation keeps a value only
 * if it overrides the matching setter.
 */
package com.velvora.are.security.acl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 对资源的操作权限
 *
 * @param <R> 资源类型，如：可为任意String、Class&lt;?&gt;
 */
public interface Privilege<R>
{

	/**
	 * 同一 ACL 下拥有唯一ID
	 */
	public String getId();

	/**
	 * Falls back to the id, so a privilege without a name of its own shows its id.
	 */
	public default String getName()
	{
		return getId();
	}

	public default String getType()
	{
		return this.getClass().getName();
	}

	public default void setName(String name)
	{
	}

	public default String getDescription()
	{
		// The Class object is concatenated through its toString(), so the text has a "class "
		// prefix before the class name.
		return "PRIVILEGE-" + this.getClass() + "-" + this.getId();
	}

	public default void setDescription(String describe)
	{
	}

	public default Scope getScope()
	{
		// SERVICE stays in effect unless overridden, because createPrivilege calls setScope only
		// when the JSON has a non-empty "scope".
		return Scope.SERVICE;
	}

	public default void setScope(Scope scope)
	{
	}

	public default String[] getActions()
	{
		// Returns null rather than an empty array when no actions are held.
		return null;
	}

	public default void setActions(String... actions)
	{
	}

	/**
	 * 判断当前对象资源是否与限定资源相匹配，一般适用于模式匹配资源
	 *
	 * @param resource 比较的资源
	 * @param actions  具体操作（全部小写），缺省所有操作
	 * @return 如果资源匹配，返回true
	 */
	public boolean match(R resource, String... actions);

	/**
	 * 根据当前环境（SESSION、REQUEST、USER等）判断是否允许操作
	 *
	 * @param ctx      上下文环境
	 * @param resource 操作资源
	 * @return 如果当前被允许，返回true；如果不被允许，返回false
	 */
	public default boolean contextMatch(OperationContext ctx, R resource)
	{
		// Allows every context by default; an implementation narrows this using ctx.
		return true;
	}

	/**
	 * 判断 R 是否支持resourceType类型的资源申请
	 *
	 * @param resourceType 资源申请类型
	 * @return 如果支持，返回true
	 */
	public default boolean typeMatch(Class resourceType)
	{
		// Reads the type argument from the nearest parameterized superclass, past plain ones, or
		// else from the class's own Privilege interface; its first argument must be a concrete
		// class, e.g. String, and typeMatch(String.class) is then true. Without one, no type
		// matches.
		Type type = this.getClass().getGenericSuperclass();
		while (type instanceof Class && type != Object.class)
			type = ((Class<?>) type).getGenericSuperclass();
		// Reached only when every superclass up to Object is non-generic; if several
		// Privilege<...> interfaces are listed, the last one wins.
		if (type == Object.class)
			for (Type i : this.getClass().getGenericInterfaces())
				if (i instanceof ParameterizedType && ((ParameterizedType) i).getRawType() == Privilege.class)
					type = i;
		if (!(type instanceof ParameterizedType))
			return false;
		ParameterizedType p = (ParameterizedType) type;
		Type[] t = p.getActualTypeArguments();
		return t.length > 0 && ((Class) t[0]).isAssignableFrom(resourceType);
	}

	/**
	 * <p>通过JSON数据创建权限对象实例</p>
	 *
	 * @param jsonPrivilege JSON数据描述
	 * @return 如果能够创建成功，返回权限对象实例
	 * @throws AREException
	 */
	static Privilege<?> createPrivilege(Json jsonPrivilege) throws AREException
	{
		Privilege<?> p = null;
		if (jsonPrivilege == null)
		{
			AREException.error("privilege json data is empty!");
		}

		/*============检验type有效性============*/
		String t = jsonPrivilege.getString("type");
		if (StringX.isSpace(t))
		{
			AREException.error("privilege type is empty!");
		}
		// "url", in any case, is shorthand for the HTTP request privilege class; any other value
		// must be a fully qualified class name, with its spaces trimmed before loading.
		if (t.equalsIgnoreCase("url"))
		{
			t = "com.velvora.are.security.acl.privilege.HttpRequestPrivilege";
		}

		/*============检验id有效性============*/
		String id = jsonPrivilege.getString("id");
		if (StringX.isSpace(id))
		{
			AREException.error("privilege id is empty!");
		}

		try
		{
			Class<Privilege<?>> pc = (Class<Privilege<?>>) Class.forName(StringX.trimAll(t));
			// The class needs a public constructor whose only parameter is the String id, since
			// getConstructor finds public constructors only.
			Constructor<Privilege<?>> newer = pc.getConstructor(String.class);
			p = newer.newInstance(id);

			Json ja = null;
			String sa = null;
			if ((ja = jsonPrivilege.getJson("actions")) != null)
			{
				p.setActions(ja.valueArray(new String[0]));
			}

			if (!StringX.isEmpty(sa = jsonPrivilege.getString("name")))
			{
				p.setName(sa);
			}

			if (!StringX.isEmpty(sa = jsonPrivilege.getString("description")))
			{
				p.setDescription(sa);
			}

			if (!StringX.isEmpty(sa = jsonPrivilege.getString("scope")))
			{
				// Scope.scope maps unknown text to GLOBAL, e.g. "service" gives SERVICE but
				// "session" gives GLOBAL.
				p.setScope(Scope.scope(sa));
			}

			if ((ja = jsonPrivilege.getJson("attributes")) != null)
			{
				// Attributes are applied last, set as properties of the new object by their names.
				ObjectX.setProperties(p, ja.elementList());
			}
		}
		catch (Exception e)
		{
			// A failure in loading, constructing or filling the privilege is logged at debug and
			// reported with the exception's message.
			ARE.getLog().debug(e);
			AREException.error("Add privilege error: " + e.getMessage());
		}

		return p;
	}

	static Json convertToJson(Privilege<?> privilege)
	{
		// The converter output holds every bean property; the known keys are copied to a fresh
		// object and removed, and what remains becomes "attributes", which is the layout
		// createPrivilege reads back.
		Json ap = JsonConverter.convertToJson(privilege);
		Json p = Json.createObject();
		p.putElement(ap.getElement("id"));
		p.putElement(ap.getElement("type"));
		p.putElement(ap.getElement("name"));
		p.putElement(ap.getElement("description"));
		p.putElement(ap.getElement("scope"));
		p.putElement(ap.getElement("actions"));

		ap.removeElement("id");
		ap.removeElement("type");
		ap.removeElement("name");
		ap.removeElement("description");
		ap.removeElement("scope");
		ap.removeElement("actions");
		p.putElement("attributes", ap);
		return p;
	}

}
