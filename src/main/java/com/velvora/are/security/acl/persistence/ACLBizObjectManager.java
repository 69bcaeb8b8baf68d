/*
 * Before the normal save, an object in state 2 or 3 gets its operTime attribute set to the current
 * time and its operUser attribute set to the current user id, each only if the attribute exists.
 */
package com.velvora.are.security.acl.persistence;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.impl.StateBizObjectManager;
import com.velvora.are.lang.OperationContext;

import java.util.Date;

public class ACLBizObjectManager extends StateBizObjectManager {
	@Override
	public void saveObject(BizObject bo) throws JBOException {
		byte state = bo.getState();
		// 状态2、3时记录操作时间和操作用户
		if (state == 2 || state == 3){
			int idx = - 1;
			if ((idx = bo.indexOfAttribute("operTime")) >= 0)
				bo.setAttributeValue(idx, new Date());
			if ((idx = bo.indexOfAttribute("operUser")) >= 0){
				final int i = idx;
				// With no current operation context, operUser keeps its value. If setting it
				// fails, the error is printed and the save goes on.
				OperationContext.getContext().ifPresent(ctx->{
					try {
						bo.setAttributeValue(i, ctx.getUserId());
					} catch (JBOException e) {
						e.printStackTrace();
					}
				});
			}
		}
		super.saveObject(bo);
	}
}
