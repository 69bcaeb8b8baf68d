/*
 * Provides create, save, delete, load and query operations for one business object class, whose
 * name a subclass returns from getBizObjectClass. Most operations first obtain a BizObjectManager
 * through createManager, which joins it to the caller's transaction unless that is null or
 * NO_TRANSACTION, and then delegate to it. Keys may arrive as a BizObject, an Element, an Element
 * array or a bare value, and each public method picks a private helper by that runtime type.
 * Subclasses hook into object creation through initObject and into saving through saveValidate.
 * The static createStatusQuery turns status strings into an IN condition.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields, so each call acts only through the manager it creates and through the two
 * protected hooks.
 */
public abstract class BizObjectService {
	
	/**
	 * 创建对象管理器
	 * @param tx
	 * @return
	 * @throws JBOException
	 */
	public BizObjectManager createManager(JBOTransaction tx) throws JBOException {
		// The manager is looked up by the subclass's class name on every call; this class keeps no
		// manager between calls.
		BizObjectManager manager = JBOFactory.getFactory().getManager(getBizObjectClass());
		// Both null and NO_TRANSACTION skip the join, so the manager then runs outside any caller
		// transaction.
		if(tx != null && tx != JBOTransaction.NO_TRANSACTION) {
			tx.join(manager);
		}
		return manager;
	}

	/**
	 * 创建无事务的对象管理器
	 * @return
	 * @throws JBOException
	 */
	public BizObjectManager createManager() throws JBOException {
		BizObjectManager manager = JBOFactory.getFactory().getManager(getBizObjectClass());
		return manager;
	}

	/**
	 * 保存业务对象
	 * @param tx
	 * @param bizobject
	 * @throws JBOException
	 */
	public void saveObject(JBOTransaction tx,BizObject bizobject) throws JBOException {
		// A null object returns at once, before a manager is created and before saveValidate runs.
		if(bizobject == null) return ;

		BizObjectManager manager = createManager(tx);
		// Validation runs before the manager saves, so an exception from saveValidate stops the
		// save.
		saveValidate(tx, bizobject);

		manager.saveObject(bizobject);
		
	}
	
	public void saveObjects(JBOTransaction tx, List<BizObject> bizobjects) throws JBOException{
		// A null or empty list returns before any manager is created.
		if(bizobjects==null || bizobjects.size()==0)return ;
		
		BizObjectManager manager = createManager(tx);
		// Validation and saving alternate per object, so if the third object fails saveValidate,
		// the first two have already been handed to saveObject. Whether they stay then depends on
		// the transaction the caller passed.
		for(BizObject object:bizobjects){
			saveValidate(tx, object);
			manager.saveObject(object);
		}
	}
	
	/**
	 * 删除业务对象<br>
	 * <ol>
	 * <li>当object为<code>BizObject</code>对象，直接删除。</li>
	 * <li>当object为数组时，按照数组设置主键，然后删除对象。</li>
	 * <li>其他按照单一主键属性的值设置主键并删除对象。</li>
	 * </ol>  
	 * @param tx 事务对象
	 * @param object Element[]|Object|BizObject
	 * @throws JBOException
	 */
	public void deleteObject(JBOTransaction tx,Object object) throws JBOException {
		if(object == null) return ;
		
		// The BizObject test comes first, then Element[]; everything else, a single Element
		// included, goes to the single-value path unchanged.
		if( object instanceof BizObject ) deleteObjectByObject(tx, (BizObject) object);
		else if(object instanceof Element[]) deleteObjectByKey(tx, (Element[])object);
		else deleteObjectByKeyValue(tx, object);
		
	}
	
	private void deleteObjectByObject(JBOTransaction tx, BizObject object) throws JBOException{
		createManager(tx).deleteObject(object);
	}
	
	private void deleteObjectByKey(JBOTransaction tx, Element ...keyParam) throws JBOException{
		BizObjectManager manager = createManager(tx);
		// The key is filled by attribute name, so attributes the array does not name keep whatever
		// value getKey gave them.
		BizObjectKey key = manager.getKey();
		for(Element e:keyParam){
			key.setAttributeValue(e.getName(), e.getValue());
		}
		manager.deleteObject(key);
	}
	
	private void deleteObjectByKeyValue(JBOTransaction tx, Object singlekey) throws JBOException{
		BizObjectManager manager = createManager(tx);
		BizObjectKey key = manager.getKey();
		// A bare value can fill only a one-attribute key; a composite key raises error 1325 with
		// the class name before anything is deleted.
		if( key.getAttributeNumber() != 1) throw new JBOException(1325,getBizObjectClass());
		key.setAttributeValue(0,singlekey);
		manager.deleteObject(key);
	}
	
	/**
	 * 批量删除业务对象<br>
	 * 当列表中对象为<code>BizObject</code>对象，则直接删除对象。<br>
	 * @param tx
	 * @param objects
	 * @throws JBOException
	 */
	public void deleteObjects(JBOTransaction tx, List<? extends Object> objects) throws JBOException{
		if( objects == null || objects.isEmpty() ) return ;
		// Only the first entry picks the branch, so all entries must be of that kind; the typed
		// loops in the two helpers cast each entry.
		Object first = objects.get(0);
		if(first instanceof BizObject) deleteObjectsByObject((List)objects, tx);
		else if(first instanceof Element[]) deleteObjectsByKey((List)objects, tx);
		else deleteObjectsByKeyValue(objects, tx);
		
	}
	
	private void deleteObjectsByObject(List<BizObject> objects, JBOTransaction tx) throws JBOException{
		BizObjectManager manager = createManager(tx);
        for( BizObject bo : objects ) {    
        	manager.deleteObject(bo);
        }
	}
	
	private void deleteObjectsByKey(List<Element[]> keyParams, JBOTransaction tx) throws JBOException{
		if(keyParams==null || keyParams.isEmpty()) return ;
		
		BizObjectManager manager = createManager(tx);
		// One key object is reused for every entry, and each entry overwrites only the attributes
		// it names. An attribute left out of a later entry therefore keeps the earlier entry's
		// value.
		BizObjectKey key = manager.getKey();
		
		for(Element[] keyParam: keyParams){
			for(Element e:keyParam){
				key.setAttributeValue(e.getName(), e.getValue());
			}
			manager.deleteObject(key);
		}
	}
	
	private void deleteObjectsByKeyValue(List<? extends Object> singlekeys,JBOTransaction tx)
			throws JBOException{
		BizObjectManager manager = createManager(tx);
		BizObjectKey key = manager.getKey();
		// The key size is checked once, before the loop, so a composite key fails before any
		// delete.
		if( key.getAttributeNumber() != 1) throw new JBOException(1325,getBizObjectClass());
		
		for(Object singlekey: singlekeys){
			// Attribute 0 of the shared key is overwritten for each value before its delete.
			key.setAttributeValue(0,singlekey);
			manager.deleteObject(key);
		}
	}
	
	/**
	 * 根据键值获取业务对象
	 * @param tx
	 * @param key
	 * @return 
	 * @throws JBOException
	 */
	public BizObject getObject(JBOTransaction tx, Object key) throws JBOException {
		if( key == null ) return null;

		// A single Element is looked up by its name through getObjectByKey; bare values go by
		// value, and autoCreate is false, so a miss returns null.
		if(key instanceof Element) return getObjectByKey(tx, false, (Element)key);
		else if( key instanceof Element[] ) return getObjectByKey(tx, false, (Element[])key);
		else return getObjectByKeyValue(tx, false, key);
		
	}
	
	
	/**
	 * 获取精简业务对象<br>
	 * @param tx 事务对象
	 * @param key Object
	 * @param attributes String[]，属性列表
	 * @return 如果未找到对象则返回null
	 * @throws JBOException
	 */
	public BizObject getBrief(JBOTransaction tx, Object key, String ...attributes) throws JBOException{
		// A null key returns null without creating a manager.
		if(key==null) return null;
		BizObject brief = null;
		
		BizObjectManager manager = createManager(tx);

		// An Element array is turned into a filled BizObjectKey, while a single Element is
		// unwrapped to its value and passed to getBrief directly.
		if( key instanceof Element[] ) {
			Element[] keyElements = (Element[])key;
			BizObjectKey bizKey = manager.getKey();
			for(Element e:keyElements){
				bizKey.setAttributeValue(e.getName(), e.getValue());
			}
			brief = manager.getBrief(bizKey, attributes);
		}
		else {
			Object value = key instanceof Element ?
					((Element)key).getValue() : key;
			brief = manager.getBrief(value, attributes);
		}
		
		return brief;
	}

	/**
	 * 查看业务对象是否存在
	 * @param tx
	 * @param keyParam
	 * @return
	 * @throws JBOException
	 */
	public boolean existsObject(JBOTransaction tx, Object keyParam) throws JBOException{
		
		// Returns false without querying whenever ObjectX.empty reports the key as empty.
		if(ObjectX.empty(keyParam)) return false;
		
		if(keyParam instanceof Element[]){
			BizObjectManager manager = createManager(tx);
			BizObjectKey key = manager.getKey();
			for(Element e:(Element[])keyParam){
				key.setAttributeValue(e.getName(), e.getValue());
			}
			return manager.existsObject(key);
		}
		else{
			// A single Element contributes only its value, so its name is ignored here.
			Object key = keyParam instanceof Element ? ((Element)keyParam).getValue() : keyParam; 
			BizObjectManager manager = createManager(tx);
			return manager.existsObject(key);
		}
	}
	
	/**
	 * 创建对象并初始化，如果存在则返回已有的对象
	 * @param tx
	 * @param key
	 * @return
	 * @throws JBOException
	 */
	public BizObject getOrNewObject(JBOTransaction tx,Object key) throws JBOException{
		// A null key yields a fresh object from newObject(tx), which has already passed through
		// initObject.
		if(key == null) return newObject(tx);

		if(key instanceof Element ) return getObjectByKey(tx, true, (Element)key);
		else if(key instanceof Element[] ) return getObjectByKey(tx, true, (Element[])key);
		else return getObjectByKeyValue(tx, true, key);
		
	}
	
	private BizObject getObjectByKey(JBOTransaction tx, boolean autoCreate, Element... keyParam) throws JBOException{
		BizObjectManager manager = createManager(tx);
		BizObjectKey key = manager.getKey();
		// Each element sets the key attribute of the same name; for example, an element ID=5 sets
		// key attribute ID to 5.
		for(Element e:keyParam) key.setAttributeValue(e.getName(), e.getValue());
		BizObject object = manager.getObject(key);
		// On a miss with autoCreate, the new object receives the same name/value pairs before
		// initObject runs, so initObject already sees the key set. The object is returned unsaved.
		if(object == null && autoCreate){
			object = manager.newObject();
			for(Element e:keyParam) object.setAttributeValue(e.getName(), e.getValue());
			initObject(object);
		}
		return object;
	}
	
	private BizObject getObjectByKeyValue(JBOTransaction tx, boolean autoCreate, Object keyValue) throws JBOException{
		// Callers in this class send Element keys to getObjectByKey, so keyValue here is a bare
		// value and equals value.
		Object value = keyValue instanceof Element ? ((Element)keyValue).getValue() : keyValue;
		BizObjectManager manager = createManager(tx);
		BizObject object = manager.getObject(value);
		if(object == null && autoCreate){
			object = manager.newObject();
			// The new object's first key attribute receives the lookup value, so a miss on key 5
			// gives an unsaved object whose first key attribute is 5.
			object.setAttributeValue(manager.getKey().getAttribute(0).getName(), keyValue);
			initObject(object);
		}
		return object;
	}

	/**
	 * 创建新对象并设置初始值，可由继此类的子类重写并自定义设置默认值。
	 * @see initObject
	 * @param tx
	 * @return
	 * @throws JBOException
	 */
	public BizObject newObject(JBOTransaction tx) throws JBOException {
		BizObjectManager manager = createManager(tx);
		BizObject object = manager.newObject();
		// initObject runs before the object is returned; nothing is persisted until saveObject is
		// called.
		initObject(object);
		return object;
	}

	/**
	 * 在没有事务环境下创建业务对象
	 * @see newObject(JBOTransaction tx)
	 * @return
	 * @throws JBOException
	 */
	public BizObject newObject() throws JBOException {
		// Uses the manager that joins no transaction, then applies the same initObject hook as the
		// transactional overload.
		BizObjectManager manager = createManager();
		BizObject object = manager.newObject();
		initObject(object);
		return object;
	}	

	/**
	 * 根据sql语句创建查询
	 * @param tx
	 * @param queryString
	 * @return
	 * @throws JBOException
	 */
	public BizObjectQuery createQuery(JBOTransaction tx, String queryString) throws JBOException{
		BizObjectManager manager = createManager(tx);
		// The query is built on a manager joined to tx, so it runs inside that transaction.
		BizObjectQuery query = manager.createQuery(queryString);
		return query;
	}

	/**
	 * 根据命名查询创建查询
	 * @param tx
	 * @param queryName
	 * @return
	 * @throws JBOException
	 */
	public BizObjectQuery createNamedQuery(JBOTransaction tx, String queryName) throws JBOException{
		BizObjectManager manager = createManager(tx);
		BizObjectQuery query = manager.createNamedQuery(queryName);
		return query;
	}
	
	/**
	 * 创建命名查询服务，返回的查询服务对象将用于执行创建的查询。
	 * @param queryName
	 * @return
	 * @throws JBOException 
	 */
	public NamedQueryService createQueryService(String queryName) throws JBOException{
		// Reads the class metadata from the factory without a manager; an unknown class leads to
		// error 1303, and an unknown query name leads to error 1335.
		BizObjectClass bizClass = JBOFactory.getFactory().getClass(this.getBizObjectClass());
		if(bizClass==null) JBOException.error(1303, getBizObjectClass());
		NamedBizObjectQuery namedQuery = bizClass.getQuery(queryName);
		if(namedQuery==null) JBOException.error(1335,getBizObjectClass(),queryName);
		// Hands this service to the query service together with the named query.
		return new NamedQueryService(this,namedQuery);
	}
	
	/**
	 * 根据查询条件查找业务对象集合
	 * @param tx 事务
	 * @param limit 限制条件对象
	 * @param queryString sql语句
	 * @param parameter 查询参数
	 * @return 返回<code>QueryResult</code>对象
	 * @throws JBOException
	 */
	public QueryResult findObjects(JBOTransaction tx, QueryResult.Limit limit,
								  String queryString, DataElement ...parameter) throws JBOException{
		// All four find overloads share one helper and differ only in the forUpdate flag and in
		// how the parameters are held.
		return findObjectsWithForUpdateArg(tx, limit, false, queryString, parameter);
	}
	
	/**
	 * 根据查询条件以更新方式查找业务对象集合
	 * @param tx 事务
	 * @param limit 限制条件对象
	 * @param queryString sql语句
	 * @param parameter 查询参数
	 * @return 返回<code>QueryResult</code>对象
	 * @throws JBOException
	 */
	public QueryResult findObjectsForUpdate(JBOTransaction tx, QueryResult.Limit limit, 
			String queryString, DataElement ...parameter) throws JBOException{
		return findObjectsWithForUpdateArg(tx, limit, true, queryString, parameter);
	}
	
	/**
	 * 根据查询条件查找业务对象集合
	 * @param tx 事务
	 * @param limit 限制条件对象
	 * @param queryString sql语句
	 * @param parameter 查询参数
	 * @return 返回<code>QueryResult</code>对象
	 * @throws JBOException
	 */
	public QueryResult findObjects(JBOTransaction tx, QueryResult.Limit limit,
			  					   String queryString, List<DataElement> parameter) throws JBOException{
		return findObjectsWithForUpdateArg(tx, limit, false, queryString, parameter);
	}

	/**
	 * 根据查询条件以更新方式查找业务对象集合
	 * @param tx 事务
	 * @param limit 限制条件对象
	 * @param queryString sql语句
	 * @param parameter 查询参数
	 * @return 返回<code>QueryResult</code>对象
	 * @throws JBOException
	 */
	public QueryResult findObjectsForUpdate(JBOTransaction tx, QueryResult.Limit limit,
			String queryString, List<DataElement> parameter) throws JBOException{
		return findObjectsWithForUpdateArg(tx, limit, true, queryString, parameter);
	}
	
	private QueryResult findObjectsWithForUpdateArg(JBOTransaction tx, QueryResult.Limit limit, boolean forUpdate, 
			  String queryString, Object parameter) throws JBOException{
		// Only an explicit null returns an empty QueryResult without querying. Calling
		// findObjects(tx, limit, q) with no varargs passes an empty array, so the query still
		// runs, with no parameters.
		if( parameter == null ) return new QueryResult();

		BizObjectManager manager = createManager(tx);
		BizObjectQuery query = manager.createQuery(queryString);
		query.setResultLimit(limit);
		
		// The parameter is typed Object so that both the array and the list overloads can use this
		// path. Null entries are skipped, and any other type binds no parameters.
		if( parameter instanceof DataElement[] ) {
			for( DataElement p : (DataElement[])parameter ) {
				if( p != null ) { query.setParameter(p);	}
			}
			
		}
		else if(parameter instanceof List){
			for( DataElement p : (List<DataElement>)parameter ) {
				if( p != null ) { query.setParameter(p);	}
			}
		}
		
		// forUpdate is passed through unchanged, so the ForUpdate variants differ only here.
		QueryResult result = query.getResultList(forUpdate);
		return result;
	}
	
	/**
	 * 根据查询条件返回结果集中的一个业务对象
	 * @param tx 事务
	 * @param queryString sql语句
	 * @param parameter 查询参数
	 * @return 查询结果中的单个对象
	 * @throws JBOException
	 */
	public BizObject findObject(JBOTransaction tx,
					  String queryString, DataElement ...parameter) throws JBOException{
		return findObjectWithForUpdateArg(tx, false, queryString, parameter);
	}
	
	/**
	 * 根据查询条件以更新方式返回结果集中的一个业务对象
	 * @param tx 事务
	 * @param queryString sql语句
	 * @param parameter 查询参数
	 * @return 查询结果中的单个对象
	 * @throws JBOException
	 */
	public BizObject findObjectForUpdate(JBOTransaction tx,
  			  String queryString, DataElement ...parameter) throws JBOException{
		return findObjectWithForUpdateArg(tx, true, queryString, parameter);
	}
	
	private BizObject findObjectWithForUpdateArg(JBOTransaction tx, boolean forUpdate,
								   String queryString, DataElement ...parameter) throws JBOException{
		BizObjectManager manager = createManager(tx);
		BizObjectQuery query = manager.createQuery(queryString);
		// A null array binds nothing but the query still runs, unlike the empty result the list
		// helper returns for null.
		if( parameter != null ) {
			for( DataElement p : parameter ) {
				if( p != null ) {
					query.setParameter(p);
				}
			}
		}
	
		// The single result honours the same forUpdate flag as the list variant.
		return query.getSingleResult(forUpdate);

	}

	/**
	 * 执行update语句
	 * @param tx
	 * @param queryString
	 * @param parameter
	 * @return
	 * @throws JBOException
	 */
	public int updateObjects(JBOTransaction tx, String queryString,
			DataElement ...parameter) throws JBOException {
		BizObjectManager manager = createManager(tx);
		BizObjectQuery query = manager.createQuery(queryString);
		// 3：update查询
		if( query.getQueryType() != 3 ) throw new JBOException(1401,"Not update query!");

		// Parameters are bound only after the type check, so a non-update statement fails before
		// any binding.
		if( parameter != null ) {
			for( DataElement p : parameter ) {
				if( p != null ) {
					query.setParameter(p);
				}
			}
		}
		
		// Returns the count that executeUpdate reports for the statement.
		return query.executeUpdate();
	}

	
	/**
	 * 执行update语句
	 * @param tx
	 * @param queryString
	 * @param parameter
	 * @return
	 * @throws JBOException
	 */
	public int updateObjects(JBOTransaction tx, String queryString,
			List<DataElement> parameter) throws JBOException {
		BizObjectManager manager = createManager(tx);
		BizObjectQuery query = manager.createQuery(queryString);
		// Uses the same type-3 check as the array overload, with error 1401 on a mismatch.
		if( query.getQueryType() != 3 ) throw new JBOException(1401,"Not update query!");

		if( parameter != null ) {
			for( DataElement p : parameter ) {
				if( p != null ) {
					query.setParameter(p);
				}
			}
		}
		
		return query.executeUpdate();
	}
	
	/**
	 * 执行delete语句
	 * @param tx
	 * @param queryString
	 * @param parameter
	 * @return
	 * @throws JBOException
	 */
	public int deleteObjects(JBOTransaction tx, String queryString,
			DataElement ...parameter) throws JBOException {
		BizObjectManager manager = createManager(tx);
		BizObjectQuery query = manager.createQuery(queryString);
		// 4：delete查询
		if( query.getQueryType() != 4 ) throw new JBOException(1401,"Not delete query!");

		// Binding happens only after the type-4 check has passed; null entries are skipped.
		if( parameter != null ) {
			for( DataElement p : parameter ) {
				if( p != null ) {
					query.setParameter(p);
				}
			}
		}
		
		// Returns the count that executeUpdate reports for the delete statement.
		return query.executeUpdate();
	}

	/**
	 * 执行delete语句
	 * @param tx
	 * @param queryString
	 * @param parameter
	 * @return
	 * @throws JBOException
	 */
	public int deleteObjects(JBOTransaction tx, String queryString,
			List<DataElement> parameter) throws JBOException {
		BizObjectManager manager = createManager(tx);
		BizObjectQuery query = manager.createQuery(queryString);
		// Uses the same type-4 check as the array overload, so a non-delete statement is rejected
		// before binding.
		if( query.getQueryType() != 4 ) throw new JBOException(1401,"Not delete query!");

		if( parameter != null ) {
			for( DataElement p : parameter ) {
				if( p != null ) {
					query.setParameter(p);
				}
			}
		}
		
		return query.executeUpdate();
	}
	
	/**
	 * 子类重写该方法返回该类对应的BizObject
	 * @return BizObjectClassName
	 */
	public  abstract String getBizObjectClass();
	
    /**
 	 * 创建对象时初始化操作
 	 *
 	 * 该方法主要用于在对象创建时，给对象设置默认的初始值。
 	 * 比如，默认将状态置为10（新增），创建人或更新人设置为当前登录用户
 	 * 创建时间或更新时间设置为当前系统时间。
 	 * 
 	 * 注意：该方法在调用<code>newObject</code>方法时会自动调用。
 	 * @param newObject
 	 * 			要初始化的业务对象.
 	 * @see saveValidate
 	 */
	protected void initObject(BizObject newObject) throws JBOException{}
	
	/**
	 * 保存对象之前的合法性检查
	 * @param tx
	 * @param objectTosave
	 * @throws JBOException
	 */
	protected void saveValidate(JBOTransaction tx, BizObject objectTosave) throws JBOException {}

	/**
	 * 将status数组转化为查询条件
	 * @param statusAttribute
	 * @param status
	 * @return
	 */
	public static String createStatusQuery(String statusAttribute, String[] status) {
		// A null or empty array returns null, whereas input containing a wildcard returns an empty
		// string; callers must handle both as "no condition".
		if (status == null || status.length == 0)
			return null;
		List<String> statusList = new ArrayList<String>();
		for (String item : status) {
			// A '*' in any item drops every status collected so far and stops, so {"10","*"}
			// produces no condition at all.
			if (item.indexOf('*') >= 0) { // 通配符，不限状态
				statusList.clear();
				break;
			} else {
				// Splits each item at commas with surrounding whitespace; for example, {"10,
				// 20","30"} becomes 10, 20 and 30, giving "status in ('10','20','30')" for
				// attribute "status".
				String[] parts = item.split("\\s*,\\s*");
				if (parts.length > 0) {
					statusList.addAll(Arrays.asList(parts));
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		if (statusList.size() > 0) {
			sb.append(statusAttribute).append(" in (");
			for (int i = 0; i < statusList.size(); i++) {
				if (i > 0)
					sb.append(",");
				// Single quotes are doubled, so a status written O'K is emitted as 'O''K'.
				sb.append("'").append(statusList.get(i).replace("'", "''")).append("'");
			}
			sb.append(")");
		}
		// The buffer stays empty when a wildcard cleared the list, so the result is then an empty
		// string rather than null.
		return sb.toString();
	}
}
