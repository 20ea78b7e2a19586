/*
 * At plugin configuration, registers each JbsaDirectiveBase subclass that carries a
 * JFinalDirective annotation as a directive of the SQL template engine of every ActiveRecordPlugin
 * that ArpManager holds. The directive's name comes from the annotation value.
 */
package cn.hg.jboot.core.directive;

import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.sql.JbsaDirectiveBase;

import io.jboot.aop.jfinal.JfinalPlugins;
import io.jboot.core.listener.JbootAppListener;
import io.jboot.db.ArpManager;
import io.jboot.utils.AnnotationUtil;
import io.jboot.utils.ClassScanner;
import io.jboot.web.directive.annotation.JFinalDirective;

/**
 * 将 SQL 模板指令添加到每个 ActiveRecordPlugin 的模板引擎（Jboot 只将其添加到视图引擎）
 */
public class SqlDirectiveListener implements JbootAppListener {

	@Override
	public void onPluginConfig(JfinalPlugins plugins) {
		for (Class<JbsaDirectiveBase> clazz : ClassScanner.scanSubClass(JbsaDirectiveBase.class, true)) {
			JFinalDirective directive = clazz.getAnnotation(JFinalDirective.class);
			// Subclasses without the annotation are skipped.
			if (directive != null) {
				for (ActiveRecordPlugin arp : ArpManager.me().getActiveRecordPlugins()) {
					// The same class is added to every plugin's engine, so the templates of each
					// data source can use it.
					arp.getEngine().addDirective(AnnotationUtil.get(directive.value()), clazz);
				}
			}
		}
	}

}
