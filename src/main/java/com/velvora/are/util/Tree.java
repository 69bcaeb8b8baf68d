/*
 * Holds a forest of TreeNode objects, usually built by buildTree from a flat list whose
 * parent/child relation is decided by a comparator, and offers depth-first traversal, mapping into
 * a new tree or a Json array, pruning, flattening and collapsing of single-child chains. Every
 * traversal creates a fresh TravelStatus stored on the tree, and the nodes update its counters as
 * recursion descends and returns, so during a callback getTravelStatus describes the node being
 * visited. size is cached, and the structural methods here reset it to -1, but edits made directly
 * through getRootNodes or getChildren do not reset it.
 */
package com.velvora.are.util;

import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class Tree<T> implements Cloneable {
	
	/**
	 * Created lazily by getData; after setData(null) the next getData call creates a new empty
	 * object.
	 */
	private Json treeData = null;
	private List<TreeNode<T>> rootNodes = null;
	/**
	 * -1 means not yet computed; size() recomputes it from the nodes.
	 */
	private int size = -1;
	//遍历时的状态信息（不适应并发）
	private TravelStatus travelStatus = null;
	
	/**
	 * Instances come from buildTree or map, which fill rootNodes.
	 */
	protected Tree() {
		this.rootNodes = new ArrayList<>();
	}

	public List<TreeNode<T>> getRootNodes() {
		return rootNodes;
	}
	
	/**
	 * 获取相关的数据信息容器
	 * @return
	 */
	public Json getData() {
		if(treeData == null){
			treeData = Json.createObject();
		}
		return treeData;
	}
	
	/**
	 * 设置相关的数据信息容器
	 * 
	 * @param data Json对象
	 */
	public void setData(Json data) {
		this.treeData = data;
	}
	
	/**
	 * 树中的节点数量（包括根节点）
	 * 
	 * @return
	 */
	public int size() {
		// Example: one root with two children that each have one child gives countChildren 2 + 1 +
		// 1 = 4, plus 1 for the root, so 5.
		if(size == -1){
			int s = 0;
			for(TreeNode<T> n : rootNodes) {
				s += n.countChildren() + 1;
			}
			size = s;
		}
		return size;
	}
	
	/**
	 * 遍历树的节点，按深度优先递归逻辑遍历，节点的遍历方式可以是前序、后续<br>
	 * 如果只需要传递数据，优先使用 {@link Tree#travel(Object, BiFunction)}
	 * 
	 * @param arrivaledFunction 前续遍历到该节点是的执行逻辑
	 * @param returendFunction 遍历到节点后续节点返回时的执行逻辑
	 */
	public void travel(Consumer<TreeNode<T>> arrivaledFunction, Consumer<TreeNode<T>> returendFunction) {
		// Roots are visited in list order, and widthIndex is bumped after each one, so roots see
		// widths 0, 1, 2 and so on.
		travelStatus = new TravelStatus();
		for(TreeNode<T> n : this.rootNodes) {
			n.travel(arrivaledFunction, returendFunction, travelStatus);
			travelStatus.widthIndex++;
		}
	}
	
	/**
	 * 遍历树的节点，按深度优先递归逻辑(前序)遍历节点，如果只需要传递数据，优先使用 {@link Tree#travel(Object, BiFunction)}
	 * 
	 * @param arrivaledFunction 前续遍历到该节点是的执行逻辑
	 */
	public void travel(Consumer<TreeNode<T>> arrivaledFunction) {
		// The cast picks the two-consumer overload, since a bare null would also fit travel(U,
		// BiFunction).
		travel(arrivaledFunction, (Consumer<TreeNode<T>>) null);
	}
	
	/**
	 * 遍历树的节点，按深度优先递归逻辑遍历，节点的遍历方式可以是前序、后续
	 * 遍历到节点时的递归处理函数，参数为节点(Node)和传递给到节点的数据(u)，返回值将传递给该节点的下级节点<br>
	 * 如果没有子节点则不会调用该函数的返回值
	 * 
	 * @param <U> 传递的数据类型
	 * @param u 传递给树的节点（包括根节点），第一层传递的即该数据
	 * @param function 遍历到节点时的递归处理函数，参数为节点(Node)和传递给到节点的数据，返回值将传递给该节点的下级节点
	 */
	public<U> void travel(U u, BiFunction<TreeNode<T>, U, U> function) {
		// Each root receives the same u; a function result only flows down to that node's own
		// children.
		travelStatus = new TravelStatus();
		for(TreeNode<T> n : this.rootNodes) {
			n.travel(u, function, travelStatus);
			travelStatus.widthIndex++;
		}
	}
	
	/**
	 * 获 取最近一次调用遍历{@link #travel(Consumer)}的状态对象
	 * @return
	 */
	public TravelStatus getTravelStatus(){
		return travelStatus;
	}
	
	/**
	 * 按树的结构转换每个节点上的对象
	 * 
	 * @param mapper 对节点上的对象进行转换的函数
	 * 
	 * @return 新的按内部节点结构组成的树
	 */
	public<R> Tree<R> map(Function<TreeNode<T>, R> mapper) {
		Tree<R> rt = new Tree<>();
		// The value passed down is the list the new node must join: the root list first, then the
		// new parent's children.
		travel(rt.getRootNodes(), (n, cl)->{
			TreeNode<R> rn = new TreeNode<>(mapper.apply(n));
			cl.add(rn);
			// For a leaf the returned value is never used, so cl is returned instead of creating
			// an empty child list on the new node.
			if(ObjectX.empty(n.getChildren())) return cl;
			return rn.getChildren();
		});
		return rt;
	}
	
	/**
	 * 按树的结构转换每个节点上的对象，并将转换后的结果构建成一颗新的Json树
	 * 
	 * @param mapper 函数
	 * @param childrenName 节点下级节点的标签名称（不可包含空格），默认 小写"children"
	 * 
	 * @return 新的按树结构(层级)转换后的Json对象，Json树每个层级为一个Json数组对象
	 */
	public Json mapJson(BiFunction<TreeNode<T>, TravelStatus, Json> mapper, String childrenName) {
		Json result = Json.createArray();
		if(mapper == null)return result;
		// A blank name falls back to "children"; otherwise the name goes through StringX.trimAll.
		String cn = StringX.isSpace(childrenName)?"children":StringX.trimAll(childrenName);
		travel(result, (n, array)->{
			// The mapper sees the shared status for n. Example: if the first root has two leaf
			// children, the second child is seen with index 2, deepthIndex 1 and widthIndex 1.
			Json obj = mapper.apply(n, getTravelStatus());
			array.putElement(obj);
			// A leaf only adds its object. A parent gets a new array under the children key, and
			// that array becomes the target for its children.
			if(ObjectX.empty(n.getChildren())) return array;
			Json children =  Json.createArray();
			obj.putElement(cn, children);
			return children;
		});
		return result;
	}
	
	/**
	 * 删除无效的点(以及其下级点，如果下级不为空)，可优化树的结构，减少无用的树分支和节点<br>
	 * 
	 * @param isInvalid 断言逻辑表达式，通常按节点中的数据信息进行判断，比如根据某一属性是否为空及其父节点该属性是否为空<br>
	 *                  如：该数据只保存一个明细信息，单父节点保存的有汇总信息，则可去除父节点中的汇总信息，而下级的所有明细信息保持不变，可按如下断言处理<br>
	 *                  <code>n -> n.getChildren() == null ? true : !n.getChildren().isEmpty() ? false : isEmpty(n.getObject().getField())</code><br>
	 *                  该逻辑也可以反过来，除根节点外，可删除无子节点的点，无效判断逻辑可如下<br>
	 *                  <code>n -> !n.getChildren().isEmpty()</code>
	 */
	public void compact(Predicate<TreeNode<T>> isInvalid) {
		// The loop runs backwards so that remove(i) never shifts an index still to be visited.
		// Children are pruned first, so a parent whose children were all removed is then tested as
		// a leaf. Only nodes with no remaining children are tested, so a node with surviving
		// descendants is never removed.
		for(int i = rootNodes.size() - 1; i >= 0; i--) {
			TreeNode<T> n = rootNodes.get(i);
			removeChildren(n, isInvalid);
			if(n.getChildren().isEmpty() && isInvalid.test(n)){
				rootNodes.remove(i);
			}
		}
		size = -1;
	}
	
	private void removeChildren(TreeNode<T> node, Predicate<TreeNode<T>> isInvalid) {
		List<TreeNode<T>> cl = node.getChildren();
		// A leaf has nothing to prune.
		if(cl == null || cl.isEmpty())return;
		for(int i = cl.size() - 1; i >= 0; i--) {
			TreeNode<T> n = cl.get(i);
			removeChildren(n, isInvalid);
			if(n.getChildren().isEmpty() && isInvalid.test(n)){
				cl.remove(i);
			}
		}
	}
	
	/**
	 * 通过设置断言逻辑进行树结构的扁平化，叶子节点提升到根节点下，除根节点外，中间节点在表达式返回为true时保留，不传入则删除所有中间节点
	 * <table bgcolor="#f1f1f1"><tr><td><pre style="padding: 5px;margin:0;">
	 * 参数：n -> !isEmpty(n.getObject().getAge())	表示只保留Age属性不为空的中间节点
	 * </pre></td></tr></table>
	 * 
	 * @param keepParent
	 */
	public void flat(Predicate<TreeNode<T>> keepParent) {
		for(TreeNode<T> n : rootNodes) {
			n.flatChildren(keepParent);
		}
		size = -1;
	}
	
	/**
	 * 进行数据的扁平化，所有叶子节点提升到根节点下，除根节点外删除其它中间节点，仅保留树结构深度为2的数据
	 * 
	 */
	public void flat() {
		flat(null);
	}
	
	
	/**
	 * 删除树中的单支点，保留父子结构，即如果树存在深度的，但每层只有一个分支，则将删除中间的所有多级非分支节点，仅保留根节点和每支的末端节点
	 * 
	 */
	public void removeSinglePoint() {
		for(TreeNode<T> n : rootNodes) {
			removeSinglePoint(n);
		}
		size = -1;
	}
	
	/**
	 * Example: A→B→C→D. A's only child B has children, so A's list becomes [C]. The check repeats
	 * and A's list becomes [D]. D has no children, so the loop stops and only A and the leaf D
	 * remain.
	 */
	private void removeSinglePoint(TreeNode<T> node) {
		List<TreeNode<T>> cl = node.getChildren();
		List<TreeNode<T>> cn = null;
		// A single child that is itself a leaf is kept.
		if(cl.size() == 1 && !(cn = cl.get(0).getChildren()).isEmpty()){
			cl.clear();cl.addAll(cn);
			// The node is checked again because the promoted grandchildren may again be one node
			// with children.
			removeSinglePoint(node);
		}
		for(TreeNode<T> n : cl) {
			removeSinglePoint(n);
		}
	}
	

	/**
	 * 克隆一棵树，节点结构被复制，节点上的对象不做深度拷贝
	 * @return 返回一棵备份好的新树
	 */
	@Override
	public Tree<T> clone() {
		// Object.clone copies every field as it is, so treeData, size and travelStatus are shared
		// with the original. Only rootNodes is replaced, with recursively cloned nodes.
		Tree<T> t = null;
		try {
			t = (Tree<T>) super.clone();
			if(rootNodes != null) {
				List<TreeNode<T>> cl = new ArrayList<Tree.TreeNode<T>>(rootNodes.size());
				for(TreeNode<T> ni : rootNodes){
					cl.add(ni.clone());
				}
				t.rootNodes = cl;
			}
		} catch (CloneNotSupportedException e) {e.printStackTrace();}
		return t;
	}
	
	/**
	 * 树中的节点
	 * 
	 * @param <T>
	 */
	public static class TreeNode<T> implements Cloneable {
		
		private T object = null;
		/**
		 * Stays null until getChildren is called; hasChild reads the field without creating the
		 * list.
		 */
		private List<TreeNode<T>> children = null;
		
		TreeNode(T object){
			this.object = object;
		}
		
		/**
		 * 该节点所存储的对象信息，可能为空
		 * @return
		 */
		public T getObject() {
			return object;
		}
		
		/**
		 * 当前节点的子节点
		 * 
		 * @return 可直接添加
		 */
		public List<TreeNode<T>> getChildren(){
			// Callers may add to the returned list directly, which changes the tree.
			List<TreeNode<T>> list;
			if(children == null){
				children = list = new ArrayList<>();
			}else{
				list = children;
			}
			return list;
		}
		
		/**
		 * 判断该节点是否有子节点
		 * 
		 * @return true 如果有子节点
		 */
		public boolean hasChild() {
			return children != null && children.size() > 0;
		}
		
		/**
		 * 按当前树节点向下递归遍历树，这利用深度优先（前序）
		 * 
		 * @param arrivedConsumer
		 * @param returenedConsumer
		 */
		void travel(Consumer<TreeNode<T>> arrivedConsumer, Consumer<TreeNode<T>> returenedConsumer, TravelStatus ts) {
			// index starts at -1, so the first visited node has index 0.
			ts.index++;
			if(arrivedConsumer != null) arrivedConsumer.accept(this);
			if(hasChild()) {
				// The parent's width is saved, and the status is set to depth+1 and width 0 for
				// the children. Restoring it afterwards means the return callback, and the
				// caller's next widthIndex++, see this node's own position again.
				int w = ts.widthIndex;
				ts.deepthIndex++;
				ts.widthIndex = 0;
				for(TreeNode<T> n : children) {
					n.travel(arrivedConsumer, returenedConsumer, ts);
					ts.widthIndex++;
				}
				ts.deepthIndex--;
				ts.widthIndex = w;
			}
			if(returenedConsumer != null) returenedConsumer.accept(this);
		}
		
		/**
		 * 按当前树节点向下递归遍历树，这利用深度优先（前序）
		 * 
		 * @param u 传递给当前树节点数据
		 * @param function 遍历到节点时的递归处理函数，参数为节点(Node)和传递给到节点的数据，
		 *        返回值将传递给该节点的下级节点<br>
		 *        如果没有子节点则不会调用该函数的返回值
		 * @param status 树的遍历状态信息，遍历前需要初始化，并在节点的递归调用过程中不能修改
		 * 
		 * @param <U> 传递数据类型
		 */
		<U> void travel(U u, BiFunction<TreeNode<T>, U, U> function, TravelStatus status) {
			status.index++;
			// The function runs on every node, including leaves. Its result is handed unchanged to
			// each child and is ignored when there are no children.
			U nu = function.apply(this, u);
			if(hasChild()) {
				int w = status.widthIndex;
				status.deepthIndex++;
				status.widthIndex = 0;
				for(TreeNode<T> n : children) {
					n.travel(nu, function, status);
					status.widthIndex++;
				}
				status.deepthIndex--;
				status.widthIndex = w;
			}
		}
		
		/**
		 * 获取当前子节点所有下级子节点的数量
		 * @return
		 */
		public int countChildren() {
			// Counts all descendants, not only direct children. Example: two children with one
			// child each gives 2 + 1 + 1 = 4.
			int s = 0;
			if(hasChild()){
				s += children.size();
				for(TreeNode<T> c : children){
					s += c.countChildren();
				}
			}
			return s;
		}
		
		/**
		 * 把当前节点下所有叶子节点提升到当前节点下，中间节点只在断言返回true时保留
		 */
		void flatChildren(Predicate<TreeNode<T>> reservedInterNode) {
			// The recursion runs first, so after it each child's list holds only leaves and kept
			// nodes, which are moved up here. The child is then emptied and added back, as a leaf
			// after them, only if the predicate accepts it. Example: R→A→[B,C] becomes R→[B,C,A]
			// when A is kept, and R→[B,C] with a null predicate.
			if(hasChild()){
				List<TreeNode<T>> nc = new ArrayList<>();
				for(TreeNode<T> n : children) {
					if(!n.hasChild()){
						nc.add(n);
					}else{
						n.flatChildren(reservedInterNode);
						nc.addAll(n.getChildren());
						n.getChildren().clear();
						if(reservedInterNode != null && reservedInterNode.test(n)) nc.add(n);
					}
				}
				children.clear();
				children.addAll(nc);
			}
		}
		
		/**
		 * 克隆一个节点，保留节点数据的属性，如果对象是引用类型，则不会深度拷贝
		 * @return 返回一个结构相同的新节点
		 */
		@Override
		public TreeNode<T> clone() {
			// The object reference is shared with the original; only the child lists are cloned
			// recursively.
			TreeNode<T> n = null;
			try {
				n = (TreeNode<T>) super.clone();
				if(children != null) {
					List<TreeNode<T>> cl = new ArrayList<Tree.TreeNode<T>>(children.size());
					for(TreeNode<T> ni : children){
						cl.add(ni.clone());
					}
					n.children = cl;
				}
			} catch (CloneNotSupportedException e) {e.printStackTrace();}
			return n;
		}
	}
	
	/**
	 * 树遍历时的过程信息
	 */
	public static class TravelStatus {
		//从0开始、当前点在整个遍历过程中的下标
		private int index = -1;
		
		//从0开始、当前点的向下深度
		private int deepthIndex = 0;
		
		//从0开始、当前点在当前层中的位置
		private int widthIndex = 0;
		
		public int index(){
			return index;
		}
		
		/**
		 * Before any visit this is 0; after a full traversal it equals the number of visited
		 * nodes.
		 */
		public int count(){
			return index + 1;
		}
		
		public int deepthIndex() {
			return deepthIndex;
		}

		public int widthIndex() {
			return widthIndex;
		}
		

	}
	
	/**
	 * Every pair (i, j>i) is compared once. A positive result makes node i the parent of node j, a
	 * negative one the reverse, and 0 means no relation. ps marks the nodes that got a parent, and
	 * the unmarked ones become roots. size is taken from the list length, including null entries.
	 */
	public static <T> Tree<T> buildTree(List<T> objectList, Comparator<T> parentChildComp, Comparator<T> brotherComp) {
		
		Tree<T> tree = new Tree<>();
		tree.size = objectList == null ? 0 : objectList.size();
		
		if(ObjectX.empty(objectList)) return tree;
		
		List<TreeNode<T>> nodes = new ArrayList<>(objectList.size());
		for(T data : objectList){
			nodes.add(new TreeNode<T>(data));
		}
		// A single element becomes the only root without calling the comparator.
		if(nodes.size() == 1){
			tree.rootNodes = nodes;return tree;
		}
		
		//按兄弟节点排序
		Comparator<TreeNode<T>> sorter = null;
		
		if(brotherComp != null) sorter =(p, q)->{
			T pd = p.getObject(), qd = q.getObject();
			int pn = pd==null ? 0 : 1, qn = qd==null ? 0 : 1;
			// A null object sorts before a non-null one (0 - 1 < 0), and two nulls are equal.
			// brotherComp only sees non-null objects.
			return pn==0||qn==0 ? pn - qn : brotherComp.compare(p.getObject(), q.getObject());
		};
		int l = nodes.size();boolean[] ps = new boolean[l];
		for(int i=0; i < l; i++){
			TreeNode<T> node = nodes.get(i);
			List<TreeNode<T>> children = node.getChildren();
			for(int j=i+1; j < l; j++){
				TreeNode<T> rnode = nodes.get(j);
				int r = parentChildComp.compare(node.getObject(), rnode.getObject());
				if(r > 0){
					children.add(rnode);
					ps[j] = true;
				}else if(r < 0){
					rnode.getChildren().add(node);
					ps[i] = true;
				}
			}
			// By the end of step i, every pair involving node i has been compared, so its child
			// list is complete and can be sorted here.
			if(children.size() > 1 && sorter != null){
				Collections.sort(children, sorter);
			}
		}
		for(int i = 0; i < l; i++){
			if(!ps[i]){
				tree.rootNodes.add(nodes.get(i));
			}
		}
		if(tree.rootNodes.size() > 1 && sorter != null){
			Collections.sort(tree.rootNodes, sorter);
		}
		return tree;
	}
	
	/**
	 * 按树结构编号顺序构建树
	 * @param objectList 树的数据对象
	 * @param parentChildComp 父子级中的父子判断逻辑
	 * @return 返回构建好的数结构
	 */
	public static <T> Tree<T> buildTree(List<T> objectList, Comparator<T> parentChildComp) {
		return buildTree(objectList, parentChildComp, null);
	}
	
	/**
	 * 通用的，判断父子级别的比较逻辑，常出现在OLAP维度表中的树结构数据
	 * @param o1 字符串
	 * @param o2 字符串
	 * @param directoryPiecewise 树的编号分隔符，可指定任意字符分隔
	 * @return o1向o2的关系，返回值可简单地表示为o1 compare o2 (如 a > b)，常用的，返回 > 0 表示 o1 为 o2 上级点
	 *         -1 o1为o2的下级点 <br>0 o1和o1同积点或者o1和o2不存在上下级关系<br> 1 o1为o2的上级点
	 *         
	 * 
	 */
	public static int compareParentChild(String o1, String o2, char directoryPiecewise) {
		if(directoryPiecewise < 0)directoryPiecewise = '.';
		if(StringX.isEmpty(o1) || StringX.isEmpty(o2))return 0;
		int l = o1.length() - o2.length();
		// o1 must be a prefix of o2, and o2's last separator must sit right after it, so o2 is
		// exactly one level deeper. Example with '.': "01" vs "01.03" returns 1, but "01" vs
		// "01.03.05" returns 0 because the last '.' is at index 5, not 2.
		if(l < 0 && o2.startsWith(o1) && o2.lastIndexOf(directoryPiecewise) == o1.length()) return 1;
		// This is the mirror case, where o1 is the child of o2.
		if(l > 0 && o1.startsWith(o2) && o1.lastIndexOf(directoryPiecewise) == o2.length()) return -1;
		return 0;
	}
	
	/**
	 * 通用的，判断父子级别的比较逻辑，常出现在OLAP维度表中的树结构数据
	 * @param o1 字符串
	 * @param o2 字符串
	 * @param charCount 树每层的数据，即上级点和下级点的字符串长度差
	 * @return o1向o2的关系，返回值可简单的表示为o1 compare o2 (如 a > b)，常用的，返回 > 0 表示 o1为 o2的上级点
	 *         -1 o1为o2的下级点<br> 0 o1和o1同积点或者o1和o2不存在上下级关系<br> 1 o1为o2的上级点
	 */
	public static int compareParentChild(String o1, String o2, int charCount) {
		// Non-positive widths are treated as 1. Example with 2: "01" vs "0103" returns 1, "0103"
		// vs "01" returns -1, and "01" vs "010305" returns 0 because the lengths differ by 4.
		if(charCount <= 0) charCount = 1;
		if(StringX.isEmpty(o1) || StringX.isEmpty(o2))return 0;
		int l = o1.length() - o2.length();
		if(Math.abs(l) != charCount)return 0;
		if(l < 0 && o2.startsWith(o1)) return 1;
		if(l > 0 && o1.startsWith(o2)) return -1;
		return 0;
	}
	
}
