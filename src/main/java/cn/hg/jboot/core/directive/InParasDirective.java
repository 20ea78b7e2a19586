/*
 * Template directive that turns its arguments into an SQL IN list of placeholders and binds each
 * value on the SqlPara in the same order as the question marks. Collections and arrays are
 * flattened one level, so #inParas(ids) with ids [3, 5] writes IN (?, ?) and binds 3 then 5.
 */
package cn.hg.jboot.core.directive;

import cn.hutool.core.util.ArrayUtil;

import com.jfinal.plugin.activerecord.SqlPara;
import com.jfinal.plugin.activerecord.sql.JbsaDirectiveBase;
import com.jfinal.template.Env;
import com.jfinal.template.TemplateException;
import com.jfinal.template.expr.ast.Const;
import com.jfinal.template.expr.ast.Expr;
import com.jfinal.template.expr.ast.ExprList;
import com.jfinal.template.io.Writer;
import com.jfinal.template.stat.ParseException;
import com.jfinal.template.stat.Scope;

import io.jboot.web.directive.annotation.JFinalDirective;

import java.util.Collection;

/**
 * 用于in值生成
 */
@JFinalDirective(InParasDirective.DIRECTIVE_NAME)
public class InParasDirective extends JbsaDirectiveBase {

	/**
	 * 指令名
	 */
	public static final String DIRECTIVE_NAME = "inParas";


	/**
	 * 添加一个参数
	 * @param sqlPara 查询助手工具
	 * @param val  值
	 * @param writer  输出器
	 * @param flag  是否已经添加到集合。0表示集合中无数据，否则表示集合中已有数据
	 * @return 更新后的flag值
	 */
	private int addPara(SqlPara sqlPara, Object val, Writer writer, int flag) {
		// flag counts the values written so far; only the first value gets no leading comma.
		write(writer, (flag > 0 ? ", ?" : "?"));
		sqlPara.addPara(val);
		return flag + 1;
	}

	private int index = -1;

	@Override
	public void onRender(Env env, Scope scope, Writer writer) {
		// The SqlPara is present only when rendering through getSqlPara, which is where the
		// placeholder values are collected.
		SqlPara sqlPara = (SqlPara) scope.get("_SQL_PARA_");
		if (sqlPara == null) {
			throw new TemplateException("#inParas directive invoked by getSqlPara(...) method only", location);
		}

		Object[] paraArray = exprList.evalExprList(scope);
		//标识是否已经添加到集合
		int flag = 0;
		write(writer, "IN (");
		for (Object para : paraArray) {
			// A null argument is bound as a single null value rather than flattened.
			if (para == null) {
				flag = addPara(sqlPara, para, writer, flag);
			} else if (para instanceof Collection) {
				Collection<?> paraCollection = (Collection<?>) para;
				for (Object obj : paraCollection) {
					flag = addPara(sqlPara, obj, writer, flag);
				}
			} else if (para.getClass().isArray()) {
				// ArrayUtil.wrap also boxes primitive arrays such as int[], so they flatten like
				// object arrays.
				Object[] objArray = ArrayUtil.wrap(para);
				for (Object object : objArray) {
					flag = addPara(sqlPara, object, writer, flag);
				}
			} else {
				flag = addPara(sqlPara, para, writer, flag);
			}
		}
		write(writer, ")");
	}

	@Override
	public void setExprList(ExprList exprList) {
		// Rejected at parse time, so onRender always has at least one expression.
		if (exprList.length() == 0) {
			throw new ParseException("The parameter of #inParas directive can not be blank", location);
		}
		//ExprList中只含有一个整数常量时，记录该值作为索引，并校验其不为负数
		if (exprList.length() == 1) {
			Expr expr = exprList.getExpr(0);
			if (expr instanceof Const && ((Const) expr).isInt()) {
				index = ((Const) expr).getInt();
				if (index < 0) {
					throw new ParseException("The index of inparas array must greater than -1", location);
				}
			}
		}

		this.exprList = exprList;
	}
}
