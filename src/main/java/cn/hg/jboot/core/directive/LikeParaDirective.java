/*
 * Template directive that writes LIKE ? and binds one pattern string built from its arguments.
 * Arguments are flattened like a list and joined with no separator. The result is wrapped in % at
 * both ends unless the caller placed a % at either end, in which case only those explicit
 * wildcards are kept. For example, #likePara(name, "%") with name "ab" binds "ab%", while
 * #likePara(name) alone binds "%ab%".
 */
package cn.hg.jboot.core.directive;

import cn.hutool.core.util.ArrayUtil;

import com.jfinal.plugin.activerecord.SqlPara;
import com.jfinal.plugin.activerecord.sql.JbsaDirectiveBase;
import com.jfinal.template.Env;
import com.jfinal.template.TemplateException;
import com.jfinal.template.expr.ast.ExprList;
import com.jfinal.template.io.Writer;
import com.jfinal.template.stat.ParseException;
import com.jfinal.template.stat.Scope;

import io.jboot.web.directive.annotation.JFinalDirective;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * LIKE查询匹配
 */
@JFinalDirective(LikeParaDirective.DIRECTIVE_NAME)
public class LikeParaDirective extends JbsaDirectiveBase {

	
	public static final String DIRECTIVE_NAME = "likePara";


	@Override
	public void onRender(Env env, Scope scope, Writer writer) {
		SqlPara sqlPara = (SqlPara) scope.get("_SQL_PARA_");
		if (sqlPara == null) {
			throw new TemplateException("#likePara directive invoked by getSqlPara(...) method only", location);
		}

		Object[] paraArray = exprList.evalExprList(scope);  //解析的参数
		List<Object> paraList = new ArrayList<>(); //保存解析后的数据
		for (Object para : paraArray) {
			if (para == null) {
				// A null argument fails the render; a null inside a collection or array is kept
				// and appended as the text "null".
				throw new ParseException("The parameter of #likePara directive can not be null", location);
			} else if (para instanceof Collection) {
				paraList.addAll((Collection<?>) para);
			} else if (para.getClass().isArray()) {
				Object[] objArray = ArrayUtil.wrap(para);
				for (Object object : objArray) {
					paraList.add(object);
				}
			} else {
				paraList.add(para);
			}
		}

		boolean hasStartFlag = false;
		boolean hasEndFlag = false;
		// A leading "%" element, or a first value that starts with "%", sets the start wildcard
		// and is removed from the text.
		// Only empty collections or arrays leave the list empty; the value is then "%%".
		if (paraList.size() > 0) {
			if ("%".equals(paraList.get(0))) {
				hasStartFlag = true;
				paraList.remove(0);
			} else if (String.valueOf(paraList.get(0)).startsWith("%")) {
				hasStartFlag = true;
				paraList.set(0, String.valueOf(paraList.get(0)).substring(1));
			}
		}

		if (paraList.size() > 0) {
			// Runs after the start check, so a single "%ab%" value loses both signs: the first
			// pass leaves "ab%" and this one leaves "ab".
			int endIndex = paraList.size() - 1;
			if ("%".equals(paraList.get(endIndex))) {
				hasEndFlag = true;
				paraList.remove(endIndex);
			} else if (String.valueOf(paraList.get(endIndex)).endsWith("%")) {
				hasEndFlag = true;
				paraList.set(endIndex, String.valueOf(paraList.get(endIndex)).substring(0, String.valueOf(paraList.get(endIndex)).length() - 1));
			}
		}

		//未显式指定通配符时，两端都加上通配符
		StringBuilder sb = new StringBuilder();
		sb.append(hasStartFlag ? '%' : "");
		// With neither flag set, this adds the default leading %; with only an end flag set, no
		// leading % is added.
		sb.append((hasStartFlag || hasEndFlag) ? "" : '%');
		for(Object para : paraList) {
			sb.append(para);
		}
		sb.append(hasEndFlag ? '%' : "");
		sb.append((hasStartFlag || hasEndFlag) ? "" : '%');
		// The pattern is bound as a parameter rather than written into the SQL text.
		write(writer, "LIKE ?");
		sqlPara.addPara(sb.toString());
	}

	@Override
	public void setExprList(ExprList exprList) {
		if (exprList.length() == 0) {
			throw new ParseException("The parameter of #likePara directive can not be blank", location);
		}
		this.exprList = exprList;
	}

}
