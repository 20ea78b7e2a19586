/*
 * Template directive that writes an OR chain comparing one column with each value. For example,
 * #orParas("name", null, list) with list [1, 2] writes name IS NULL OR name = ? OR name = ? and
 * binds 1 then 2. The first argument is the column text and is written into the SQL as is; later
 * arguments are flattened one level like lists.
 */
package cn.hg.jboot.core.directive;

import cn.hutool.core.util.ArrayUtil;

import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.SqlPara;
import com.jfinal.plugin.activerecord.sql.JbsaDirectiveBase;
import com.jfinal.template.Env;
import com.jfinal.template.TemplateException;
import com.jfinal.template.expr.ast.ExprList;
import com.jfinal.template.io.Writer;
import com.jfinal.template.stat.ParseException;
import com.jfinal.template.stat.Scope;

import io.jboot.web.directive.annotation.JFinalDirective;

import java.util.Collection;

/**
 * 用于数据表示，支持单个字段多个或值的多段查询
 * 如 name = ? OR name = ?
 * 或者 name IS NULL OR name = ?
 */
@JFinalDirective(OrParasDirective.DIRECTIVE_NAME)
public class OrParasDirective extends JbsaDirectiveBase {

	/**
	 * 指令名
	 */
	public static final String DIRECTIVE_NAME = "orParas";


	/**
	 * 添加一个参数
	 * @param sqlPara 查询助手工具
	 * @param val  值
	 * @param paraName 字段名
	 * @param writer  输出器
	 * @param flag  是否已经添加到集合。0表示集合中无数据，否则表示集合中已有数据
	 * @return 更新后的flag值
	 */
	private int addPara(SqlPara sqlPara, Object val, String paraName, Writer writer, int flag) {
		// flag counts the conditions already written, so OR is placed only between them.
		write(writer, (flag > 0 ? " OR " : ""));
		if(val == null) {
			// Null becomes IS NULL with no bound parameter, since = ? never matches NULL in SQL.
			write(writer, paraName + " IS NULL");
		} else {
			write(writer, paraName + " = ?");
			sqlPara.addPara(val);
		}
		return flag + 1;
	}


	@Override
	public void onRender(Env env, Scope scope, Writer writer) {
		SqlPara sqlPara = (SqlPara) scope.get("_SQL_PARA_");
		if (sqlPara == null) {
			throw new TemplateException("#orParas directive invoked by getSqlPara(...) method only", location);
		}

		Object[] paraArray = exprList.evalExprList(scope);
		//标识是否已经添加到集合
		int flag = 0;
		String paraName = null;
		// With only the column argument, the loop writes nothing at all.
		for(int i=0; i<paraArray.length; i++) {
			Object para = paraArray[i];
			// The column name must be a non-blank string; this is checked at render time, not in
			// setExprList.
			if(i == 0) {
				if(para instanceof String && !StrKit.isBlank((String) para)) {
					paraName = (String) para;
				}else {
					throw new ParseException("The first parameter must be a string", location);
				}
			} else if (para == null) {
				flag = addPara(sqlPara, para, paraName, writer, flag);
			} else if (para instanceof Collection) {
				Collection<?> paraCollection = (Collection<?>) para;
				for (Object obj : paraCollection) {
					flag = addPara(sqlPara, obj, paraName, writer, flag);
				}
			} else if (para.getClass().isArray()) {
				// ArrayUtil.wrap turns primitive arrays into boxed ones, so they flatten too.
				Object[] objArray = ArrayUtil.wrap(para);
				for (Object object : objArray) {
					flag = addPara(sqlPara, object, paraName, writer, flag);
				}
			} else {
				flag = addPara(sqlPara, para, paraName, writer, flag);
			}
		}
	}

	@Override
	public void setExprList(ExprList exprList) {
		if (exprList.length() == 0) {
			throw new ParseException("The parameter of #orParas directive can not be blank", location);
		}
		this.exprList = exprList;
	}
}
